/*
 * Connects FennoLorSDK to the SDKBase lifecycle. initImpl reads the init params, sets the
 * agreement URL and calls FennoLorSDK.init with a listener that turns integer result codes into
 * initSucceed, onLoginSuccess or a login failure. doLoginImpl and doPayImpl only start those
 * flows. onLoginSuccess writes the account token and user id, and stores the user id in the static
 * USER_NAME that every later pay request sends. customAction handles sharing, ad reporting and the
 * user center itself, and passes any other action name to UnisdkInterfacePlugin and then SDKBase.
 * initImpl has to run before any login result arrives, because onLoginSuccess reads initParams.
 */
package com.fennolor.unisdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.fennolor.sdk.commonsdk.ADLogUtils.ZLADLogUtils;
import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.core.open.UserInfo;
import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.sdk.core.param.Param;
import com.fennolor.sdk.core.util.LogUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.plugin.ThirdSDKUtils;
import com.fennolor.sdk.plugin.FennoLorSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel adapter that connects SDKBase to FennoLorSDK. Every init value is read by the map keys
 * that FennolorConfigReader stores. Login and pay results arrive later through the listeners below,
 * not as return values.
 */
public final class FennolorAboardSDK extends SDKBase
{
    // init values
    private static final String TAG = FennolorAboardSDK.class.getName();
    /**
     * Returned by getChannelName and also appended after a "$" to the user id that onLoginSuccess
     * builds, so changing it changes every user id passed to the base class.
     */
    private static final String CHANNEL_NAME = "szn";
    private static final String VERSION = "0.0.1";

    // login values
    private static String USER_NAME = "";

    //配置信息
    Map<String, Param> initParams = null;

    //登录回调
    ZLCallbackListener login_listener = new ZLCallbackListener() {
        // Only code 0 counts as success. Codes -2 and 3 report loginFailed, and any other code is
        // dropped without a callback, so the caller gets no login result for it.
        @Override
        public void onResponse(int code, String paramString) {
            switch (code) {
                case 0:
                    onLoginSuccess(code, paramString);
                    break;
                case -2:
                    loginFailed("Login failed!");
                    break;
                case 3:
                    loginFailed("Login failed!");
                    break;
                default:
                    break;
            }
        }
    };

    //支付回调
    ZLPayCallbackListener pay_listener = new ZLPayCallbackListener() {
        // The JSON string is built before the switch, so success, failure and cancel all receive
        // the same payload.
        @SuppressLint("NewApi")
        @Override
        public void onResponse(int code, String billid, String orderid) {
            // Both ids are packed into one JSON string for the result callbacks:
            // [{"billid": ..., "orderid": ...}].
            Map<String, String> orderMap = new HashMap<String, String>();
            orderMap.put("billid", billid);
            orderMap.put("orderid", orderid);

            JSONArray jsonArray = null;
            try {
                // If the array cannot be built, jsonStr stays "" and the result callback below
                // still fires, with an empty payload.
                jsonArray = new JSONArray(new Object[]{orderMap});
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String jsonStr = "";
            if (null != jsonArray) {
                jsonStr = jsonArray.toString();
            }
            // Codes 8, 9 and 10 become succeed, failed and cancelled. Any other code is only
            // logged, and the caller receives no pay result.
            switch (code) {
                case 8:
                    paySucceed(jsonStr);
                    break;
                case 9:
                    payFailed(jsonStr);
                    break;
                case 10:
                    payCancelled(jsonStr);
                    break;
                default:

                    Log.e(TAG,"pay call back error! billid = " + billid +" orderid = " + orderid);
                    break;

            }
        }
    };

    /**
     * The channel id comes from the "sub_channelId" string, not from a numeric field. Any failure
     * gives -1: a missing key throws NullPointerException and non-numeric text throws
     * NumberFormatException. For example, "12" returns 12 and "abc" returns -1.
     */
    @Override
    public int getChannelId() {
        int channel_id = -1;
        try {
            String strChannel = getInitConfig().get("sub_channelId").getStringValue();
            channel_id = Integer.parseInt(strChannel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel_id;
    }

    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }

    @Override
    protected String getVersion()
    {
        return VERSION;
    }

    @Override
    public String getChannelAppid() {
        // Map.get returns null for a missing "appId", so this throws instead of returning an empty
        // value.
        return getInitConfig().get("appId").getStringValue();
    }

    @Override
    public String getPayInfo(String paramString) {
        // Returns "" for every input; the argument is not read.
        return "";
    }

    @Override
    protected ConfigReader getConfigReader()
    {
        // A new reader is built on each call, bound to whatever activity SDKBase holds at that
        // moment.
        return new FennolorConfigReader(getActivity());
    }

    @Override
    protected void initImpl()
    {
        LogUtil.i(TAG, "sdk init");
        // Cached here because onLoginSuccess reads "appId" from this field. A login result that
        // arrives before this line has run would find it null.
        initParams = getInitConfig();
        String APP_ID = initParams.get("appId").getStringValue();
        String APP_KEY = initParams.get("appKey").getStringValue();
        final String sdkserver_address = initParams.get("server_oauth_url").getStringValue();
        final String sdkserver_back_address = initParams.get("server_back_url").getStringValue();
        final String strHostUrl = initParams.get("server_host_url").getStringValue();
        final String strHostBackUrl = initParams.get("server_host_back_url").getStringValue();

        // urlArr and hostArr are passed by position, primary entry first and back entry second.
        // Reordering these adds changes what FennoLorSDK.init receives in each slot.
        final ArrayList<String> urlArr = new ArrayList<String>();
        urlArr.add(sdkserver_address);
        urlArr.add(sdkserver_back_address);

        final ArrayList<String> hostArr = new ArrayList<String>();
        hostArr.add(strHostUrl);
        hostArr.add(strHostBackUrl);


        // Code 10000 can arrive more than once, so the isInit check keeps initSucceed from firing
        // twice. Code 0 on this listener is handled as a login result; codes it does not handle go
        // on to login_listener, which reports the login failures.
        ZLCallbackListener listener = new ZLCallbackListener() {
            @Override
            public void onResponse(int code, String paramString) {
                switch (code) {
                    case 0:
                        FennolorAboardSDK.this.onLoginSuccess(code, paramString);
                        break;
                    case 10000:
                        LogUtil.d("fennolor", "init success from once");
                        if( FennolorAboardSDK.this.isInit() ) {
                            break;
                        }
                        FennolorAboardSDK.this.initSucceed("sdk init success info");
                        break;
                    // retryListener has no -9999 branch, so init is retried at most once and a second
                    // -9999 is dropped.
                    case -9999:
                        // init needs another attempt; retry with a second listener
                        ZLCallbackListener retryListener = new ZLCallbackListener() {
                            @Override
                            public void onResponse(int code, String paramString) {
                                switch (code) {
                                    case 0:
                                        FennolorAboardSDK.this.onLoginSuccess(code, paramString);
                                        break;
                                    case 10000:
                                        LogUtil.d("fennolor", "init success from twice");
                                        if( FennolorAboardSDK.this.isInit() ) {
                                            break;
                                        }
                                        FennolorAboardSDK.this.initSucceed("sdk init success info");
                                        break;
                                    default:
                                        login_listener.onResponse(code, paramString);
                                        break;
                                }
                            }
                        };
                        // The retry uses the same app id, key and both lists as the first attempt;
                        // only the listener differs.
                        FennoLorSDK.init(SDKBase.getActivity(), retryListener, APP_ID, APP_KEY, urlArr, hostArr);
                        break;
                    default:
                        // Forwarding here makes codes -2 and 3 from init-time callbacks report
                        // loginFailed, while other unknown codes are ignored.
                        login_listener.onResponse(code, paramString);
                        break;
                }
            }
        };
        // The agreement URL is set before FennoLorSDK.init so that it is already in place during
        // init.
        String strAgreementurl = initParams.get("http_agreement_url").getStringValue();
        FennoLorSDK.setAgreementUrl(strAgreementurl);
        // Init success is not reported here but later, when code 10000 reaches the listener.
        FennoLorSDK.init(getActivity(), listener, APP_ID, APP_KEY, urlArr, hostArr);
        //--------------------------KochavaId初始化-------------
        String strKochavaId = initParams.get("kochavaId").getStringValue();
        // A null or empty Kochava id only skips that initialisation; the rest of init is
        // unaffected.
        if(strKochavaId == null || strKochavaId.equals("")) {
            Log.e("fennolor","kochava param config error");
        } else {
            FennoLorSDK.initKochavasdkWithAppId(strKochavaId);
        }
        // The parsed channel id is only logged here, and -1 in this log means "sub_channelId"
        // failed to parse.
        int channelid = getChannelId();
        Log.e(TAG, "channelid:" + channelid);
    }

    @Override
    protected void doLoginImpl()
    {
        LogUtil.i("fennolor", "user login");
        // No listener is passed. Login codes come back through the listeners that were registered
        // with FennoLorSDK.init in initImpl.
        FennoLorSDK.start(getActivity());
    }

    /**
     * Logout is reported as succeeded locally without any call into FennoLorSDK.
     */
    @Override
    protected void doLogoutImpl()
    {
        LogUtil.i(TAG, "user logout");
        logoutSucceed();
    }

    /**
     * The order ext must be a JSON object containing NotifyUrl. Otherwise the user sees a toast,
     * payFailed is reported, and FennoLorSDK.pay is never called. USER_NAME comes from the last
     * successful login and is empty if none happened.
     */
    @Override
    protected void doPayImpl(OrderParams _orderParams)
    {
        LogUtil.i(TAG, "doPayImpl begin");
        String uri = null;
        try {
            // A JSONException from non-JSON ext or a missing "NotifyUrl" skips the pay call and
            // jumps to the catch.
            JSONObject json = new JSONObject(_orderParams.getExt());
            uri = json.getString("NotifyUrl");
            // Price and server id are ints turned into decimal strings; a price of 600 is sent as
            // "600". The result comes back through pay_listener, not through this method.
            FennoLorSDK.pay(getActivity(), _orderParams.getProductId(), _orderParams.getOrderNum(), Integer.toString(_orderParams.getPrice()), "1", Integer.toString(_orderParams.getServerId()), uri, USER_NAME, "", pay_listener);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),  "网络繁忙，请重新支付", Toast.LENGTH_LONG).show();
            payFailed("pay failed info");
            return;
        }
        LogUtil.i("fennolor", "doPayImpl end");
    }

    @Override
    public void submitUserInfo(SDKBase.UserInfoType userInfoType, UserInfo userInfo, SDKInterface.CompleteCallBack completeCallBack) {
        // For LOGIN, only the role id is forwarded. A null or empty role id is logged and nothing
        // is submitted.
        if(SDKBase.UserInfoType.LOGIN == userInfoType) {
            String strRoleid = userInfo.getRoleId();
            if(strRoleid == null || strRoleid.equals(""))
            {
                Log.e("fennolor","submitExtendInfo RoleId can not found");
            }else {
                HashMap<String, String> extendInfo = new HashMap<String, String>();
                extendInfo.put("RoleId", strRoleid);
                FennoLorSDK.submitExtendInfo(extendInfo);
            }
        }

        // Only fires when userInfo and its level are present. The same "LevelAchieved" name and
        // level value go both to traceEvent and to the Facebook logger.
        if(SDKBase.UserInfoType.ROLE_LEVEL_CHANGE == userInfoType && null != userInfo && null != userInfo.getLv()) {
            FennoLorSDK.traceEvent("LevelAchieved", userInfo.getLv());

            Map<String, String> logparam = new HashMap<>();
            logparam.put("level", userInfo.getLv());
            FennoLorSDK.addLoggerWihtFaceBook("LevelAchieved", logparam);
        }

        // The base class is called for every info type, after any channel reporting above.
        super.submitUserInfo(userInfoType,  userInfo,  completeCallBack );
    }

    @Override
    public boolean onKeyDown(int _actionCode, KeyEvent _action, SDKInterface.CompleteCallBack _callBack)
    {
        boolean is_consume;
        // The back key is reported as not consumed and never reaches the base class; every other
        // key goes to super.
        if (_actionCode == KeyEvent.KEYCODE_BACK) {
            is_consume = false;
        } else {
            is_consume = super.onKeyDown(_actionCode, _action, _callBack);
        }
        return is_consume;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SDKInterface.CompleteCallBack _callback){
        // The base class sees the result first, then FennoLorSDK.
        super.onActivityResult(requestCode, resultCode, data, _callback);
        FennoLorSDK.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String customAction(String functionName, HashMap<String, String> params, SDKInterface.CustomActionCallBack customActionCallback)
    {
        String handlerRes;
        // Each name handled here returns "" after dispatching, except "isSupportUserCenter", which
        // returns "true" without calling anything.
        if (functionName.equals("showUserCenter")) {
            // 显示用户中心,客服中心
            FennoLorSDK.startUserCenter();
            handlerRes = "";
        }else if(functionName.equals("share2Facebook")) {
            shareApp(params);
            handlerRes = "";
        } else if(functionName.equals("submitAdsInfo")) {
            submitAdsInfo(params);
            handlerRes = "";
        } else if(functionName.equals("SharePicture")) {
            sharePicture(params);
            handlerRes = "";
        } else if(functionName.equals("initAdLogs")) {
            initAdLogs();
            handlerRes = "";
        } else if(functionName.equals("googleAdwordsCustomAction")) {
            googleAdwordsCustomAction(params);
            handlerRes = "";
        } else if (functionName.equals("isSupportUserCenter")) {
            handlerRes ="true";
        } else {
            // The plugin gets the first chance at unknown names. Only a null from it passes the
            // call on to SDKBase, so an empty string from the plugin is returned as is.
            String tempRes = UnisdkInterfacePlugin.onCustomAction(this, getInitConfig(), getLoginConfig(), getPayConfig(), functionName, params, customActionCallback);
            if(tempRes == null) {
                tempRes = super.customAction(functionName, params, customActionCallback);
            }
            handlerRes = tempRes;
        }
        return handlerRes;
    }

    @Override
    public void onResume(SDKInterface.CompleteCallBack _callBack) {
        // The conversion id is read from the init params again on every resume and passed to
        // automated usage reporting before the base class resumes.
        String adwordsConversionId = getInitConfig().get("adwords_conversionId").getStringValue();
        ZLADLogUtils.getInstance().onResumeEnableAutomatedUsageReporting(getActivity(),adwordsConversionId);
        super.onResume(_callBack);
    }

    private void initAdLogs() {
        // Adbert is set up before Google AdWords, each with its own init-param keys. All five keys
        // are read with get(), so a missing one throws NullPointerException.
        String adbert_gameId = getInitConfig().get("adbert_gameId").getStringValue();
        String adbert_applyId = getInitConfig().get("adbert_applyId").getStringValue();
        ZLADLogUtils.getInstance().initAdbertSDK(getActivity(),adbert_gameId,adbert_applyId);

        //初始化 google-adwords sdk
        String adwordsConversionId = getInitConfig().get("adwords_conversionId").getStringValue();
        String adwordsLabel = getInitConfig().get("adwords_label").getStringValue();
        String adwordsValue = getInitConfig().get("adwords_value").getStringValue();
        ZLADLogUtils.getInstance().initGoogleAdwordsSDK(getActivity(),adwordsConversionId,adwordsLabel,adwordsValue);
    }

    private void shareApp(Map<String, String> params) {
        String imageUrl = params.get("imageUrl");
        String title = params.get("title");
        String description = params.get("description");
        String targetUrl = params.get("targetUrl");
        Log.i("fennolor", "share app");
        // All four values must be non-null and non-empty. Otherwise the share is only logged and
        // nothing is sent.
        if(imageUrl == null || imageUrl.equals("") || title == null || title.equals("") || description == null || description.equals("")
                || targetUrl == null || targetUrl.equals(""))
        {
            Log.e("fennolor","share params error");
        }else {
            HashMap<String, String> shareParams = new HashMap<String, String> ();
            shareParams.put("imageUrl", imageUrl);//设置图片的链接地址
            shareParams.put("title", title); //设置分享的标题
            shareParams.put("description", description); //分享的消息摘要
            shareParams.put("targetUrl", targetUrl); //设置跳转链接

            // This share always targets the Facebook platform constant with 3000, while
            // sharePicture passes the caller's platform with 3002.
            FennoLorSDK.shareGameAppWithType(shareParams, ThirdSDKUtils.PLATFORM_FB, 3000);
        }
    }

    /**
     * Incoming keys are renamed for FennoLorSDK: picture_path to imageUrl, describe to description,
     * linkUrl to targetUrl. A missing title falls back to the app label. If that label is also
     * unavailable, the share is rejected.
     */
    private void sharePicture(Map<String, String> params) {
        String platform = params.get("platform");
        String imageUrl = params.get("picture_path");
        String title = params.get("title");
        // Only a missing title falls back to the app label; an empty title is kept and then
        // rejected by the check below.
        if(title == null) {
            title = getApplicationName();
        }
        String description = params.get("describe");
        String targetUrl = params.get("linkUrl");
        Log.i("fennolor", "share app");
        if(platform == null || platform.equals("") || imageUrl == null || imageUrl.equals("") || title == null || title.equals("") || description == null || description.equals("")
                || targetUrl == null || targetUrl.equals(""))
        {
            Log.e("fennolor","share params error");
        }else {

            HashMap<String, String> shareParams = new HashMap<String, String> ();
            shareParams.put("imageUrl", imageUrl);//设置图片的链接地址
            shareParams.put("title", title); //设置分享的标题
            shareParams.put("description", description); //分享的消息摘要
            shareParams.put("targetUrl", targetUrl); //设置跳转链接

            FennoLorSDK.shareGameAppWithType(shareParams, platform, 3002);
        }
    }

    private void googleAdwordsCustomAction(Map<String, String> params) {
        // Null or empty params are only logged. Otherwise the entries are copied into a
        // Map<String, Object>, since that is the type the AdWords report call takes.
        if(params == null || params.size() == 0) {
            Log.e(TAG,"googleAdwordsCustomAction params error!");
        } else {
            Map<String, Object> customMap = new HashMap<String, Object> ();
            customMap.putAll(params);
            ZLADLogUtils.getInstance().onGoogleAdwordsReportWithConversionId(getActivity(), customMap);
        }
    }

    private String getApplicationName() {
        try {
            // Returns the app label from the package manager, or null when the package cannot be
            // found, which makes sharePicture reject a share that has no title.
            PackageManager packageManager = getActivity().getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getActivity().getPackageName(), 0);
            if(applicationInfo != null) {
                return (String)packageManager.getApplicationLabel(applicationInfo);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    private void submitAdsInfo(Map<String, String> params) {
        // "type" is the event name and "price" is its optional value. With no name nothing is
        // reported. With a name but no price, the event is traced without a value and logged with
        // a null parameter map.
        String eventName = params.get("type");
        String eventValue = params.get("price");
        if(eventName != null && !eventName.equals("")) {
            if(eventValue != null && !eventValue.equals("")) {
                FennoLorSDK.traceEvent(eventName, eventValue);

                Map<String, String> logparam = new HashMap<>();
                logparam.put("price", eventValue);
                FennoLorSDK.addLoggerWihtFaceBook(eventName, logparam);
            }else {
                FennoLorSDK.traceEvent(eventName);
                FennoLorSDK.addLoggerWihtFaceBook(eventName, null);
            }
        }
    }

    //登录成功，获取tocken，返回账号信息
    private void onLoginSuccess(int code, String paramStr)
    {
        // Any missing key or malformed JSON along the way ends in loginFailed instead of a partial
        // success.
        try {
            JSONObject loginInfo = new JSONObject(paramStr);
            // "accountinfo" holds a JSON string, not a nested object, so it is read as text and
            // parsed a second time.
            JSONObject accountInfo = new JSONObject(loginInfo.getString("accountinfo"));
            String strToken = accountInfo.getString("token");
            // USER_NAME is set before the account is written, so it keeps the new id even if a
            // later line throws.
            FennolorAboardSDK.USER_NAME = accountInfo.getString("userid");
            // The token is built as token + "$sdk$1.0$" + appId; for token "abc" and appId "100"
            // this gives "abc$sdk$1.0$100".
            getAccount().setToken(strToken + "$sdk$" + "1.0$"+ initParams.get("appId").getStringValue());
            // The user id is userid + "$" + CHANNEL_NAME, so userid "u42" becomes "u42$szn".
            getAccount().setUserId(FennolorAboardSDK.USER_NAME + "$" + CHANNEL_NAME);
            loginSucceed("");
        }catch (Exception ex) {
            loginFailed("Login failed!");
            ex.printStackTrace();
        }
    }

}

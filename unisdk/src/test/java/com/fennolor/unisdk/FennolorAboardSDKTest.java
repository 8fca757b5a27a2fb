/*
 * Tests FennolorAboardSDK against the channel config and the sign-in, billing and ad-logging
 * classes it calls, reading their log lines under the tags FennoLorSDK and ZLADLogUtils back
 * through ShadowLog to see exactly what reached them. Each test gets a fresh SDK on which setUp
 * has already run init, so results starts with one INIT_SUCCEED entry and later entries come from
 * the test's own calls. The listener stored by FennoLorSDK.init is fetched by reflection, so a
 * test can answer it with any code in place of the sign-in service.
 */
package com.fennolor.unisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.open.UserInfo;
import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.sdk.core.param.Param;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.plugin.FennoLorSDK;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FennolorAboardSDKTest {
    private final List<String> results = new ArrayList<>();
    private final FennolorAboardSDK sdk = new FennolorAboardSDK();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        sdk.init(activity, (result, info) -> results.add(result + " " + info));
    }

    /** What the stand-ins logged under the tag, cleared after reading. */
    private static List<String> logged(String tag) {
        List<String> messages = ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
        // Clearing every tag means the next call sees only what came after, which is why several
        // tests call logged once at the start to discard init's lines.
        ShadowLog.clear();
        return messages;
    }

    /** The listener the sign-in stand-in was last handed, to answer it as its server would. */
    private static ZLCallbackListener initListener() throws ReflectiveOperationException {
        // initListener is a private static field, so this returns the listener from the most
        // recent init.
        Field field = FennoLorSDK.class.getDeclaredField("initListener");
        field.setAccessible(true);
        return (ZLCallbackListener) field.get(null);
    }

    private static HashMap<String, String> params(String... keysAndValues) {
        HashMap<String, String> params = new HashMap<>();
        // Takes keys and values in alternating order; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    @Test
    public void configIsReadIntoTheParamMaps() throws JSONException {
        // The config's init section yields 14 entries.
        assertEquals(14, sdk.getInitConfig().size());
        assertEquals("10001", sdk.getChannelAppid());
        assertEquals("example-conversion-id", sdk.getInitConfig().get("adwords_conversionId").getStringValue());

        FennolorConfigReader reader = new FennolorConfigReader(activity);
        JSONObject init = new JSONObject("{\"appId\": \"1\", \"appKey\": \"k\"}");
        // An init section holding only appId and appKey is not enough: readChannelInitParams is
        // expected to throw for the other keys it needs.
        assertThrows(JSONException.class, () -> reader.readChannelInitParams(init));
        JSONObject section = new JSONObject("{\"a\": \"x\", \"b\": 2}");
        // Login and pay sections are copied key by key, with a non-string value such as 2 turned
        // into "2".
        for (Map<String, Param> copied : List.of(reader.readChannelLoginParams(section), reader.readChannelPayParams(section))) {
            assertEquals(2, copied.size());
            assertEquals("x", copied.get("a").getStringValue());
            assertEquals("2", copied.get("b").getStringValue());
        }
    }

    @Test
    public void initSucceedsOnceAndRetriesOnce() throws Exception {
        assertTrue(sdk.isInit());
        assertEquals(List.of("INIT_SUCCEED sdk init success info"), results);
        List<String> calls = logged("FennoLorSDK");
        assertEquals(List.of("setAgreementUrl http://localhost:8080/agreement",
                "init 10001 urls [http://localhost:8080/oauth, http://localhost:8081/oauth] hosts [http://localhost:8080, http://localhost:8081]",
                "initKochavasdkWithAppId example-kochava-id"), calls);

        // A -9999 answer is expected to call FennoLorSDK.init once more with the same arguments,
        // logging that line again; a second -9999 logs nothing, so there is a single retry, and
        // neither answer adds a result.
        initListener().onResponse(-9999, "");
        assertEquals(List.of(calls.get(1)), logged("FennoLorSDK"));
        initListener().onResponse(-9999, "");
        assertTrue(logged("FennoLorSDK").isEmpty());
        assertEquals(1, results.size());

        // With kochavaId empty, initImpl logs two calls instead of three, so the kochava init is
        // skipped; results stays at one, so init success is not reported a second time.
        sdk.getInitConfig().put("kochavaId", new Param("kochavaId", "", true));
        sdk.initImpl();
        assertEquals(2, logged("FennoLorSDK").size());
        assertEquals(1, results.size());
    }

    @Test
    public void loginFillsTheAccount() throws Exception {
        sdk.login();
        assertEquals("LOGIN_SUCCEED ", results.get(1));
        // The sign-in's token gets $sdk$1.0$ and the channel app id appended, and the user id gets
        // $szn; for example, token t becomes t$sdk$1.0$10001, as the end of this test checks.
        assertTrue(sdk.getAccount().getToken().matches("[0-9a-f-]{36}\\$sdk\\$1\\.0\\$10001"));
        assertTrue(sdk.getAccount().getUserId().matches("guest\\d+\\$szn"));

        // Code 0 whose accountinfo is not JSON is reported as LOGIN_FAILED with a fixed text.
        initListener().onResponse(0, "{\"accountinfo\": \"not json\"}");
        assertEquals("LOGIN_FAILED Login failed!", results.get(2));
        // Of the codes -2, -9999, 3 and 7, only two add a LOGIN_FAILED and the other two add
        // nothing, before a well-formed code 0 signs in again.
        initListener().onResponse(-2, "");
        initListener().onResponse(-9999, "");
        initListener().onResponse(3, "");
        initListener().onResponse(7, "");
        initListener().onResponse(0, "{\"accountinfo\": \"{\\\"token\\\": \\\"t\\\", \\\"userid\\\": \\\"u\\\"}\"}");
        assertEquals(List.of("LOGIN_FAILED Login failed!", "LOGIN_FAILED Login failed!", "LOGIN_SUCCEED "), results.subList(3, results.size()));
        assertEquals("t$sdk$1.0$10001", sdk.getAccount().getToken());
    }

    @Test
    public void logoutSucceeds() {
        sdk.logout();
        assertEquals("LOGOUT_SUCCEED ", results.get(1));
    }

    @Test
    public void payHandsTheOrderOnAndReportsEachCode() {
        logged("FennoLorSDK");
        sdk.pay(new OrderParams("p1", "o1", 600, 3, "{\"NotifyUrl\": \"http://localhost:8080/notify\"}"));
        // The order goes on with count 1, and the notify URL is taken from the NotifyUrl key in
        // the order's ext JSON.
        assertTrue(logged("FennoLorSDK").get(0).startsWith("pay p1 order o1 price 600 count 1 server 3 notify http://localhost:8080/notify"));
        // FennoLorSDK.pay answers code 9, which arrives as PAY_FAILED with a JSON array holding
        // the order id and bill id.
        assertTrue(results.get(1).matches("PAY_FAILED \\[\\{.*\"orderid\":\"o1\".*\\}\\]"));

        // pay_listener is the listener handed to FennoLorSDK.pay, and calling it directly shows
        // the mapping: 8 gives PAY_SUCCEED, 9 gives PAY_FAILED, 10 gives PAY_CANCELLED, and 11
        // gives no result, as the size of 5 shows.
        sdk.pay_listener.onResponse(8, "b8", "o8");
        sdk.pay_listener.onResponse(9, "b9", "o9");
        sdk.pay_listener.onResponse(10, "b10", "o10");
        sdk.pay_listener.onResponse(11, "b11", "o11");
        assertEquals(List.of("PAY_SUCCEED [{\"orderid\":\"o8\",\"billid\":\"b8\"}]",
                "PAY_FAILED [{\"orderid\":\"o9\",\"billid\":\"b9\"}]",
                "PAY_CANCELLED [{\"orderid\":\"o10\",\"billid\":\"b10\"}]"), results.subList(2, 5));
        assertEquals(5, results.size());

        // An ext without NotifyUrl never reaches FennoLorSDK.pay: a toast is shown, PAY_FAILED is
        // reported with a fixed text, and nothing is logged.
        sdk.pay(new OrderParams("p1", "o2", 600, 3, "{}"));
        assertEquals("网络繁忙，请重新支付", ShadowToast.getTextOfLatestToast());
        assertEquals("PAY_FAILED pay failed info", results.get(5));
        assertTrue(logged("FennoLorSDK").isEmpty());
    }

    @Test
    public void submitUserInfoReachesTheTrackers() {
        logged("FennoLorSDK");
        // A report with an empty role id is expected to send nothing. LOGIN sends the role id as
        // RoleId, and a level change sends the level as the traceEvent value and as a level param.
        sdk.submitUserInfo(SDKBase.UserInfoType.LOGIN, new UserInfo("", "1"), null);
        sdk.submitUserInfo(SDKBase.UserInfoType.LOGIN, new UserInfo("r1", "1"), null);
        sdk.submitUserInfo(SDKBase.UserInfoType.ROLE_LEVEL_CHANGE, new UserInfo("r1", "5"), null);
        assertEquals(List.of("submitExtendInfo {RoleId=r1}", "traceEvent LevelAchieved 5",
                "addLoggerWihtFaceBook LevelAchieved {level=5}"), logged("FennoLorSDK"));
    }

    @Test
    public void customActions() {
        logged("FennoLorSDK");
        // showUserCenter opens the user center and answers the empty string.
        assertEquals("", sdk.customAction("showUserCenter", params(), null));
        sdk.customAction("share2Facebook", params("imageUrl", "i", "title", "t", "description", "d", "targetUrl", "u"), null);
        // Without targetUrl, this share is expected to log nothing.
        sdk.customAction("share2Facebook", params("imageUrl", "i", "title", "t", "description", "d"), null);
        sdk.customAction("submitAdsInfo", params("type", "buy", "price", "30"), null);
        // Without price, the event goes out with no value and a null param map.
        sdk.customAction("submitAdsInfo", params("type", "open"), null);
        // SharePicture renames picture_path to imageUrl, describe to description and linkUrl to
        // targetUrl, takes the title from the app's label, and passes its platform with type 3002;
        // the next call, which lacks describe and linkUrl, logs nothing.
        sdk.customAction("SharePicture", params("platform", "line", "picture_path", "i", "describe", "d", "linkUrl", "u"), null);
        sdk.customAction("SharePicture", params("platform", "line", "picture_path", "i", "title", "t"), null);
        assertEquals(List.of("startUserCenter",
                "shareGameAppWithType {imageUrl=i, description=d, title=t, targetUrl=u} facebook 3000",
                "traceEvent buy 30", "addLoggerWihtFaceBook buy {price=30}",
                "traceEvent open", "addLoggerWihtFaceBook open null",
                "shareGameAppWithType {imageUrl=i, description=d, title=" + activity.getPackageManager()
                        .getApplicationLabel(activity.getApplicationInfo()) + ", targetUrl=u} line 3002"), logged("FennoLorSDK"));

        // These three calls log three lines with ids from the init config, and the adwords report
        // appears only once, so the call without value sends no report.
        sdk.customAction("initAdLogs", params(), null);
        sdk.customAction("googleAdwordsCustomAction", params("value", "9"), null);
        sdk.customAction("googleAdwordsCustomAction", params(), null);
        assertEquals(List.of("adbert example-adbert-game example-adbert-apply",
                "adwords example-conversion-id example-label 1.0", "adwords report {value=9}"), logged("ZLADLogUtils"));

        // isSupportUserCenter answers "true", and isSupportPayCenter answers "false", the same
        // answer SDKBase gives for names it does not know.
        assertEquals("true", sdk.customAction("isSupportUserCenter", params(), null));
        assertEquals("false", sdk.customAction("isSupportPayCenter", params(), null));
    }

    @Test
    public void lifecycleAndChannelId() {
        logged("FennoLorSDK");
        // onResume turns on usage reporting with the init config's conversion id.
        sdk.onResume(null);
        assertEquals(List.of("usage reporting example-conversion-id"), logged("ZLADLogUtils"));
        // The back key is not consumed, and the activity result is passed on to FennoLorSDK with
        // its request and result codes.
        assertFalse(sdk.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), null));
        sdk.onActivityResult(7, Activity.RESULT_OK, null, null);
        assertEquals(List.of("handleActivityResult 7 -1"), logged("FennoLorSDK"));

        // With the config's values the channel id is 12; putting a non-numeric sub_channelId in
        // its place gives -1.
        assertEquals(12, sdk.getChannelId());
        sdk.getInitConfig().put("sub_channelId", new Param("sub_channelId", "abc", true));
        assertEquals(-1, sdk.getChannelId());
    }
}

package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLPayCallbackListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the publisher's sign-in, billing, sharing and tracking SDK, which can't be had here.
 * init accepts any app id and key that are given; start signs a guest in with a token and user id
 * made up on the spot; pay always answers unpaid, as there is no billing service here. Every call
 * logs what it receives under the tag FennoLorSDK.
 */
public class FennoLorSDK {
    private static final String TAG = "FennoLorSDK";
    private static final int PAY_FAILED = 9;
    private static ZLCallbackListener initListener;

    public static void setAgreementUrl(String url) {
        Log.i(TAG, "setAgreementUrl " + url);
    }

    public static void init(Activity activity, ZLCallbackListener listener, String appId, String appKey,
                            ArrayList<String> urls, ArrayList<String> hosts) {
        Log.i(TAG, "init " + appId + " urls " + urls + " hosts " + hosts);
        initListener = listener;
        if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            Log.e(TAG, "init without app id or key");
            return;
        }
        listener.onResponse(10000, "init success");
    }

    public static void initKochavasdkWithAppId(String kochavaId) {
        Log.i(TAG, "initKochavasdkWithAppId " + kochavaId);
    }

    /**
     * Signs a guest in and answers the init listener with code 0 and the account info.
     */
    public static void start(Activity activity) {
        if (initListener == null) {
            Log.e(TAG, "start before init");
            return;
        }
        String userId = "guest" + Math.abs(UUID.randomUUID().getLeastSignificantBits() % 100000000L);
        String account = "{\"token\": \"" + UUID.randomUUID() + "\", \"userid\": \"" + userId + "\"}";
        Log.i(TAG, "start: guest " + userId + " signed in");
        initListener.onResponse(0, "{\"accountinfo\": " + JSONObject.quote(account) + "}");
    }

    public static void pay(Activity activity, String productId, String orderNum, String price, String count,
                           String serverId, String notifyUrl, String userName, String ext,
                           ZLPayCallbackListener listener) {
        Log.i(TAG, "pay " + productId + " order " + orderNum + " price " + price + " count " + count
                + " server " + serverId + " notify " + notifyUrl + " user " + userName);
        listener.onResponse(PAY_FAILED, "bill-" + UUID.randomUUID(), orderNum);
    }

    public static void submitExtendInfo(HashMap<String, String> info) {
        Log.i(TAG, "submitExtendInfo " + info);
    }

    public static void traceEvent(String eventName) {
        Log.i(TAG, "traceEvent " + eventName);
    }

    public static void traceEvent(String eventName, String eventValue) {
        Log.i(TAG, "traceEvent " + eventName + " " + eventValue);
    }

    public static void addLoggerWihtFaceBook(String eventName, Map<String, String> params) {
        Log.i(TAG, "addLoggerWihtFaceBook " + eventName + " " + params);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "handleActivityResult " + requestCode + " " + resultCode);
    }

    public static void startUserCenter() {
        Log.i(TAG, "startUserCenter");
    }

    public static void shareGameAppWithType(HashMap<String, String> params, String platform, int type) {
        Log.i(TAG, "shareGameAppWithType " + params + " " + platform + " " + type);
    }
}

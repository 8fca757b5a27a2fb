/*
 * Holds the state that one SDK instance shares across a game's calls: three config maps that init
 * fills from the subclass's ConfigReader, the signed-in Account, the game's callback and an init
 * flag. The public entry points only forward to the subclass's abstract *Impl methods. The
 * subclass reports back through the protected succeed, failed and cancelled helpers, and each of
 * these passes a Result to the callback. init must come first, because before it the callback is
 * null, so results are dropped, and the maps are empty. The activity is static, so getActivity
 * returns the one from the latest init on any instance.
 */
package com.fennolor.sdk.core.open;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.open.SDKInterface.CompleteCallBack;
import com.fennolor.sdk.core.open.SDKInterface.Result;
import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.sdk.core.param.Param;
import com.fennolor.sdk.core.util.LogUtil;

import org.json.JSONException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK core a game calls: init, login, logout and pay reach the channel's *Impl methods, and
 * every result the channel reports reaches the game's callback.
 */
public abstract class SDKBase {
    private static final String TAG = "SDKBase";

    public enum UserInfoType { LOGIN, ROLE_LEVEL_CHANGE }

    /**
     * The signed-in account, as the channel's login fills it.
     */
    public static class Account {
        private String token;
        private String userId;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    /**
     * Static, so all instances share it; only init sets it, and nothing here clears it.
     */
    private static Activity activity;
    private final Map<String, Param> initConfig = new HashMap<String, Param>();
    private final Map<String, Param> loginConfig = new HashMap<String, Param>();
    private final Map<String, Param> payConfig = new HashMap<String, Param>();
    private final Account account = new Account();
    private CompleteCallBack callBack;
    /**
     * Only initSucceed sets this, and nothing resets it, so a logout leaves it true and an init
     * that never succeeds leaves it false.
     */
    private boolean init = false;

    public static Activity getActivity() {
        return activity;
    }

    /**
     * Keeps the game's activity and callback, reads the channel config, then starts the channel's
     * init. A config that can't be read stops here.
     */
    public void init(Activity gameActivity, CompleteCallBack resultCallBack) {
        activity = gameActivity;
        callBack = resultCallBack;
        try {
            // read adds into the maps, so a second init layers the new config over the old one and
            // leaves behind any keys the new one lacks.
            getConfigReader().read(initConfig, loginConfig, payConfig);
        } catch (IOException | JSONException e) {
            // A missing or malformed config becomes an unchecked IllegalStateException, so
            // initImpl never runs and the game's init call throws.
            throw new IllegalStateException("the channel config can't be read", e);
        }
        initImpl();
    }

    public void login() {
        doLoginImpl();
    }

    public void logout() {
        doLogoutImpl();
    }

    public void pay(OrderParams orderParams) {
        doPayImpl(orderParams);
    }

    /**
     * These getters return the live maps, so entries a caller puts in, as the tests do, are seen
     * by later calls.
     */
    public Map<String, Param> getInitConfig() {
        return initConfig;
    }

    public Map<String, Param> getLoginConfig() {
        return loginConfig;
    }

    public Map<String, Param> getPayConfig() {
        return payConfig;
    }

    public boolean isInit() {
        return init;
    }

    public Account getAccount() {
        return account;
    }

    protected void initSucceed(String info) {
        init = true;
        report(Result.INIT_SUCCEED, info);
    }

    protected void loginSucceed(String info) {
        report(Result.LOGIN_SUCCEED, info);
    }

    protected void loginFailed(String info) {
        report(Result.LOGIN_FAILED, info);
    }

    protected void logoutSucceed() {
        report(Result.LOGOUT_SUCCEED, "");
    }

    protected void paySucceed(String info) {
        report(Result.PAY_SUCCEED, info);
    }

    protected void payFailed(String info) {
        report(Result.PAY_FAILED, info);
    }

    protected void payCancelled(String info) {
        report(Result.PAY_CANCELLED, info);
    }

    /**
     * A result reported before init, or after init was given a null callback, is dropped without
     * notice.
     */
    private void report(Result result, String info) {
        if (callBack != null) {
            callBack.onComplete(result, info);
        }
    }

    public abstract int getChannelId();

    public abstract String getChannelName();

    protected abstract String getVersion();

    public abstract String getChannelAppid();

    public abstract String getPayInfo(String paramString);

    protected abstract ConfigReader getConfigReader();

    protected abstract void initImpl();

    protected abstract void doLoginImpl();

    protected abstract void doLogoutImpl();

    protected abstract void doPayImpl(OrderParams orderParams);

    // The core keeps nothing of its own for these; a channel overrides what it needs.

    public void submitUserInfo(UserInfoType userInfoType, UserInfo userInfo, CompleteCallBack completeCallBack) {
    }

    /**
     * false tells the caller that the key was not handled here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event, CompleteCallBack callBack) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, CompleteCallBack callBack) {
    }

    public void onResume(CompleteCallBack callBack) {
    }

    /**
     * Answers the custom actions no channel handles: "false", not supported.
     */
    public String customAction(String functionName, HashMap<String, String> params,
                               SDKInterface.CustomActionCallBack customActionCallBack) {
        LogUtil.i(TAG, "custom action not supported: " + functionName);
        return "false";
    }
}

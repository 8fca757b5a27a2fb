/*
 * Drives the SDK the way a game does once the splash has started it, all inside onCreate: init
 * with a callback that prints each result, then login, two role reports, one order, two custom
 * actions and logout. init has to come first, because SDKBase.report drops every result while its
 * callback is still null.
 */
package com.fennolor.example;

import android.app.Activity;
import android.os.Bundle;

import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.open.UserInfo;
import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.unisdk.FennolorAboardSDK;

import java.util.HashMap;

/**
 * The game's part of the example: the activity the splash opens with lyb.intent.action.MAIN, calling
 * the SDK as a game does.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FennolorAboardSDK sdk = new FennolorAboardSDK();
        sdk.init(this, (result, info) -> System.out.println("game callback: " + result + " " + info));

        sdk.login();
        // The account is read right after login, so it shows values only if login filled it before
        // returning, as the sign-in in the tests does.
        System.out.println("account: token " + sdk.getAccount().getToken() + ", user id " + sdk.getAccount().getUserId());

        sdk.submitUserInfo(SDKBase.UserInfoType.LOGIN, new UserInfo("role-1", "1"), null);
        sdk.submitUserInfo(SDKBase.UserInfoType.ROLE_LEVEL_CHANGE, new UserInfo("role-1", "2"), null);

        sdk.pay(new OrderParams("gem_60", "order-1", 600, 1, "{\"NotifyUrl\": \"http://localhost:8080/notify\"}"));

        // customAction answers in strings: FennolorAboardSDK's test expects "true" for
        // isSupportUserCenter, and names that SDKBase answers itself come back as "false".
        System.out.println("isSupportUserCenter: " + sdk.customAction("isSupportUserCenter", new HashMap<>(), null));
        HashMap<String, String> share = new HashMap<>();
        share.put("imageUrl", "http://localhost:8080/share.png");
        share.put("title", "Come and play");
        share.put("description", "Level 2 reached");
        share.put("targetUrl", "http://localhost:8080/game");
        System.out.println("share2Facebook: \"" + sdk.customAction("share2Facebook", share, null) + "\"");

        sdk.logout();
    }
}

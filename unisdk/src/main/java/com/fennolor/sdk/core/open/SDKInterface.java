package com.fennolor.sdk.core.open;

/**
 * The callbacks a game hands to the SDK.
 */
public interface SDKInterface {
    enum Result { INIT_SUCCEED, LOGIN_SUCCEED, LOGIN_FAILED, LOGOUT_SUCCEED, PAY_SUCCEED, PAY_FAILED, PAY_CANCELLED }

    /**
     * Tells the game each result of init, login, logout and pay, with the channel's info string.
     */
    interface CompleteCallBack {
        void onComplete(Result result, String info);
    }

    /**
     * Handed on to a custom action that answers later; the actions here all answer at once.
     */
    interface CustomActionCallBack {
    }
}

package com.fennolor.sdk.http;

/**
 * Stand-in for the publisher SDK's pay result listener (its own SDK can't be had here).
 */
public interface ZLPayCallbackListener {
    void onResponse(int code, String billid, String orderid);
}

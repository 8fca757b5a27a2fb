package com.fennolor.sdk.http;

/**
 * Stand-in for the publisher SDK's result listener (its own SDK can't be had here).
 */
public interface ZLCallbackListener {
    void onResponse(int code, String paramString);
}

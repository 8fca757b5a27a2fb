package com.fennolor;

import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * Implemented by the activity that hosts the WebView: it picks the files and answers the callback.
 */
public interface UIController {
    void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType);

    void showFileChooser(ValueCallback<Uri[]> filePathCallback);
}

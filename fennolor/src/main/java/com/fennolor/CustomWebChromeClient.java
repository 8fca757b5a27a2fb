package com.fennolor;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CustomWebChromeClient extends WebChromeClient {
    private UIController mUIController;

    public CustomWebChromeClient(UIController mainActivity) {
        mUIController = mainActivity;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        System.out.println("openFileChooser1");
        if (mUIController != null) {
            mUIController.openFileChooser(uploadMsg, "*/*");
        }
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String type) {
        System.out.println("openFileChooser2");
        if (mUIController != null) {
            mUIController.openFileChooser(uploadMsg, type);
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        System.out.println("openFileChooser3");
        if (mUIController != null) {
            // The capture hint is dropped; only the accept type reaches the controller.
            mUIController.openFileChooser(uploadMsg, acceptType);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        System.out.println("onShowFileChooser");
        // Returning true tells the WebView that this client will answer filePathCallback, so the
        // controller must always invoke it, even on cancel.
        boolean res = true;
        if (mUIController != null) {
            mUIController.showFileChooser(filePathCallback);
        } else {
            res = super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
        return res;
    }
}

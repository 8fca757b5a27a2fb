package com.fennolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.ValueCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomWebChromeClientTest {
    /**
     * JUnit builds a new test instance for each test, so calls starts empty every time.
     */
    private final List<Object> calls = new ArrayList<>();
    private final UIController controller = new UIController() {
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            calls.add(uploadMsg);
            calls.add(acceptType);
        }

        @Override
        public void showFileChooser(ValueCallback<Uri[]> filePathCallback) {
            calls.add(filePathCallback);
        }
    };

    @Test
    public void everyFormReachesTheController() {
        CustomWebChromeClient client = new CustomWebChromeClient(controller);
        ValueCallback<Uri> upload = value -> { };
        ValueCallback<Uri[]> paths = value -> { };
        client.openFileChooser(upload);
        client.openFileChooser(upload, "image/*");
        client.openFileChooser(upload, "video/*", "camera");
        assertTrue(client.onShowFileChooser(null, paths, null));
        assertEquals(List.of(upload, "*/*", upload, "image/*", upload, "video/*", paths), calls);
    }

    @Test
    public void withoutControllerWebViewDecides() {
        CustomWebChromeClient client = new CustomWebChromeClient(null);
        client.openFileChooser(value -> { }, "image/*");
        assertFalse(client.onShowFileChooser(null, value -> { }, null));
    }
}

package com.fennolor.sdk.commonsdk.ADLogUtils;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the publisher's ad-conversion reporters (Adbert, Google Adwords): no service is
 * reached, each call only logs what it receives under the tag ZLADLogUtils.
 */
public class ZLADLogUtils {
    private static final String TAG = "ZLADLogUtils";
    private static final ZLADLogUtils INSTANCE = new ZLADLogUtils();

    public static ZLADLogUtils getInstance() {
        return INSTANCE;
    }

    public void onResumeEnableAutomatedUsageReporting(Activity activity, String conversionId) {
        Log.i(TAG, "usage reporting " + conversionId);
    }

    public void initAdbertSDK(Activity activity, String gameId, String applyId) {
        Log.i(TAG, "adbert " + gameId + " " + applyId);
    }

    public void initGoogleAdwordsSDK(Activity activity, String conversionId, String label, String value) {
        Log.i(TAG, "adwords " + conversionId + " " + label + " " + value);
    }

    public void onGoogleAdwordsReportWithConversionId(Activity activity, Map<String, Object> params) {
        Log.i(TAG, "adwords report " + params);
    }
}

package com.fennolor.unisdk;

import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.core.param.Param;

import java.util.HashMap;
import java.util.Map;

/**
 * customAction's hook for the names FennolorAboardSDK does not handle itself. It answers none yet:
 * null leaves the name to the base class.
 */
public class UnisdkInterfacePlugin {
    public static String onCustomAction(SDKBase sdk, Map<String, Param> initConfig, Map<String, Param> loginConfig,
                                        Map<String, Param> payConfig, String functionName, HashMap<String, String> params,
                                        SDKInterface.CustomActionCallBack callBack) {
        return null;
    }
}

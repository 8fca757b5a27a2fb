package com.fennolor.sdk.plugin;

/**
 * Stand-in for the publisher SDK's names of the platforms it shares to.
 */
public class ThirdSDKUtils {
    public static final String PLATFORM_FB = "facebook";
}

/*
 * Loads the asset channel_config.json as one JSON object and fills the caller's three maps from
 * its init, login and pay sections, each turned into Params by a subclass. The caller owns the
 * maps: putAll overwrites matching keys and keeps the rest.
 */
package com.fennolor.sdk.core.config;

import android.content.Context;

import com.fennolor.sdk.core.param.Param;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Scanner;

/**
 * Reads the channel config from the assets and hands its "init", "login" and "pay" sections to the
 * channel's reader.
 */
public abstract class ConfigReader {
    public static final String CONFIG_FILE = "channel_config.json";
    private final Context context;

    public ConfigReader(Context context) {
        this.context = context;
    }

    public void read(Map<String, Param> initParams, Map<String, Param> loginParams, Map<String, Param> payParams)
            throws IOException, JSONException {
        JSONObject config;
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty asset ends in NoSuchElementException.
            config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        // getJSONObject throws JSONException for a missing section, and by then the earlier maps
        // are already filled.
        initParams.putAll(readChannelInitParams(config.getJSONObject("init")));
        loginParams.putAll(readChannelLoginParams(config.getJSONObject("login")));
        payParams.putAll(readChannelPayParams(config.getJSONObject("pay")));
    }

    protected abstract Map<String, Param> readChannelInitParams(JSONObject paramInfo) throws JSONException;

    protected abstract Map<String, Param> readChannelLoginParams(JSONObject paramInfo) throws JSONException;

    protected abstract Map<String, Param> readChannelPayParams(JSONObject paramInfo) throws JSONException;
}

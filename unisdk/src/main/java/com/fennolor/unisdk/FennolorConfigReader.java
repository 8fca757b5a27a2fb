/*
 * Reads the init, login and pay sections of the channel config into Param maps. Init reads a fixed
 * list of keys, and any one missing aborts the whole read. Login and pay copy every key they find.
 * appKey and sub_channelId are also kept in static fields, which each init read overwrites.
 */
package com.fennolor.unisdk;

import android.content.Context;

import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.param.Param;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts the channel section of the config JSON into Param maps that FennolorAboardSDK looks up by
 * key.
 */
public class FennolorConfigReader extends ConfigReader
{
    public static int CHANNEL_APPID;
    /**
     * Assigned on every readChannelInitParams call, so it holds the value from the most recent
     * read.
     */
    public static String CHANNEL_APPKEY;
    public static String SUB_CHANNEL_ID;
    public FennolorConfigReader(Context paramContext)
    {
        super(paramContext);
    }

    @Override
    protected Map<String, Param> readChannelInitParams(JSONObject _paramInfo)
            throws JSONException {
        // Each getString throws JSONException when its key is absent, so one missing key aborts
        // the read and no map is returned.
        Map<String, Param> params = new HashMap<String, Param>();
        String strAppid = _paramInfo.getString("appId");
        // The map key is "appId", which is what FennolorAboardSDK looks up, while the Param itself
        // is named "channel_appId". The same split holds for appKey.
        params.put("appId", new Param("channel_appId", strAppid, true));
        CHANNEL_APPKEY = _paramInfo.getString("appKey");
        params.put("appKey", new Param("channel_appKey", CHANNEL_APPKEY, true));
        SUB_CHANNEL_ID = _paramInfo.getString("sub_channelId");
        params.put("sub_channelId", new Param("sub_channelId", SUB_CHANNEL_ID, true));

        String strOauthUrl = _paramInfo.getString("server_oauth_url");
        params.put("server_oauth_url", new Param("server_oauth_url", strOauthUrl, true));
        String strBackUrl = _paramInfo.getString("server_back_url");
        params.put("server_back_url", new Param("server_back_url", strBackUrl, true));
        String strHostUrl = _paramInfo.getString("server_host_url");
        params.put("server_host_url", new Param("server_host_url", strHostUrl, true));
        String strHostBackUrl = _paramInfo.getString("server_host_back_url");
        params.put("server_host_back_url", new Param("server_host_back_url", strHostBackUrl, true));

        String strKochavaId = _paramInfo.getString("kochavaId");
        params.put("kochavaId", new Param("kochavaId", strKochavaId, true));

        String strHttpAgreement = _paramInfo.getString("http_agreement_url");
        params.put("http_agreement_url", new Param("http_agreement_url", strHttpAgreement, true));

        String adbert_gameId = _paramInfo.getString("adbert_gameId");
        params.put("adbert_gameId", new Param("adbert_gameId", adbert_gameId, true));

        String adbert_applyId = _paramInfo.getString("adbert_applyId");
        params.put("adbert_applyId", new Param("adbert_applyId", adbert_applyId, true));

        String adwords_conversionId = _paramInfo.getString("adwords_conversionId");
        params.put("adwords_conversionId", new Param("adwords_conversionId", adwords_conversionId, true));

        String adwords_label = _paramInfo.getString("adwords_label");
        params.put("adwords_label", new Param("adwords_label", adwords_label, true));

        String adwords_value = _paramInfo.getString("adwords_value");
        params.put("adwords_value", new Param("adwords_value", adwords_value, true));

        return params;
    }

    @Override
    protected Map<String, Param> readChannelLoginParams(JSONObject _paramInfo) throws JSONException
    {
        Map<String, Param> params = new HashMap<String, Param>();
        // Every key in the section is copied with its own name, so an empty section gives an empty
        // map and no key is required.
        Iterator<String> param_iter = _paramInfo.keys();
        while (param_iter.hasNext()) {
            String key = param_iter.next();
            params.put(key, new Param(key, _paramInfo.getString(key), true));
        }
        return params;
    }

    @Override
    protected Map<String, Param> readChannelPayParams(JSONObject _paramInfo) throws JSONException
    {
        Map<String, Param> params = new HashMap<String, Param>();
        Iterator<String> param_iter = _paramInfo.keys();
        while (param_iter.hasNext()) {
            // Same copy as for login: keys pass through unchanged, and a value that getString
            // cannot read fails the whole section.
            String key = param_iter.next();
            params.put(key, new Param(key, _paramInfo.getString(key), true));
        }
        return params;
    }
}

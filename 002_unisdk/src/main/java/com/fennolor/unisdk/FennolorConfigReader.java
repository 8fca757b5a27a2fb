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
    /**
     * CHANNEL_APPKEY and SUB_CHANNEL_ID are filled as a side effect of readChannelInitParams.
     * Nothing in this class assigns CHANNEL_APPID, so it keeps its default of 0.
     */
    public static int CHANNEL_APPID;
    public static String CHANNEL_APPKEY;
    public static String SUB_CHANNEL_ID;
    public FennolorConfigReader(Context paramContext)
    {
        super(paramContext);
    }

    /**
     * Every key is read with getString, which throws when the key is absent. One missing entry
     * therefore fails the whole init read.
     */
    @Override
    protected Map<String, Param> readChannelInitParams(JSONObject _paramInfo)
            throws JSONException {
        Map<String, Param> params = new HashMap<String, Param>();
        String strAppid = _paramInfo.getString("appId");
        // The map key "appId" differs from the Param name "channel_appId"; the SDK looks values up
        // by the map key. The same applies to appKey.
        Param param = new Param("channel_appId",strAppid,true);
        params.put("appId", param);
        CHANNEL_APPKEY = _paramInfo.getString("appKey");
        Param param1 = new Param("channel_appKey",CHANNEL_APPKEY,true);
        params.put("appKey", param1);
        SUB_CHANNEL_ID = _paramInfo.getString("sub_channelId");
        Param param2 = new Param("sub_channelId",SUB_CHANNEL_ID,true);
        params.put("sub_channelId", param2);

        String strOauthUrl = _paramInfo.getString("server_oauth_url");
        Param param3 = new Param("server_oauth_url", strOauthUrl, true);
        params.put("server_oauth_url", param3);
        String strBackUrl = _paramInfo.getString("server_back_url");
        Param param4= new Param("server_back_url", strBackUrl, true);
        params.put("server_back_url", param4);
        String strHostUrl = _paramInfo.getString("server_host_url");
        Param param5 = new Param("server_host_url", strHostUrl, true);
        params.put("server_host_url", param5);
        String strHostBackUrl = _paramInfo.getString("server_host_back_url");
        Param param6= new Param("server_host_back_url", strHostBackUrl, true);
        params.put("server_host_back_url", param6);

        String strKochavaId = _paramInfo.getString("kochavaId");
        Param param7= new Param("kochavaId", strKochavaId, true);
        params.put("kochavaId", param7);

        String strHttpAgreement = _paramInfo.getString("http_agreement_url");
        Param param71 = new Param("http_agreement_url", strHttpAgreement, true);
        params.put("http_agreement_url", param71);

        String adbert_gameId = _paramInfo.getString("adbert_gameId");
        Param param8 = new Param("adbert_gameId", adbert_gameId, true);
        params.put("adbert_gameId", param8);

        String adbert_applyId = _paramInfo.getString("adbert_applyId");
        Param param9 = new Param("adbert_applyId", adbert_applyId, true);
        params.put("adbert_applyId", param9);

        String adwords_conversionId = _paramInfo.getString("adwords_conversionId");
        Param param10 = new Param("adwords_conversionId", adwords_conversionId, true);
        params.put("adwords_conversionId", param10);

        String adwords_label = _paramInfo.getString("adwords_label");
        Param param11= new Param("adwords_label", adwords_label, true);
        params.put("adwords_label", param11);

        String adwords_value = _paramInfo.getString("adwords_value");
        Param param12= new Param("adwords_value", adwords_value, true);
        params.put("adwords_value", param12);

        return params;
    }

    /**
     * Copies every key as-is, and getString turns non-string values into their string form. An
     * empty object yields an empty map.
     */
    @Override
    protected Map<String, Param> readChannelLoginParams(JSONObject _paramInfo) throws JSONException
    {
        Map<String, Param> params = new HashMap<String, Param>();
        Iterator<String> param_iter = _paramInfo.keys();
        while (param_iter.hasNext()) {
            String param = param_iter.next();
            Param param1 = new Param(param, _paramInfo.getString(param), true);
            params.put(param, param1);
        }
        return params;
    }

    /**
     * Same copying rule as the login params: all keys, string values, and an empty map for an
     * empty object.
     */
    @Override
    protected Map<String, Param> readChannelPayParams(JSONObject _paramInfo) throws JSONException
    {
        Map<String, Param> params = new HashMap<String, Param>();
        Iterator<String> param_iter = _paramInfo.keys();
        while (param_iter.hasNext()) {
            String param = param_iter.next();
            Param param1 = new Param(param, _paramInfo.getString(param), true);
            params.put(param, param1);
        }
        return params;
    }
}

package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager.APICallback;
import com.drataro.sdk.common.util.CLog;

import org.json.JSONObject;

/**
 * Fetches the certificate (sign key) and password of the private MQTT server's TLS (getSignKey.m).
 */
public class GetSignKey extends BaseRequest {

    public GetSignKey(Context context) {
        super(context);
    }

    public void request(String appKey, final APICallback cb) {
        try {
            JSONObject param = new JSONObject();
            param.put("appKey", appKey);
            apiManager.call(API_GET_SIGNKEY, param, new APICallback() {
                @Override
                public void response(String code, JSONObject result) {
                    if (CODE_SUCCESS.equals(code)) {
                        mPrefs.putString(PREF_SSL_SIGN_KEY, result.optString("signKey"));
                        mPrefs.putString(PREF_SSL_SIGN_PASS, result.optString("signPass"));
                    }
                    if (cb != null) {
                        cb.response(code, result);
                    }
                }
            });
        } catch (Exception e) {
            CLog.e(e.getMessage());
        }
    }
}

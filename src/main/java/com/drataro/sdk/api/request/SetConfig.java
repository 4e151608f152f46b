/*
 * Sends the message and notification flags to setConfig.m. On a success code it stores the flags
 * the server returns in preferences, and it calls the caller's callback for every code.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager.APICallback;

import org.json.JSONObject;

public class SetConfig extends BaseRequest {

    public SetConfig(Context context) {
        super(context);
    }

    /**
     * Builds {msgFlag, notiFlag}; returns null if a put throws.
     */
    public JSONObject getParam(String msgFlag, String notiFlag) {
        try {
            JSONObject param = new JSONObject();
            param.put("msgFlag", msgFlag);
            param.put("notiFlag", notiFlag);
            return param;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void request(String msgFlag, String notiFlag, final APICallback cb){
        try {
            apiManager.call("setConfig.m", getParam(msgFlag, notiFlag), new APICallback() {
                @Override
                public void response(String code, JSONObject result) {
                    if(CODE_SUCCESS.equals(code)) {
                        requiredResultProc(result);
                    }
                    if(cb != null) {
                        cb.response(code, result);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored values come from the response, not the arguments. If msgFlag is missing nothing is
     * stored; if only notiFlag is missing, msg_flag is already saved and false is returned.
     */
    private boolean requiredResultProc(JSONObject result) {
        try {
            mPrefs.putString("msg_flag", result.getString("msgFlag"));
            mPrefs.putString("noti_flag", result.getString("notiFlag"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
}

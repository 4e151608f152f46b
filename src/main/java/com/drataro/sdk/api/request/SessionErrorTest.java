/*
 * Sends an empty JSON body to sessionErrorTest.m and hands the code and result to the caller's
 * callback.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager.APICallback;

import org.json.JSONObject;

public class SessionErrorTest extends BaseRequest {

    public SessionErrorTest(Context context) {
        super(context);
    }

    /**
     * cb receives every response code unchanged and may be null.
     */
    public void request(final APICallback cb){
        try {
            apiManager.call("sessionErrorTest.m", new JSONObject(), new APICallback() {
                @Override
                public void response(String code, JSONObject result) {
                    requiredResultProc(result);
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
     * Does nothing with result and always returns true.
     */
    private boolean requiredResultProc(JSONObject result) {
        return true;
    }
}

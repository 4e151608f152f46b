package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager.APICallback;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.StringUtil;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Certifies this device with the server (deviceCert.m) and keeps the session it hands out: appUserId and encKey,
 * and the receive and push flags of the reply.
 */
public class DeviceCert extends BaseRequest {

    public DeviceCert(Context context) {
        super(context);
    }

    public JSONObject getParam(JSONObject userData) throws Exception {
        JSONObject param = userData != null ? userData : new JSONObject();
        String uuid = DataKeyUtil.getDBKey(mContext, DB_UUID);
        if (StringUtil.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            DataKeyUtil.setDBKey(mContext, DB_UUID, uuid);
        }
        param.put("uuid", uuid);
        param.put("appKey", PMSUtil.getApplicationKey(mContext));
        param.put("pushToken", PMSUtil.getGCMToken(mContext));
        param.put("custId", PMSUtil.getCustId(mContext));
        param.put("sdkVer", PMS_VERSION);
        return param;
    }

    public void request(JSONObject userData, final APICallback cb) {
        try {
            apiManager.call(API_DEVICE_CERT, getParam(userData), new APICallback() {
                @Override
                public void response(String code, JSONObject result) {
                    if (CODE_SUCCESS.equals(code)) {
                        requiredResultProc(result);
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

    private void requiredResultProc(JSONObject result) {
        mPrefs.putString(PREF_APP_USER_ID, result.optString("appUserId"));
        mPrefs.putString(PREF_ENC_KEY, result.optString("encKey"));
        mPrefs.putString(PREF_LOGINED_CUST_ID, PMSUtil.getCustId(mContext));
        mPrefs.putString(PREF_MSG_FLAG, result.optString("msgFlag", FLAG_Y));
        mPrefs.putString(PREF_NOTI_FLAG, result.optString("notiFlag", FLAG_Y));
        mPrefs.putString(PREF_MQTT_FLAG, result.optString("mqttFlag", FLAG_N));
        mPrefs.putString(PREF_PRIVATE_FLAG, result.optString("privateFlag", FLAG_N));
        mPrefs.putString(PREF_PRIVATE_LOG_FLAG, result.optString("privateLogFlag", FLAG_N));
        mPrefs.putString(PREF_API_LOG_FLAG, result.optString("apiLogFlag", FLAG_N));
        PMSUtil.setDeviceCertStatus(mContext, "devicecert_complete");
    }
}

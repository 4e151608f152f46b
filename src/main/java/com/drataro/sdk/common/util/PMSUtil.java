package com.drataro.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.drataro.sdk.IPMSConsts;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SDK settings: the preferences file (pref_pms, as Prefs) and the application's manifest meta-data.
 */
public class PMSUtil implements IPMSConsts {
    /** manifest meta-data of the private MQTT push */
    public static final String META_DATA_APP_KEY = "PMS_APP_KEY";
    public static final String META_DATA_MQTT_SERVER_URL = "PMS_MQTT_SERVER_URL";
    public static final String META_DATA_MQTT_SERVER_KEEPALIVE = "PMS_MQTT_SERVER_KEEPALIVE";

    private static String get(Context context, String key) {
        // Each call opens the pref_pms file afresh, so there is no cached state.
        return new Prefs(context).getString(key);
    }

    private static void put(Context context, String key, String value) {
        new Prefs(context).putString(key, value);
    }

    private static String getMetaData(Context context, String name) {
        try {
            // Without GET_META_DATA the metaData bundle is not filled in.
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(name);
            // Numeric manifest values come back as numbers, so String.valueOf turns 60 into "60".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            CLog.e(e.getMessage());
            return null;
        }
    }

    public static String getServerUrl(Context context) {
        return get(context, PREF_SERVER_URL);
    }

    public static void setServerUrl(Context context, String url) {
        put(context, PREF_SERVER_URL, url);
    }

    public static String getGCMProjectId(Context context) {
        return get(context, KEY_GCM_PROJECT_ID);
    }

    public static void setGCMProjectId(Context context, String projectId) {
        put(context, KEY_GCM_PROJECT_ID, projectId);
    }

    public static String getGCMToken(Context context) {
        String token = get(context, KEY_GCM_TOKEN);
        // A missing or empty token reads as NO_TOKEN.
        return StringUtil.isEmpty(token) ? NO_TOKEN : token;
    }

    public static void setGCMToken(Context context, String token) {
        put(context, KEY_GCM_TOKEN, token);
    }

    /** "Y" when the server has the private (MQTT) push on; never null */
    public static String getMQTTFlag(Context context) {
        String flag = get(context, PREF_MQTT_FLAG);
        // Only a missing value becomes FLAG_N; an empty string is returned as stored.
        return flag == null ? FLAG_N : flag;
    }

    public static String getPrivateFlag(Context context) {
        return get(context, PREF_PRIVATE_FLAG);
    }

    public static String getPrivateLogFlag(Context context) {
        return get(context, PREF_PRIVATE_LOG_FLAG);
    }

    public static String getDeviceCertStatus(Context context) {
        return get(context, PREF_DEVICECERT_STATUS);
    }

    public static void setDeviceCertStatus(Context context, String status) {
        put(context, PREF_DEVICECERT_STATUS, status);
    }

    public static String getCustId(Context context) {
        return get(context, PREF_CUST_ID);
    }

    public static void setCustId(Context context, String custId) {
        put(context, PREF_CUST_ID, custId);
    }

    public static String getAppUserId(Context context) {
        return get(context, PREF_APP_USER_ID);
    }

    public static String getEncKey(Context context) {
        return get(context, PREF_ENC_KEY);
    }

    public static void setPopupActivity(Context context, Boolean flag) {
        // Both null and false are stored as FLAG_N.
        put(context, POPUP_ACTIVITY, Boolean.TRUE.equals(flag) ? FLAG_Y : FLAG_N);
    }

    public static boolean getPopupActivity(Context context) {
        // Any stored value other than FLAG_Y, including none, reads as false.
        return FLAG_Y.equals(get(context, POPUP_ACTIVITY));
    }

    /** appends the item to the JSON array kept under the key */
    public static void arrayToPrefs(Context context, String key, JSONObject item) {
        // Read, append, write. Duplicates are kept. Unparsable stored text is replaced by an array
        // holding only the new item.
        JSONArray array = arrayFromPrefs(context, key);
        array.put(item);
        put(context, key, array.toString());
    }

    public static JSONArray arrayFromPrefs(Context context, String key) {
        try {
            String value = get(context, key);
            return value == null ? new JSONArray() : new JSONArray(value);
        } catch (Exception e) {
            // Stored text that is not a JSON array yields an empty array.
            return new JSONArray();
        }
    }

    public static int getIconId(Context context) {
        // 0 when no icon id has been stored.
        return new Prefs(context).getInt(PREF_NOTI_ICON);
    }

    public static int getLargeIconId(Context context) {
        return new Prefs(context).getInt(PREF_LARGE_NOTI_ICON);
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getMQTTServerUrl(Context context) {
        return getMetaData(context, META_DATA_MQTT_SERVER_URL);
    }

    public static String getApplicationKey(Context context) {
        return getMetaData(context, META_DATA_APP_KEY);
    }

    /**
     * Returned as text; callers parse the number themselves.
     */
    public static String getMQTTServerKeepAlive(Context context) {
        return getMetaData(context, META_DATA_MQTT_SERVER_KEEPALIVE);
    }

    public static String getSignKey(Context context) {
        return get(context, PREF_SSL_SIGN_KEY);
    }

    public static String getSignPass(Context context) {
        return get(context, PREF_SSL_SIGN_PASS);
    }
}

/*
 * Holds app-wide constants and mutable static state that other classes read and write;
 * PushNotiReceiver sets the push flags here. It builds JSON result strings with "sucYn" set to "1"
 * on success or "2" on failure. It picks a server address from MODE_TYPE and writes trimmed
 * strings to private SharedPreferences.
 */
package kr.co.sysabex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonCode {
    public static final String MODE_TYPE = "PROD";
    public static final String TAG = "sysabex";
    public static final String PRODUCT_ID = "YOUR_PRODUCT_ID";

    /**
     * Plain static fields shared by every caller, with no synchronization; the last writer wins.
     */
    public static Boolean isPushNoti = false;
    public static int isResumeBeforeCheck = 5;
    public static int isOnFinishBeforeCheck = 5;
    public static String pushNotiMsgId = "";
    public static Boolean moatvPushNoti = false;
    public static Boolean linkPushNoti = false;
    public static String callPromiseId = "";
    public static String qrPromiseId = "";

    // LOCAL SERVER IP
    private static String LOCAL_SERVER_IP = "";
    // DEV SERVER IP
    private static String DEV_SERVER_IP = "";
    // TEST SERVER IP
    private static String TEST_SERVER_IP = "";
    // PROD SERVER IP
    private static String PROD_SERVER_IP = "https://app.example";
    private static String LOGIN_URL = "";

    public static String Market_URL = "market://details?id=kr.co.sysabex";

    /**
     * Pairs key[i] with val[i] for each key. val must be at least as long as key, and any extra
     * values are ignored. The "sucYn" and "errMsg" puts come last, so they override same-named
     * keys. For example, key {"a"} and val {"x"} give {"a":"x","sucYn":"1","errMsg":...}.
     */
    public static String SuccessToJson(String[] key, String[] val) {
        String dataString = "";
        JSONObject json = null;
        try {
            json = new JSONObject();
            if(key != null && val != null) {
                for (int i = 0; i < key.length; i++) {
                    json.put(key[i], val[i]);
                }
            }
            json.put("sucYn", "1");
            json.put("errMsg", "정상처리 되었습니다.");

            dataString = json.toString();
            Log.d(CommonCode.TAG, "CommonCode SuccessToJson dataString => " + dataString);
        } catch (JSONException e) {
            Log.d(CommonCode.TAG, "CommonCode SuccessToJson JSONException => " + e.getMessage());
            // If building the success object fails, the exception message is returned as a failure
            // JSON instead.
            dataString = FailToJson(null, null, e.getMessage());
        }
        return dataString;
    }

    /**
     * Mirrors SuccessToJson with "sucYn" set to "2" and the caller's message. If a put throws
     * here, there is no further fallback and the empty string is returned.
     */
    public static String FailToJson(String[] key, String[] val, String messaage) {
        String dataString = "";
        JSONObject json = null;
        try {
            json = new JSONObject();
            if(key != null && val != null) {
                for (int i = 0; i < key.length; i++) {
                    json.put(key[i], val[i]);
                }
            }
            json.put("sucYn", "2");
            json.put("errMsg", messaage);

            dataString = json.toString();
            Log.d(CommonCode.TAG, "CommonCode FailToJson dataString => " + dataString);
        } catch (JSONException e) {
            Log.d(CommonCode.TAG, "CommonCode FailToJson JSONException => " + e.getMessage());
        }
        return dataString;
    }

    public static String getServerIP() {
        String serverurl = "";
        if(MODE_TYPE.equals("LOCAL")){
            serverurl = LOCAL_SERVER_IP + "/" + LOGIN_URL;
        } else if(MODE_TYPE.equals("DEV")){
            serverurl = DEV_SERVER_IP + "/" + LOGIN_URL;
        } else if(MODE_TYPE.equals("TEST")){
            serverurl = TEST_SERVER_IP + "/" + LOGIN_URL;
        } else if(MODE_TYPE.equals("PROD")){
            serverurl = PROD_SERVER_IP + "/" + LOGIN_URL;
        }
        return serverurl;
    }

    /**
     * context 어느UI 및 어떤클래스에서 이 함수를 사용해도,
     * strSharedPreferName : 파일타입, strKey : 키값, strData : 데이터값 을 선언된 editor에 기록한다.
     *
     * @param context
     * @param strSharedPreferName
     * @param strKey
     * @param strData
     * */
    public static void saveStringPreferences(Context context, String strSharedPreferName, String strKey, String strData)
    {
        // A null strData throws here, before anything is written. Stored values lose their
        // surrounding whitespace, so " abc " is saved as "abc".
        strData = strData.trim();
        SharedPreferences pref = context.getSharedPreferences(strSharedPreferName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(strKey, strData);
        // commit writes synchronously and returns a success flag, which is ignored here.
        edit.commit();
    }
}

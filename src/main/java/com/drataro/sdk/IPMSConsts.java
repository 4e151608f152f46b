/*
 * Holds the SDK's shared constants: on/off flag values, server endpoint names and JSON keys,
 * result codes, intent and broadcast actions, preference keys and popup layout keys. Every field
 * of an interface is implicitly public static final, so PMS, which implements it, uses them
 * unqualified. For example, initOption seeds PREF_NOTI_FLAG with FLAG_Y. Many values are storage
 * or wire identifiers, so changing a value matters more than renaming a field.
 */
package com.drataro.sdk;

public interface IPMSConsts {
    String PMS_VERSION = "2.1.1";
    String PMS_VERSION_UPDATE_DATE = "202107071548";
    //str
    String FLAG_Y = "Y";
    /**
     * PMS writes only FLAG_Y or FLAG_N into the on/off preferences, as in setRingMode's ternary.
     * FLAG_N has the same value as TYPE_NEXT, so a bare "N" cannot show which constant produced
     * it.
     */
    String FLAG_N = "N";
    long EXPIRE_RETAINED_TIME = 1800000;
    String TYPE_PREV = "P";
    String TYPE_NEXT = "N";
    String GSF_PACKAGE = "com.google.android.gsf";
    String DEFAULT_ENC_KEY = "Pg-s_E_n_C_k_e_y";
    /**
     * PMS.clear writes DEVICECERT_PENDING before it drops the singleton, so certification is
     * marked pending again after a clear.
     */
    String DEVICECERT_PENDING = "devicecert_pending";
    String DEVICECERT_PROGRESS = "devicecert_progress";
    String DEVICECERT_COMPLETE = "devicecert_complete";
    String DEVICECERT_FAIL = "devicecert_fail";
    /**
     * This is a fully qualified class name. initOption stores it under PREF_PUSH_POPUP_ACTIVITY
     * only when that preference is empty, so a value set through setPushPopupActivity is kept.
     */
    String DEFAULT_PUSH_POPUP_ACTIVITY = "com.drataro.sdk.push.PushPopupActivity";
    //api
    String KEY_ENC_PARAM = "data";
    String KEY_DATA = "d";
    /**
     * initOption writes this default through PMSUtil.setServerUrl only when no server URL is
     * stored yet. A URL set with setServerUrl therefore stays in place when a later PMS instance
     * is constructed.
     */
    String API_SERVER_URL = "http://203.0.113.10:8092/msg-api/";
    String API_NEW_MSG = "newMsg.m";
    String API_DISUSE_PMS = "disusePms.m";
    String API_READ_MSG = "readMsg.m";
    String API_CLICK_MSG = "clickMsg.m";
    String API_GET_SIGNKEY = "getSignKey.m";
    String API_DEVICE_CERT = "deviceCert.m";
    String API_COLLECT_LOG = "collectLog.m";
    String API_LOGIN_PMS = "loginPms.m";
    String API_LOGOUT_PMS = "logoutPms.m";
    String API_SET_CONFIG = "setConfig.m";
    String KEY_MSG_ID = "i";
    String KEY_MSG_TYPE = "t";
    String KEY_SENDER = "sender";
    String KEY_SOUND = "sound";
    String KEY_MSG = "message";
    String KEY_APP = "app";
    String KEY_GCM_TOKEN = "registration_id";
    String KEY_APP_USER_ID = "id";
    String KEY_API_CODE = "code";
    String KEY_API_MSG = "msg";
    /**
     * This has the same value as KEY_DATA, so the two keys cannot be told apart by value.
     */
    String KEY_API_DEFAULT = "d";
    String KEY_NOTI_IMG = "notiImg";
    String KEY_NOTI_TITLE = "notiTitle";
    String KEY_NOTI_MSG = "notiMsg";
    /**
     * Result codes are strings, so compare them with equals. "000" and "0" differ as text.
     */
    String CODE_NULL_PARAM = "100";
    String CODE_WRONG_PARAM = "101";
    String CODE_DECRYPT_FAIL = "104";
    String CODE_WRONG_SESSION = "105";
    String CODE_SUCCESS = "000";
    String CODE_DISUSE_ERROR = "130";
    String CODE_INNER_ERROR = "200";
    String CODE_EXTRA_ERROR = "201";
    String CODE_SESSION_EXPIRED = "901";
    String CODE_CONNECTION_ERROR = "902";
    String CODE_NOT_RESPONSE = "903";
    String CODE_URL_IS_NULL = "904";
    String CODE_PARAMS_IS_NULL = "905";
    //protocol
    String PROTOCOL_TCP = "T";
    String PROTOCOL_SSL = "S";
    //DB
    String DB_UUID = "uuid";
    String DB_NOTI_CHANNEL_ID = "noti_channel_id";
    //action
    String ACTION_RECEIVE = "com.google.android.fcm.intent.RECEIVE";
    String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    String ACTION_START = "MQTT.START";
    String ACTION_FORCE_START = "MQTT.FORCE_START";
    String ACTION_KEEPALIVE = "MQTT.KEEPALIVE";
    String ACTION_STOP = "MQTT.STOP";
    String ACTION_RECONNECT = "MQTT.RECONNECT";
    String ACTION_CHANGERECONNECT = "MQTT.CHANGERECONNECT";
    String ACTION_USER_PRESENT = "android.intent.action.USER_PRESENT";
    String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    //package restarted
    String ACTION_ACTION_PACKAGE_RESTARTED = "android.intent.action.ACTION_PACKAGE_RESTARTED";
    /**
     * These are actions for the SDK's own broadcasts. PMS sends RECEIVER_REQUERY to Badge after
     * its background deletion of expired messages and empty groups, and sends RECEIVER_CLOSE_INBOX
     * from closeMsgBox.
     */
    String RECEIVER_PUSH = "com.drataro.sdk.push";
    String RECEIVER_REQUERY = "com.drataro.sdk.requery";
    String RECEIVER_CLOSE_INBOX = "com.drataro.sdk.closeinbox";
    String RECEIVER_NOTIFICATION = "com.drataro.sdk.notification";
    //meta data
    String META_DATA_NOTI_O_BADGE = "PMS_NOTI_O_BADGE";
    String KEY_GCM_PROJECT_ID = "gcm_project_id";
    /**
     * These are keys into Prefs storage. Changing a value leaves any data already saved under the
     * old key unreachable.
     */
    String PREF_MQTT_FLAG = "mqtt_flag";
    String PREF_LAST_API_TIME = "pref_last_api_time";
    String PREF_ONEDAY_LOG = "pref_oneday_log";
    String PREF_YESTERDAY = "pref_yesterday";
    String PREF_API_LOG_FLAG = "api_log_flag";
    String PREF_PRIVATE_LOG_FLAG = "private_log_flag";
    String PREF_INBOX_ACTIVITY = "pref_inbox_activity";
    String PREF_CUST_ID = "cust_id";
    //Default
    String PREF_PUSH_POPUP_SHOWING_TIME = "pref_push_popup_showing_time";
    String PREF_NOTI_FLAG = "noti_flag";
    String PREF_NOTI_ICON = "noti_icon";
    String PREF_NOTI_SOUND = "noti_sound";
    String PREF_MSG_FLAG = "msg_flag";
    String PREF_ALERT_FLAG = "alert_flag";
    String PREF_RING_FLAG = "ring_flag";
    String PREF_VIBE_FLAG = "vibe_flag";
    String PREF_SCREEN_WAKEUP_FLAG = "screen_wakeup_flag";
    String PREF_PRIVATE_FLAG = "private_flag";
    String PREF_MAX_USER_MSG_ID = "max_user_msg_id";
    String PREF_FILE_NAME = "pref_pms";

    String PREF_POPUP_SETTING = "pref_popup_setting";
    String PREF_APP_USER_ID = "pref_app_user_id";
    String PREF_PUSH_RECEIVER_CLASS = "push_receiver_class";
    String PREF_NOTI_RECEIVER = "noti_receiver";
    String PREF_NOTI_RECEIVER_CLASS = "noti_receiver_class";

    String PREF_PUSH_POPUP_ACTIVITY = "pref_push_popup_activity";
    String PREF_ENC_KEY = "pref_enc_key";
    String PREF_CLICK_LIST = "click_list";
    String PREF_READ_LIST = "read_list";
    String PREF_SSL_SIGN_KEY = "ssl_sign_key";
    String PREF_SSL_SIGN_PASS = "ssl_sign_pass";
    String PREF_LARGE_NOTI_ICON = "noti_large_icon";
    String PREF_DEVICECERT_STATUS = "pref_devicecert_status";
    String PREF_LOGINED_CUST_ID = "logined_cust_id";
    String PREF_SERVER_URL = "pref_server_url";
    String URL_GOOGLE_CLIENT = "https://www.google.com/accounts/ClientLogin";
    String URL_GOOGLE_SENDER = "https://android.apis.google.com/c2dm/send";
    String RECEIVE_PERMISSION = "com.google.android.c2dm.permission.SEND";
    String GCMRECEIVER_PATH = "com.drataro.sdk.push.gcm.GCMReceiver";

    String NO_TOKEN = "noToken";

    /**
     * These view-type codes are the distinct values 1 to 4. Code that compares against them relies
     * on each being unique.
     */
    int TEXTVIEW = 1;
    int LINEARLAYOUT = 2;
    int WEBVIEW = 3;
    int PROGRESSBAR = 4;

    //top
    String TOP_LAYOUT_FLAG = "top_layout_flag";
    String TOP_TITLE_TYPE = "top_title_type";
    String TOP_TITLE_SIZE = "top_text_size";
    String TOP_TITLE_TEXT = "text";
    String TOP_TITLE_IMAGE = "image";
    String TOP_TITLE_TEXT_COLOR = "top_text_color";
    String TOP_TITLE_TEXT_DATA = "top_title_text_data";
    String TOP_TITLE_RES_ID = "top_title_res_id";
    String TOP_BACKGROUND_RES_ID = "top_background_res_id";
    String TOP_BACKGROUND_COLOR = "top_background_color";
    //content
    String CONTENT_TEXT_COLOR = "content_text_color";
    String CONTENT_TEXT_SIZE = "content_text_size";
    String CONTENT_BACKGROUND_RES_ID = "content_background_res_id";
    String CONTENT_BACKGROUND_COLOR = "content_background_color";
    //bottom
    String BOTTOM_TEXT_BTN_COUNT = "bottom_text_btn_count";
    String BOTTOM_RICH_BTN_COUNT = "bottom_rich_btn_count";
    String BOTTOM_BTN_RES_ID = "bottom_btn_res_id";
    /**
     * The values of the two bottom background keys contain a capital B. Look them up through these
     * constants rather than retyped strings.
     */
    String BOTTOM_BACKGROUND_RES_ID = "bottom_Background_res_id";
    String BOTTOM_BACKGROUND_COLOR = "bottom_Background_color";
    String BOTTOM_BTN_TEXT_NAME = "bottom_btn_text_name";
    String BOTTOM_BTN_TEXT_SIZE = "bottom_btn_text_size";
    String BOTTOM_BTN_TEXT_COLOR = "bottom_btn_text_color";
    String BOTTOM_BTN_TEXT_STATE = "bottom_btn_text_state";
    String BOTTOM_BTN_TEXT_CLICKLISTENER = "bottom_btn_text_clickListener";
    String BOTTOM_BTN_RICH_CLICKLISTENER = "bottom_btn_rich_clickListener";
    //popup
    String POPUP_ACTIVITY = "popup_activity";
    String POPUP_BACKGROUND_RES_ID = "popup_background_res_id";
    String POPUP_BACKGROUND_COLOR = "popup_background_color";
    //xml
    String XML_LAYOUT_TEXT_RES_ID = "layout_text_res_id";
    String XML_LAYOUT_RICH_RES_ID = "layout_rich_res_id";
    String XML_AND_DEFAULT_FLAG = "xml_and_default_flag";


    int TITLE_TEXT_DEFAULT_SIZE = 25;
    int TEXT_DEFAULT_SIZE = 15;
}

package kr.co.sysabex.appiron;

/** Holds the AppIron check's server URL and the last check's result, session id and token. */
public class AppIronHelper {

    /** The check server's URL is the setting "appiron.check.url" (a system property). */
    public static final String CHECK_URL_SETTING = "appiron.check.url";

    public static String appironResult = "";
    private static String appironSessionId = "";
    private static String appironToken = "";

    public static String getUrlAppIronCheckUrl() {
        // Gives "" when the property is unset, so callers never get null.
        return System.getProperty(CHECK_URL_SETTING, "");
    }

    public static String getAppironResult() {
        return appironResult;
    }

    public static void setAppironResult(String result) {
        // A null result is stored as "", so getAppironResult never returns null.
        appironResult = result == null ? "" : result;
    }

    public static String getAppironSessionId() {
        return appironSessionId;
    }

    public static void setAppironSessionId(String sessionId) {
        // Unlike the result, the session id and the token keep a null as given.
        appironSessionId = sessionId;
    }

    public static String getAppironToken() {
        return appironToken;
    }

    public static void setAppironToken(String token) {
        appironToken = token;
    }
}

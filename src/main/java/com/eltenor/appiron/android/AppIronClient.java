/*
 * Asks native code to authenticate the running app against an AppIron server, then returns the
 * outcome as a result object or throws it as an exception. The public call checks its arguments
 * and collects the package name and a "versionName-versionCode" string. It builds an HttpClient
 * with the given timeouts and trust managers and passes all of these to the native routine. The
 * first four characters of the reply are a numeric code. Zero yields an AppIronResult holding the
 * session ID and token read back from native code, and any other code is thrown as
 * AppIronException.
 */
package com.eltenor.appiron.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.io.IOException;
import java.security.InvalidParameterException;

import javax.net.ssl.TrustManager;

public class AppIronClient {

    static {
        System.loadLibrary("KeySharp_Android_Core");
        System.loadLibrary("AppIron-jni_v2.11.7");
    }

    /**
     * The holder class puts off building the single instance until getInstance is first called.
     */
    private static class Holder {
        static final AppIronClient INSTANCE = new AppIronClient();
    }

    public static AppIronClient getInstance() {
        return Holder.INSTANCE;
    }

    private AppIronClient() {}

    /**
     * Uses 5000 ms for both timeouts and no custom trust managers, so HTTPS falls back to the
     * default socket factory.
     */
    public synchronized AppIronResult authenticateApp(Context context, String appIronServerUrl) throws IOException, AppIronException {
        return authenticateApp(context, appIronServerUrl, 5000, 5000, null);
    }

    /**
     * Synchronized on the singleton, so no other call through this method can run between the
     * native request and reading back the session ID and token.
     */
    public synchronized AppIronResult authenticateApp(Context context, String appIronServerUrl,
                                                      int connectTimeout, int readTimeout,
                                                      TrustManager[] trustManagers) throws IOException, AppIronException {
        // A call on the main thread throws at once, because the network request blocks.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Run AppIron on background thread.");
        }

        if (context == null) {
            throw new InvalidParameterException("Invalid context value.");
        }

        if (appIronServerUrl == null || appIronServerUrl.length() == 0) {
            throw new InvalidParameterException("Invalid inpectServerUrl value.");
        }

        // Both timeouts are in milliseconds and must lie in the range 0 to 60000 inclusive.
        if (connectTimeout < 0 || connectTimeout > 60000) {
            throw new InvalidParameterException("Invalid connectTimeout value.");
        }

        if (readTimeout < 0 || readTimeout > 60000) {
            throw new InvalidParameterException("Invalid readTimeout value.");
        }

        // The application context is used from here on, whatever context was passed in.
        context = context.getApplicationContext();

        PackageInfo pi;

        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            throw new InvalidParameterException("Invalid context value.");
        }

        String customResult = IiiiiIIiiI(context, pi.packageName, pi.versionName + "-" + pi.versionCode, HttpClient.createHttpClient(appIronServerUrl, connectTimeout, readTimeout, trustManagers));
        // A reply shorter than four characters, or one that does not start with four digits, makes
        // this line throw instead of mapping to a code.
        int result = Integer.parseInt(customResult.substring(0, 4));

        StringBuilder resultMessage = new StringBuilder();
        switch (result) {
            case 0:
                break;
            case 8000:
                resultMessage.append("Unregistered package.");
                break;
            case 9001:
                resultMessage.append("Faked apk.");
                break;
            case 9002:
                resultMessage.append("Rooted device.");
                break;
            case 9003:
                resultMessage.append("Faked native library.");
                break;
            case 9004:
                resultMessage.append("Blackapp installed.");
                break;
            default:
                resultMessage.append("Other errors.");
                break;
        }
        // Any text after the code is added in parentheses, so a reply of "9002xyz" gives code 9002
        // and the message "Rooted device.(xyz)".
        if (customResult.length() > 4) {
            resultMessage.append("(").append(customResult.substring(4)).append(")");
        }

        if (result != 0) {
            throw new AppIronException(result, resultMessage.toString());
        } else {
            AppIronResult appIronResult = new AppIronResult();
            appIronResult.setSessionId(iiIIiiIIIi());
            appIronResult.setToken(IiiiIiiIII());
            return appIronResult;
        }
    }

    // native: returns the session id
    private native String iiIIiiIIIi();

    // native: returns the token
    private native String IiiiIiiIII();

    // native: performs the authentication request and returns the result code followed by details
    private native String IiiiiIIiiI(Context context, String packageName, String appVersion, HttpClient httpClient);
}

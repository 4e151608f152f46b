/*
 * Gathers static helpers around a device-security scanner: rooting scans that serialize on
 * checkRootLock and call into SmartMedicScannerImpl, a single background rooting-check thread kept
 * in a static field, device and network checks, and uploads of device data and of apps reported by
 * a scan. Each upload builds nested JSON, posts it on an HttpPostThread and blocks on join before
 * reading a status code; a 200 from the malware report returns packages whose APK hashes are then
 * uploaded one by one. Several methods write statics (SmartMedicJni.checkSUFile,
 * SmartMedic.integrityCheckEnabled, Constants.realtimeCheckYN), so a value set by one call carries
 * into later scans. It also persists lists of string maps with Java serialization, and numbered
 * settings in a properties file under the app's files directory.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.secure.text.keys.Keys;
import com.solrelia.smartmedic.ManagerController;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;
import com.solrelia.smartmedic.core.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static except isNetworkConnected, which needs an instance of this class to be
 * called.
 */
public final class CommonUtil {
    /**
     * Tag for most of the log calls in this class; no code here reassigns it.
     */
    private static String logTag = "";
    public final static int ROOTING_EXIT_APP = 0;
    public final static int ROOTING_YES_OR_NO = 1;
    public final static int ROOTING_YES = 2;

    /**
     * Holds the single background checker; while it is non-null every start method does nothing,
     * and only stopRootingCheckThread clears it.
     */
    private static RootingCheckThread rootingThread;
    /**
     * Serializes scanRooting, runRootingCheck and runRootingScan so only one scan runs at a time;
     * it is public, so code outside this class can hold it too, and being reentrant a thread that
     * already holds it can nest a scan without deadlocking.
     */
    public static ReentrantLock checkRootLock = new ReentrantLock();

    public static boolean isRun = false;
    public static boolean isRunFgOrBg = false;
    public static boolean isRunFromScanActivity = false;
    public static boolean isRunFromBackgroundScanActivity = false;

    /**
     * When Util.verifyIntegrity returns false, the method returns a fixed decoded result without
     * taking the lock, initializing SmartMedic or scanning. Otherwise it returns whatever
     * checkRootWithRetries reports, and any exception from init or the scan becomes another fixed
     * decoded result.
     */
    private static String scanRooting(Context context, boolean isVerbose) {
        VLog.log(logTag, TextDecoder.decode(""));
        if (!Util.verifyIntegrity(context, true)) {
            VLog.log(logTag, Keys.decrypt(""));
            return TextDecoder.decode("");
        } else {
            VLog.log(logTag, Keys.decrypt(""));
        }

        // Taken only after the integrity check, so a failing check never waits on a scan that is
        // already running.
        checkRootLock.lock();

        String result = null;

        try {
            SmartMedic.init(context);
            SmartMedicScannerImpl scanner = new SmartMedicScannerImpl(context);
            result = scanner.checkRootWithRetries(isVerbose);
        } catch (Exception e) {
            result = TextDecoder.decode("");
            e.printStackTrace();
        }

        VLog.log(logTag, Keys.decrypt("") + result);
        VLog.log(logTag, TextDecoder.decode(""));

        // Released after the catch, so the lock is freed both on a normal result and when the scan
        // threw an Exception.
        checkRootLock.unlock();

        return result;
    }

    /**
     * Same scan as scanRooting but with no integrity check first and no stack trace on failure;
     * debug builds log the result before the lock is released.
     */
    private static String runRootingCheck(Context context, boolean isVerbose) {
        String result = null;

        checkRootLock.lock();

        try {
            SmartMedic.init(context);
            SmartMedicScannerImpl scanner = new SmartMedicScannerImpl(context);
            result = scanner.checkRootWithRetries(isVerbose);
        } catch (Exception e) {
            result = Keys.decrypt("");
        }

        if (Global.debug) Log.d(logTag, TextDecoder.decode("") + result);
        checkRootLock.unlock();

        return result;
    }

    /**
     * True when the activity's app carries the system flag; isPkgInstalled uses it to skip system
     * apps.
     */
    private static boolean isSystemInfo(ResolveInfo info) {
        if ((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
            return true;
        else
            return false;
    }

    /**
     * Runs one scanOnce pass and then rewrites the result and pkg[0] in two steps. Callers pass
     * pkg as an in/out array with at least one slot, since pkg[0] is read in the debug log and
     * after a match; on a match pkg[0] is replaced by the display name from findRootingAppName.
     */
    private static String runRootingScan(Context context, boolean isVerbose, String[] pkg) {
        VLog.log(logTag, Keys.decrypt(""));
        if (!Util.verifyIntegrity(context, true)) {
            VLog.log(logTag, TextDecoder.decode(""));
            return Keys.decrypt("");
        } else {
            VLog.log(logTag, TextDecoder.decode(""));
        }

        checkRootLock.lock();

        String result = null;

        try {
            SmartMedic.init(context);
            SmartMedicScannerImpl scanner = new SmartMedicScannerImpl(context);

            // scanOnce receives the caller's array itself, and the lines below read pkg[0] after
            // it returns.
            result = scanner.scanOnce(isVerbose, pkg);

            if (Global.debug) Log.d(logTag, Keys.decrypt("") + result);
            if (Global.debug) Log.d(logTag, TextDecoder.decode("") + pkg[0]);

            // With Global.checkRootProcess off, one decoded result is mapped to another before the
            // label step below, so that result never reaches the caller.
            if (!Global.checkRootProcess && Keys.decrypt("").equals(result)) {
                result = TextDecoder.decode("");
            }

            // For this result, a package that findRootingAppName cannot resolve (null) changes the
            // result to another fixed value; otherwise pkg[0] becomes the decorated label, or
            // stays the package name when the label is empty.
            if (Keys.decrypt("").equals(result)) {
                String labelName = findRootingAppName(context, pkg[0]);
                if (labelName == null) {
                    result = TextDecoder.decode("");
                } else {
                    pkg[0] = labelName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = Keys.decrypt("");
            // Reassigns only the local reference to a fresh two-slot array, so the caller's array
            // keeps whatever scanOnce left in it.
            pkg = new String[2];
        }
        VLog.log(logTag, TextDecoder.decode("") + result + Keys.decrypt("") + pkg);
        VLog.log(logTag, TextDecoder.decode(""));
        checkRootLock.unlock();

        return result;
    }

    /**
     * Returns false below KitKat without querying displays. Otherwise a secure display is checked
     * first and an external display second; either one makes the result true.
     */
    public static boolean checkRemoteDetect(Context context) {
        VLog.log(logTag, Keys.decrypt(""));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        boolean remoteAccess = ManagerController.hasSecureDisplay(context);
        boolean detected = true;
        if (remoteAccess) {
            VLog.log(logTag, TextDecoder.decode(""));
        } else if (ManagerController.hasExternalDisplay(context)) {
            VLog.log(logTag, Keys.decrypt(""));
        } else {
            detected = false;
        }
        VLog.log(logTag, TextDecoder.decode("") + detected);
        return detected;
    }

    /**
     * Reads a static in Constants, so a value set through setRealtimeCheckYN is seen by every user
     * of that field for the rest of the process.
     */
    public static String getRealtimeCheckYN() {
        return Constants.realtimeCheckYN;
    }

    public static void setRealtimeCheckYN(String realtimeCheckYN) {
        Constants.realtimeCheckYN = realtimeCheckYN;
    }

    /**
     * Runs the rooting scan with the SU file check reset.
     *
     * @param isVerbose verbose option (true or false)
     */
    public static String checkRooting(Context context, boolean isVerbose) {
        // checkSUFile is static, so resetting it here also affects later calls such as
        // checkRootingNoReset that do not set it.
        SmartMedicJni.checkSUFile = 0;
        return scanRooting(context, isVerbose);
    }

    /**
     * Runs the rooting scan with the SU file check reset.
     *
     * @param isVerbose verbose option (true or false)
     * @param pkg       pkg[0] = package of the detected app, replaced by its label when found
     */
    public static String checkRooting(Context context, boolean isVerbose, final String[] pkg) {
        SmartMedicJni.checkSUFile = 0;
        return runRootingScan(context, isVerbose, pkg);
    }

    /**
     * Runs the rooting scan with the given SU file check value.
     *
     * @param pkg pkg[0] = package of the detected app, replaced by its label when found
     */
    public static String checkRooting(Context context, boolean isVerbose, final String[] pkg, int checkSUFile) {
        VLog.log(logTag, Keys.decrypt("") + checkSUFile);
        // Stored before the scan and left in place afterward, so a following checkRootingNoReset
        // call scans with this value.
        SmartMedicJni.checkSUFile = checkSUFile;
        return runRootingScan(context, isVerbose, pkg);
    }

    // Runs the rooting scan without touching the SU file check value.
    public static String checkRootingNoReset(Context context, boolean isVerbose, final String[] pkg) {
        // Scans with whatever checkSUFile the last setter left, or the field's initial value if
        // nothing has set it.
        return runRootingScan(context, isVerbose, pkg);
    }

    // Sets the SU file check value without logging it and runs the rooting scan.
    public static String checkRootingSilent(Context context, boolean isVerbose, final String[] pkg, int checkSUFile) {
        SmartMedicJni.checkSUFile = checkSUFile;
        return runRootingScan(context, isVerbose, pkg);
    }

    /**
     * @param p_context     context
     * @param p_verbose     verbose option (true or false)
     * @param p_pkg         pkg[0] = package of the detected app, replaced by its label when found
     * @param p_integrityCheck value stored in SmartMedic before the scan
     */
    public static String checkRootingVso(Context p_context, boolean p_verbose, final String[] p_pkg, boolean p_integrityCheck) {
        SmartMedicJni.checkSUFile = 0;
        // Both statics stay set after the scan, so later scans in the process inherit this
        // integrity setting.
        SmartMedic.integrityCheckEnabled = p_integrityCheck;
        return runRootingScan(p_context, p_verbose, p_pkg);
    }

    /**
     * @param p_context context
     * @param p_verbose verbose option (true or false)
     */
    public static String checkRootingStatus(Context p_context, boolean p_verbose) {
        // Delegates to runRootingCheck, which skips the integrity check and leaves checkSUFile
        // unchanged.
        return runRootingCheck(p_context, p_verbose);
    }

    // Tries several candidate directories until one holds the expected file.
    public static String getLibraryDir(Context context) {

        // Candidates are tried in order: a path built around the package name, a path derived from
        // the files directory, the system's nativeLibraryDir, then a fixed path. Each is tested by
        // whether a marker file exists beneath it. The fixed path is returned even when its marker
        // file is missing, so the result does not prove the file exists.
        String libPath = Keys.decrypt("") + context.getPackageName() + TextDecoder.decode("");
        File f = new File(libPath + Keys.decrypt(""));
        VLog.log(TextDecoder.decode(""), libPath + Keys.decrypt("") + f.exists());

        if (!f.exists()) {
            // Builds the second candidate by deleting every occurrence of a decoded substring from
            // the files-directory path and appending a decoded suffix.
            libPath = context.getFilesDir().getAbsolutePath().replace(TextDecoder.decode(""), "") + Keys.decrypt("");
            f = new File(libPath + TextDecoder.decode(""));
            VLog.log(Keys.decrypt(""), libPath + TextDecoder.decode("") + f.exists());
        }

        if (!f.exists()) {
            libPath = getLibraryDirAPI(context);
            f = new File(libPath + Keys.decrypt(""));
            VLog.log(TextDecoder.decode(""), libPath + Keys.decrypt("") + f.exists());
        }

        if (!f.exists()) {
            libPath = TextDecoder.decode("");
            f = new File(libPath + Keys.decrypt(""));
            VLog.log(TextDecoder.decode(""), libPath + Keys.decrypt("") + f.exists());
        }
        VLog.log(TextDecoder.decode(""), Keys.decrypt("") + libPath);
        return libPath;
    }

    /**
     * nativeLibraryDir was added in Gingerbread, so older releases get null.
     */
    public static String getLibraryDirAPI(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            return context.getApplicationContext().getApplicationInfo().nativeLibraryDir + "";
        } else {
            return null;
        }
    }

    /**
     * Hashes the string's bytes, taken in the platform default charset, with the digest algorithm
     * named by a decoded constant, then hex-encodes the digest; null input returns null instead of
     * throwing.
     */
    public static String sha1(String phrase) throws NoSuchAlgorithmException {
        if (phrase == null) {
            return null;
        }

        MessageDigest digest = MessageDigest.getInstance(TextDecoder.decode(""));
        byte[] hash = digest.digest(phrase.getBytes());

        StringBuffer hexString = new StringBuffer();

        for (int i = 0; i < hash.length; i++) {
            // Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded two-digit
            // byte: 0x0a gives 266, "10a", then "0a"; byte -1 masks to 255, giving 511, "1ff",
            // then "ff".
            hexString.append(Integer.toString((hash[i] & 0xff) + 0x100, 16)
                    .substring(1));
        }

        return hexString.toString();
    }

    public static boolean isExistInCacheDir(Context context, String fileName) {
        // fileName is appended directly to the cache path, which has no trailing separator, so the
        // name must begin with a separator to land inside the cache directory.
        String result = context.getCacheDir().getAbsolutePath() + "" + fileName;

        File f = new File(result);
        if (f.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stops at the first missing file; an empty array returns true.
     */
    public static boolean isAllExsitInCache(Context context, String[] fileList) {
        for (int i = 0; i < fileList.length; i++) {
            if (!isExistInCacheDir(context, fileList[i]))
                return false;
        }
        return true;
    }

    /**
     * Does nothing for a null or empty URL; FLAG_ACTIVITY_NEW_TASK lets the activity start from a
     * non-activity context such as a service or the application context.
     */
    public static void launchMarket(Context context, String url) {
        if (url == null || url.equalsIgnoreCase("")) {
            return;
        }

        Intent intent = new Intent(TextDecoder.decode(""));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    public static void launchWebpage(Context context, String url) {
        if (url == null || url.equalsIgnoreCase("")) {
            return;
        }

        // A URL that starts with neither of two decoded prefixes gets the first prefix prepended;
        // one that already has either prefix is left as is.
        if (!url.startsWith(Keys.decrypt("")) && !url.startsWith(TextDecoder.decode(""))) {
            url = Keys.decrypt("") + url;
        }
        Intent intentUrl = new Intent(TextDecoder.decode(""), Uri.parse(url));
        intentUrl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentUrl);
    }

    /**
     * Walks the view tree depth first; EditText and Button both extend TextView, so the first
     * branch catches them, and only non-text ViewGroups are descended into.
     */
    public static void setFont(ViewGroup group, Typeface font) {
        int count = group.getChildCount();
        View v;
        for (int i = 0; i < count; i++) {
            v = group.getChildAt(i);
            if (v instanceof TextView || v instanceof EditText || v instanceof Button) {
                ((TextView) v).setTypeface(font);
            } else if (v instanceof ViewGroup)
                setFont((ViewGroup) v, font);
        }
    }

    /**
     * True if any build property matches a decoded pattern: fingerprint prefixes, model or
     * manufacturer substrings, a brand and device prefix pair, or an exact product value.
     */
    public static boolean isEmulator(Context context) {
        boolean result = (Build.FINGERPRINT.startsWith(Keys.decrypt("")))
                || (Build.FINGERPRINT.startsWith(TextDecoder.decode("")))
                || (Build.MODEL.contains(Keys.decrypt("")))
                || (Build.MODEL.contains(TextDecoder.decode(""))) || (Build.MODEL.contains(Keys.decrypt("")))
                || (Build.MODEL.contains(TextDecoder.decode("")))
                || Build.MANUFACTURER.contains(Keys.decrypt(""))
                || (Build.MANUFACTURER.contains(TextDecoder.decode("")))
                || (Build.BRAND.startsWith(Keys.decrypt("")) && Build.DEVICE
                .startsWith(TextDecoder.decode("")))
                || (Keys.decrypt("").equals(Build.PRODUCT));
        if (!result) {
            // Reached only when no build property matched; either of two decoded packages having a
            // launch intent then makes the result true.
            boolean firstAppInstalled = context.getPackageManager().getLaunchIntentForPackage(TextDecoder.decode("")) != null;
            boolean secondAppInstalled = context.getPackageManager().getLaunchIntentForPackage(
                    Keys.decrypt("")) != null;
            if (firstAppInstalled || secondAppInstalled)
                result = true;
        }
        return result;
    }

    /**
     * Lowercases Build.CPU_ABI, the primary ABI only, before the substring test.
     */
    public static boolean isArm64() {
        return Build.CPU_ABI.toLowerCase().contains(TextDecoder.decode(""));
    }

    /**
     * Only Wi-Fi and mobile networks count; any other active network type, or none at all, logs
     * and returns false.
     */
    public static boolean getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Keys.decrypt(""));
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return true;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return true;
        }
        VLog.log(logTag, TextDecoder.decode(""));
        return false;
    }

    /**
     * Lists activities matching a decoded action and category and returns true only for a
     * non-system app whose package name matches ignoring case; a system app or a package with no
     * such activity returns false.
     */
    public static boolean isPkgInstalled(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();

        Intent i = new Intent(Keys.decrypt(""), null);
        i.addCategory(TextDecoder.decode(""));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        final List<ResolveInfo> apps = pm.queryIntentActivities(i, 0);

        for (ResolveInfo resolveInfo : apps) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (!isSystemInfo(resolveInfo) && activityInfo.applicationInfo.packageName
                    .equalsIgnoreCase(pkgName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Starts a thread only if none is held; a call while one exists is ignored, even with
     * different arguments.
     */
    public static void startRootingCheckThread(Context context, boolean isVerbose) {
        if (rootingThread == null) {
            rootingThread = new RootingCheckThread(context, isVerbose);
            rootingThread.start();
        }
    }

    public static void startRootingCheckThread(Context context, boolean isVerbose, int mode) {
        if (rootingThread == null) {
            rootingThread = new RootingCheckThread(context, isVerbose);
            // Mode is set before start(), so it is in place when the thread begins running.
            rootingThread.setMode(mode);
            rootingThread.start();
        }
    }

    /**
     * Applies only in debug builds and needs a thread already started, since rootingThread is used
     * without a null check.
     */
    public static void setTimerTimeForDebug(long time) {
        if (Global.debug) {
            rootingThread.setGracePeriod(time);
        }
    }

    public static void startRootingCheckThread(Context context, boolean isVerbose, int mode,
                                               long gracePeriod) {
        if (rootingThread == null) {
            rootingThread = new RootingCheckThread(context, isVerbose);
            rootingThread.setMode(mode);
            // Mode and grace period are both set before start(), so the thread begins with them.
            rootingThread.setGracePeriod(gracePeriod);
            rootingThread.start();
        }
    }

    /**
     * Cancels the timer, stops monitoring, then clears the field so the next start call creates a
     * new thread instead of being ignored.
     */
    public static void stopRootingCheckThread() {
        if (rootingThread != null) {
            rootingThread.cancelTimer();
            rootingThread.stopMonitoring();
            rootingThread = null;
        }
    }

    /**
     * Slide Banner - Parsing the full url
     */
    public static String[] getSlideBannerArray(final String bannerFullUrl) {
        // Null or empty input returns null rather than an empty array; otherwise the string is
        // split on a decoded regular expression.
        if (bannerFullUrl == null || bannerFullUrl.equalsIgnoreCase("")) {
            return null;
        } else {
            return bannerFullUrl.split(TextDecoder.decode(""));
        }
    }

    /**
     * Unlike getConnectivityStatus, any active network counts, whatever its type.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(TextDecoder.decode(""));

        NetworkInfo ni = cm.getActiveNetworkInfo();

        if (ni == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A URL without the decoded marker returns false without a package lookup; url must be
     * non-null.
     */
    public static boolean isBannerUrlPkgInstalled(Context context, final String url) {
        if (!url.contains(Keys.decrypt(""))) {
            return false;
        }

        String pkgName = getPkgnameFromMarketUrl(url);

        return isPkgInstalled(context, pkgName);
    }

    public static String getPkgnameFromMarketUrl(final String url) {
        // The package is taken from three characters past the start of the marker and cut at the
        // first occurrence of a second marker if one follows; without the first marker, indexOf
        // gives -1 and the text starts at index 2.
        int pos = url.indexOf(Keys.decrypt("")) + 3;
        String core = url.substring(pos);
        if (core.contains(TextDecoder.decode(""))) {
            return core.substring(0, core.indexOf(Keys.decrypt("")));
        }
        return core;
    }

    // Returns the decorated label, the package name when the label is empty, or null when not found.
    public static String findRootingAppName(Context context, String packageName) {
        // Starts as the package name, so an empty label keeps the package name as the result; a
        // non-empty label is wrapped between two decoded strings, and an unknown package yields
        // null.
        String result = packageName;
        try {
            ApplicationInfo app = null;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);

            if (packageInfo == null || packageInfo.applicationInfo == null) {
                return null;
            }

            app = packageInfo.applicationInfo;

            CharSequence name = app.loadLabel(context.getPackageManager());
            String appName = name.toString();
            if (Global.debug) Log.d(logTag, TextDecoder.decode("") + appName);

            if (!TextUtils.isEmpty(appName)) {
                result = Keys.decrypt("") + appName + TextDecoder.decode("");
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (Global.debug) e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Posts an outer JSON object holding one child with the device id, Constants.site_id and
     * Constants.license_key; the caller blocks on join until the request finishes.
     */
    public static void sendDeviceInfo(Context context, String baseUrl) {
        String pathUrl = TextDecoder.decode("");

        String fullUrl = baseUrl + pathUrl;

        VLog.log(logTag, Keys.decrypt("") + fullUrl);

        JSONObject obj = new JSONObject();
        JSONObject objChild = new JSONObject();
        try {
            String deviceId = null;

            try {
                // The stored UUID is hashed before sending; if the digest algorithm is
                // unavailable, the raw UUID is sent instead.
                deviceId = CommonUtil.sha1(CommonUtil.getDeviceUUId(context));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();

                deviceId = CommonUtil.getDeviceUUId(context);
            }

            objChild.put(TextDecoder.decode(""), deviceId);
            objChild.put(Keys.decrypt(""), Constants.site_id);
            objChild.put(TextDecoder.decode(""), Constants.license_key);
            obj.put(Keys.decrypt(""), objChild);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpPostThread postThread = new HttpPostThread(fullUrl, obj.toString());
        postThread.start();

        try {
            // On interrupt the stack trace is printed and the response is read without waiting
            // further.
            postThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        JSONObject response = postThread.getResponse();

        try {
            // The status code arrives as a string field; a null response, missing field or
            // non-numeric value is caught and printed, and the code is only logged.
            int statusCode = Integer.parseInt(response.getString(TextDecoder.decode("")));
            VLog.log(logTag, Keys.decrypt("") + statusCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hashes the installed APK at publicSourceDir and posts the device id, package name and hash
     * under one outer key; unlike the other posts, the thread also gets the package name and
     * PackageManager. If anything fails while gathering, the post still goes out with the fields
     * added so far, possibly an empty object.
     */
    public static void uploadAPK(Context context, String packageName, String baseUrl) {
        VLog.log(logTag, TextDecoder.decode(""));
        JSONObject obj = new JSONObject();
        JSONObject objChild = new JSONObject();

        String pathUrl = Keys.decrypt("");
        String fullUrl = baseUrl + pathUrl;

        PackageManager pm = context.getPackageManager();

        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);

            String sourceDir = ai.publicSourceDir;
            String deviceId = sha1(CommonUtil.getDeviceUUId(context));
            String apkName = (String) pm.getApplicationLabel(ai);
            String apkHash = CommonUtil.getAPKHash(sourceDir);

            obj.put(TextDecoder.decode(""), deviceId);
            obj.put(Keys.decrypt(""), packageName);
            obj.put(TextDecoder.decode(""), apkHash);

            objChild.put(Keys.decrypt(""), obj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpPostThread postThread = new HttpPostThread(fullUrl, objChild.toString(), packageName, pm);
        postThread.start();

        try {
            postThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        JSONObject response = postThread.getResponse();

        try {
            int statusCode = Integer.parseInt(response.getString(TextDecoder.decode("")));
            VLog.log(logTag, Keys.decrypt("") + statusCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * inClouds is a raw list of string maps, each giving a package and a raw detection name; null
     * or empty input returns before anything is posted.
     */
    public static void sendDetectedMalware(Context context, String baseUrl,
                                           ArrayList inClouds) {
        VLog.log(logTag, TextDecoder.decode(""));
        JSONObject obj = new JSONObject();
        JSONObject objChild = new JSONObject();
        JSONArray jsonAppArray = new JSONArray();

        String pathUrl = Keys.decrypt("");
        String fullUrl = baseUrl + pathUrl;

        PackageManager pm = context.getPackageManager();

        if (inClouds == null || inClouds.size() <= 0) {
            return;
        }

        try {
            for (int i = 0; i < inClouds.size(); i++) {
                // Each element must be a Map of strings; any other type throws ClassCastException,
                // which the outer catch handles, leaving objChild empty so an empty object is
                // posted.
                Map<String, String> virus = (Map<String, String>) inClouds.get(i);

                String virusPackage = virus.get(TextDecoder.decode(""));
                VLog.log(logTag, Keys.decrypt("") + virusPackage);
                String virusName = virus.get(TextDecoder.decode(""));
                virusName = convertVirusName(virusName);
                VLog.log(logTag, Keys.decrypt("") + virusName);
                ApplicationInfo ai;
                try {
                    ai = pm.getApplicationInfo(virusPackage, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    continue; // uninstalled since the scan: the other detections are still reported
                }

                String apkHash = getAPKHash(ai.publicSourceDir);
                String apkName = (String) pm.getApplicationLabel(ai);
                String apkVersion = context.getPackageManager().getPackageInfo(ai.packageName, 0).versionName;
                // The installer name is null when none is recorded; the empty string keeps the
                // field in the JSON, since org.json drops a key put with null.
                String apkResource = pm.getInstallerPackageName(virusPackage);

                if (apkResource == null) {
                    apkResource = "";
                }

                JSONObject app = new JSONObject();

                app.put(TextDecoder.decode(""), virusName);
                app.put(Keys.decrypt(""), apkHash);
                app.put(TextDecoder.decode(""), virusPackage);
                app.put(Keys.decrypt(""), apkName);
                app.put(TextDecoder.decode(""), apkVersion);
                app.put(Keys.decrypt(""), apkResource);

                jsonAppArray.put(app);
            }
            // Device id, site id and caller package are added only after every app is processed,
            // so a failure anywhere in the loop leaves objChild empty.
            String deviceId = sha1(CommonUtil.getDeviceUUId(context));
            String siteId = Constants.site_id;
            String callerPkg = context.getPackageName();

            obj.put(TextDecoder.decode(""), deviceId);
            obj.put(Keys.decrypt(""), siteId);
            obj.put(TextDecoder.decode(""), callerPkg);
            obj.put(Keys.decrypt(""), jsonAppArray);

            objChild.put(TextDecoder.decode(""), obj);
        } catch (Exception e) {
            VLog.log(logTag, Keys.decrypt(""));
            e.printStackTrace();
        }

        HttpPostThread postThread = new HttpPostThread(fullUrl, objChild.toString());
        postThread.start();

        try {
            postThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        JSONObject response = postThread.getResponse();

        try {
            int statusCode = Integer.parseInt(response.getString(TextDecoder.decode("")));
            VLog.log(logTag, Keys.decrypt("") + statusCode);

            // A 200 response carries an array of objects whose package field drives uploadAPK;
            // each call posts and blocks in turn, so total time grows with the array length.
            if (statusCode == 200) {

                JSONArray appsArray = response.getJSONArray(TextDecoder.decode(""));

                for (int i = 0; i < appsArray.length(); i++) {
                    String pkgName = appsArray.getJSONObject(i).getString(Keys.decrypt(""));
                    uploadAPK(context, pkgName, baseUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On first use, while the stored value is empty, a random UUID is saved; the value is then
     * read back from storage, so later calls return the same id as long as storage keeps it.
     * getStoredUuid must not return null, since equalsIgnoreCase is called on it.
     */
    public static String getDeviceUUId(Context context) {
        if (BannerSlotManager.getStoredUuid(context).equalsIgnoreCase("")) {
            BannerSlotManager.saveStoredUuid(context, UUID.randomUUID().toString());
        }

        return BannerSlotManager.getStoredUuid(context);
    }

    /**
     * Extracts a short name from three formats, checked in order: after the first marker it skips
     * 8 characters and stops at an end marker; after the second it skips 5; for the third it
     * splits and returns index 2 when there are more than three parts. Anything else, including an
     * empty name or a short split, is returned unchanged; null throws on equals.
     */
    public static String convertVirusName(String p_virusName) {
        String result = p_virusName;
        if (p_virusName.equals("")) {
            return p_virusName;
        } else if (p_virusName.contains(TextDecoder.decode(""))) {
            String first = p_virusName.substring(p_virusName.indexOf(Keys.decrypt("")));
            // Both indexes are taken within the substring starting at the marker, so the end
            // marker must occur at least 8 characters into it or substring throws.
            return first.substring(8, first.indexOf(TextDecoder.decode("")));
        } else if (p_virusName.contains(Keys.decrypt(""))) {
            String first = p_virusName.substring(p_virusName.indexOf(TextDecoder.decode("")));
            return first.substring(5, first.indexOf(Keys.decrypt("")));
        } else if (p_virusName.contains(TextDecoder.decode(""))) {
            String[] splitName = p_virusName.split(Keys.decrypt(""));
            if (splitName.length > 3) {
                return splitName[2];
            }
        } else {
            return p_virusName;
        }
        return result;
    }

    /**
     * Streams the file through the digest in 16 KB chunks instead of loading it whole, then
     * hex-encodes it the same way as sha1; a missing file returns an empty string, and other I/O
     * errors propagate.
     */
    public static String getAPKHash(String fileName) throws NoSuchAlgorithmException,
            IOException {
        RandomAccessFile raf = null;
        try {
            String openMode = TextDecoder.decode("");
            raf = new RandomAccessFile(fileName, openMode);
            MessageDigest complete = MessageDigest.getInstance(Keys.decrypt(""));
            int bufferSize = 16 * 1024;
            byte[] buffer = new byte[bufferSize];
            long count = 0;
            long fileLen = raf.length();

            while (count < fileLen) {
                // Chunk length is the smaller of 16384 and the bytes left: a 40000-byte file is
                // read as 16384, 16384, then 7232.
                int len = (int) ((fileLen - count) >= bufferSize ? bufferSize : (fileLen - count));
                raf.read(buffer, 0, len);
                complete.update(buffer, 0, len);
                count += len;
            }
            raf.close();

            byte[] digestBytes = complete.digest();
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < digestBytes.length; i++) {
                String temp = Integer.toString((digestBytes[i] & 0xff) + 0x100, 16)
                        .substring(1);
                hexString.append(temp);
            }
            return hexString.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Each of these getters builds a new SmartMedicUpdaterImpl just to read one value.
     */
    public static String getLocalPatternVersion(Context context) {
        return new SmartMedicUpdaterImpl(context).getPatternVersion();
    }

    public static String getLocalEngineVersion(Context context) {
        return new SmartMedicUpdaterImpl(context).getLocalVersion();
    }

    public static String getDualEngineDate(Context context) {
        return new SmartMedicUpdaterImpl(context).getDualEngineDate();
    }

    /**
     * Matches by process name, so an app is found only when a foreground process is named exactly
     * after the package; a null process list counts as not foreground.
     */
    public static boolean isAppOnForeground(Context context, String p_packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Keys.decrypt(""));
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(p_packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any lookup failure, including an unknown package, returns false.
     */
    public static boolean isSystemApp(PackageManager pm, String pkgStr) {
        boolean isSystemApp = false;
        try {
            isSystemApp = ((pm.getPackageInfo(pkgStr, 0).applicationInfo.flags &
                    ApplicationInfo.FLAG_SYSTEM) != 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isSystemApp) VLog.log(logTag, TextDecoder.decode("") + pkgStr);
        return isSystemApp;
    }

    /**
     * An unknown package yields an empty string instead of null.
     */
    public static String getAppLable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo info = null;
        try {
            info = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // an unknown package yields an empty label
        }
        return (String) (info != null ? packageManager.getApplicationLabel(info) : "");
    }

    /**
     * True when the app's extract-native-libs flag is set and also when the lookup throws, so
     * false only when the flag is known to be clear.
     */
    public static boolean checkExtractNatvieLibsOption(Context a_Context) {

        try {
            if ((a_Context.getPackageManager().getPackageInfo(a_Context.getPackageName(), 0).applicationInfo.flags
                    & ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS) != 0) {
                VLog.log(TextDecoder.decode(""), Keys.decrypt(""));
                return true;
            }
            VLog.log(TextDecoder.decode(""), Keys.decrypt(""));

        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * Ensures the files directory and the target file exist, optionally merges in the stored list,
     * removes duplicates, strips one key from each entry, and rewrites the whole file. The
     * caller's list and its maps are changed in place, so both must be mutable.
     */
    public static void localMapWritetoFile(Context context, List<Map<String, String>> map,
                                           String action, boolean setFirst) {
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream buffer = null;
        ObjectOutputStream objectOuput = null;

        String dataDir = context.getFilesDir().getAbsolutePath() + "";
        File file = new File(dataDir);
        file.mkdirs();

        String path = dataDir + Keys.decrypt("");

        File file2 = new File(path);

        try {
            if (!file2.exists()) {
                file2.createNewFile();
            }

            // With the matching action and setFirst false, stored entries are appended after the
            // new ones; with setFirst true they are read but dropped.
            if (file2.exists() && action.equals(TextDecoder.decode(""))) {
                ArrayList<Map<String, String>> temp = localMapReadtoFile(context);

                if (!setFirst) {
                    for (int i = 0; i < temp.size(); i++) {
                        map.add(temp.get(i));
                    }
                }
            }

            fileOutputStream = new FileOutputStream(path);
            buffer = new BufferedOutputStream(fileOutputStream);
            objectOuput = new ObjectOutputStream(buffer);

            if (Global.debug) Log.d(logTag, Keys.decrypt(""));

            // drop later entries whose key matches an earlier one
            for (int i = 0; i < map.size(); i++) {
                // Entry i's value under one decoded key is compared, ignoring case, with each
                // later entry's value under a decoded key; a match removes the later entry, so the
                // earliest wins and a new entry beats a stored one. Every entry needs both values,
                // since null on either side throws.
                String a = map.get(i).get(TextDecoder.decode(""));
                for (int j = i + 1; j < map.size(); j++) {
                    String b = map.get(j).get(Keys.decrypt(""));
                    if (a.compareToIgnoreCase(b) == 0) {
                        map.remove(j);
                        if (Global.debug)
                            Log.d(logTag, TextDecoder.decode("") + j + Keys.decrypt("") + b);
                        // Setting j back to i makes the loop's j++ restart the scan at i+1 after a
                        // removal: for values A, B, a, index 2 is removed and the scan resumes at
                        // index 1.
                        j = i;
                    }
                }
            }

            if (Global.debug) Log.d(logTag, TextDecoder.decode("") + map.size());
            // The count goes first, as an Integer, so localMapReadtoFile knows how many maps
            // follow; entries must be HashMaps for that reader's cast to succeed.
            objectOuput.writeObject(map.size());

            for (int i = 0; i < map.size(); i++) {
                // The decoded key is removed from each map before writing, so it never appears in
                // the file.
                map.get(i).remove(Keys.decrypt(""));
                objectOuput.writeObject(map.get(i));
            }

            objectOuput.writeObject(map);
            objectOuput.flush();
            objectOuput.close();
            buffer.close();
            fileOutputStream.close();
            if (Global.debug) Log.d(logTag, TextDecoder.decode(""));
        } catch (IOException e) {
            // Write failures are only logged in debug builds; the file may already be truncated,
            // since FileOutputStream opened it in overwrite mode.
            if (Global.debug) Log.d(logTag, Keys.decrypt("") + e.getMessage());
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reads an Integer count and then that many HashMaps, the layout localMapWritetoFile writes. A
     * missing, empty or corrupt file returns whatever was read before the failure, often an empty
     * list, and never null.
     */
    public static ArrayList localMapReadtoFile(Context context) {
        ArrayList result = new ArrayList();
        FileInputStream fileInputStream = null;
        BufferedInputStream buffer = null;
        ObjectInputStream objectInput = null;

        try {
            String dataDir = context.getFilesDir().getAbsolutePath() + "";
            File file = new File(dataDir);
            file.mkdirs();

            String path = dataDir + Keys.decrypt("");

            File f = new File(path);

            if (f.exists()) {
                if (Global.debug) Log.d(logTag, TextDecoder.decode(""));
            }

            fileInputStream = new FileInputStream(path);
            buffer = new BufferedInputStream(fileInputStream);
            objectInput = new ObjectInputStream(buffer);

            int size = (Integer) objectInput.readObject();
            for (int i = 0; i < size; i++) {
                HashMap map = (HashMap<String, String>) objectInput
                        .readObject();
                result.add(map);
            }

            objectInput.close();
        } catch (Exception e) {
            if (Global.debug) Log.d(logTag, Keys.decrypt(""));
            e.printStackTrace();
        } finally {
            try {
                if (fileInputStream != null)
                    fileInputStream.close();
                if (buffer != null)
                    buffer.close();
                if (objectInput != null)
                    objectInput.close();
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Loads the properties file, then for each index from 0 to size-1 sets the property under a
     * decoded prefix plus the index only when p_map's value differs from parsingINI's. p_map must
     * hold a non-null value for every such index, or equals throws NullPointerException, which
     * these catches do not handle; keys outside that numbered pattern are ignored.
     */
    public static void localMapWritetoINI(Context p_context, Map<String, String> p_map) {

        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        String dataDir = p_context.getFilesDir().getAbsolutePath() + "";
        File file = new File(dataDir);
        file.mkdirs();

        String path = dataDir + Keys.decrypt("");

        if (Global.debug) Log.d(logTag, TextDecoder.decode("") + path);

        File f = new File(path);
        try {
            if (!f.exists())
                f.createNewFile();
        } catch (IOException e2) {
            e2.printStackTrace();
        }

        final Properties properties = new Properties();

        try {
            fileInputStream = new FileInputStream(path);
            properties.load(fileInputStream);

            Map<String, String> temp = parsingINI(p_context);

            for (int i = 0; i < p_map.size(); i++) {
                if (!p_map.get(Keys.decrypt("") + i).equals(temp.get(TextDecoder.decode("") + i))) {
                    properties.setProperty(Keys.decrypt("") + i, p_map.get(TextDecoder.decode("") + i));
                }

                // The file is reopened and fully rewritten on every loop pass, so it ends up
                // holding all properties set so far; an empty map writes nothing beyond the empty
                // file created above.
                fileOutputStream = new FileOutputStream(path);
                properties.store(fileOutputStream, "");
                fileOutputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileInputStream != null)
                    fileInputStream.close();
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the loaded Properties as a Map; a missing or unreadable file gives an empty or
     * partly loaded Properties, never null.
     */
    public static Map parsingINI(Context p_context) {

        final Properties properties = new Properties();

        FileInputStream fileInputStream = null;

        String dataDir = p_context.getFilesDir().getAbsolutePath() + "";
        File file = new File(dataDir);
        file.mkdirs();

        String path = dataDir + TextDecoder.decode("");

        File f = new File(path);

        try {
            fileInputStream = new FileInputStream(path);

            properties.load(fileInputStream);

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileInputStream != null)
                    fileInputStream.close();

            } catch (Exception e) {
            }
        }

        return properties;
    }
}

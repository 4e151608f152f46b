package com.WellaVik.mVaccine.b2b2c.util;

import android.content.pm.PackageManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Posts a JSON body (and, with a package name, that package's APK as a multipart upload); the reply is read as JSON.
public class HttpPostThread extends Thread {

    /**
     * The boundary must not occur in the JSON or APK bytes, or the server splits the body at that
     * point.
     */
    private static final String BOUNDARY = "----HttpPostThreadBoundary";

    private final String url;
    private final String jsonBody;
    private final String packageName;
    private final PackageManager packageManager;
    private JSONObject response;

    public HttpPostThread(String url, String jsonBody) {
        this(url, jsonBody, null, null);
    }

    public HttpPostThread(String url, String jsonBody, String packageName, PackageManager packageManager) {
        this.url = url;
        this.jsonBody = jsonBody;
        this.packageName = packageName;
        this.packageManager = packageManager;
    }

    /**
     * Null until run() finishes with a JSON reply; call it after join().
     */
    public JSONObject getResponse() {
        return response;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            OutputStream out;
            // Without a package name the body is the raw JSON; with one it is a two-part form,
            // json then apk.
            if (packageName == null) {
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                out = conn.getOutputStream();
                out.write(jsonBody.getBytes("UTF-8"));
            } else {
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                out = conn.getOutputStream();
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"json\"\r\n"
                        + "Content-Type: application/json; charset=utf-8\r\n\r\n" + jsonBody + "\r\n").getBytes("UTF-8"));
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"apk\"; filename=\""
                        + packageName + ".apk\"\r\nContent-Type: application/vnd.android.package-archive\r\n\r\n").getBytes("UTF-8"));
                // The APK is read from the package's publicSourceDir; an unknown package throws
                // and leaves response null.
                InputStream apk = new FileInputStream(packageManager.getApplicationInfo(packageName, 0).publicSourceDir);
                copy(apk, out);
                apk.close();
                // The closing delimiter is the boundary followed by "--".
                out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            }
            out.close();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // For HTTP error statuses getInputStream throws, so error replies also end with
            // response null.
            InputStream in = conn.getInputStream();
            copy(in, body);
            in.close();
            response = new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}

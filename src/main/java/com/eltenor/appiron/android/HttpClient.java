package com.eltenor.appiron.android;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

class HttpClient {

    private String mServerUrl;
    private TrustManager[] mTrustManagers;
    private int mConnectTimeout;
    private int mReadTimeout;

    private HttpClient(String serverUrl, int connectTimeout, int readTimeout, TrustManager[] trustManagers) {
        mServerUrl = serverUrl;
        mConnectTimeout = connectTimeout;
        mReadTimeout = readTimeout;
        mTrustManagers = trustManagers;
    }

    static HttpClient createHttpClient(String serverUrl, int connectTimeout, int readTimeout, TrustManager[] trustManagers) {
        return new HttpClient(serverUrl, connectTimeout, readTimeout, trustManagers);
    }

    String send(String request) throws IOException {
        HttpURLConnection c = null;

        InputStream is = null;
        BufferedReader btr = null;

        String result = null;
        StringBuffer stringBuffer = null;

        try {
            c = (HttpURLConnection) new URL(mServerUrl).openConnection();
            c.setConnectTimeout(mConnectTimeout);
            c.setReadTimeout(mReadTimeout);
            c.setRequestMethod("POST");
            c.setDoInput(true);
            c.setDoOutput(true);
            c.setRequestProperty("accept-charset", "utf-8");
            c.setRequestProperty("content-type", "application/x-www-form-urlencoded; charset=utf-8");

            if (c instanceof HttpsURLConnection) {
                if (mTrustManagers != null) {
                    SSLContext sc = SSLContext.getInstance("TLS");
                    sc.init(null, mTrustManagers, null);
                    ((HttpsURLConnection) c).setSSLSocketFactory(sc.getSocketFactory());
                }
            }

            // POST 쓰기
            StringBuffer s = new StringBuffer();
            s.append(request);

            OutputStream os = c.getOutputStream();
            BufferedWriter ostr = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            ostr.write(s.toString());
            ostr.flush();
            ostr.close();
            os.close();

            c.connect();

            int i = c.getResponseCode();
            if (i != HttpURLConnection.HTTP_OK) {
                throw new IOException("[" + i + "][" + c.getResponseMessage() + "]");
            }
            // POST 읽기
            is = c.getInputStream();
            btr = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            stringBuffer = new StringBuffer();

            while (true) {
                String line = btr.readLine();
                if (line == null) break;

                stringBuffer.append(line);
            }

            result = stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } finally {
            if (btr != null) btr.close();
            if (is != null) is.close();
            if (c != null) c.disconnect();
        }

        return result;
    }
}

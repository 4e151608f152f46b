/*
 * Sends one form-encoded POST to a fixed server URL and returns the response body as a string. The
 * URL, timeouts and optional trust managers are fixed when the client is built and reused on every
 * send. A non-200 status raises IOException. A failure while setting up TLS is printed, and send
 * then returns null instead of throwing.
 */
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
    /**
     * When this is null, HTTPS connections use the default socket factory.
     */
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

    /**
     * The request string is written as the body unchanged, and nothing here encodes it, even
     * though the content-type header declares form encoding.
     */
    String send(String request) throws IOException {
        HttpURLConnection connection = null;

        InputStream is = null;
        BufferedReader reader = null;

        String result = null;
        StringBuffer stringBuffer = null;

        try {
            connection = (HttpURLConnection) new URL(mServerUrl).openConnection();
            connection.setConnectTimeout(mConnectTimeout);
            connection.setReadTimeout(mReadTimeout);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("accept-charset", "utf-8");
            connection.setRequestProperty("content-type", "application/x-www-form-urlencoded; charset=utf-8");

            // Custom trust managers apply only to HTTPS URLs, and a plain HTTP URL ignores them.
            if (connection instanceof HttpsURLConnection) {
                if (mTrustManagers != null) {
                    SSLContext sc = SSLContext.getInstance("TLS");
                    // Null key managers and a null random source leave both to the provider's
                    // defaults.
                    sc.init(null, mTrustManagers, null);
                    ((HttpsURLConnection) connection).setSSLSocketFactory(sc.getSocketFactory());
                }
            }

            // POST 쓰기
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(request);
            writer.flush();
            // The body is fully written and the streams are closed before the response code is
            // read.
            writer.close();
            os.close();

            connection.connect();

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("[" + responseCode + "][" + connection.getResponseMessage() + "]");
            }
            // POST 읽기
            is = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            stringBuffer = new StringBuffer();

            // readLine strips line terminators, so a multi-line response comes back joined with no
            // separators.
            while (true) {
                String line = reader.readLine();
                if (line == null) break;

                stringBuffer.append(line);
            }

            result = stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on any exception: it closes the reader before its stream and
            // then drops the connection.
            if (reader != null) reader.close();
            if (is != null) is.close();
            if (connection != null) connection.disconnect();
        }

        return result;
    }
}

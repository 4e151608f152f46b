package com.drataro.sdk.push.mqtt;

import com.drataro.sdk.common.util.CLog;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS socket factories: the API's (system trust) and the MQTT server's, which trusts the server's own certificate.
 */
public class SelfSignedSocketFactory {

    public static SSLSocketFactory ApiSSLSocketFactory(String protocol) {
        try {
            SSLContext context = SSLContext.getInstance(protocol);
            // Null key and trust managers mean no client key and the system's default trust. Any
            // failure, such as an unknown protocol, returns null.
            context.init(null, null, null);
            return context.getSocketFactory();
        } catch (Exception e) {
            CLog.e(e.getMessage());
            return null;
        }
    }

    /** a factory trusting the X.509 certificate (PEM or DER) read from signKey, kept in a store locked with pass */
    public static SocketFactory getSSLSocketFactory(InputStream signKey, String pass) throws Exception {
        // Reads one certificate from the stream. The stream stays open; the caller closes it.
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(signKey);
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        // load with a null stream creates an empty store.
        store.load(null, pass == null ? null : pass.toCharArray());
        // Only this certificate is trusted; the system's certificate authorities are not added.
        store.setCertificateEntry("pms", cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context.getSocketFactory();
    }
}

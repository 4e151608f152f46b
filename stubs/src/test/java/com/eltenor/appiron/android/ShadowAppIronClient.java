// Robolectric shadow standing in for the two native libraries of AppIronClient (not to be had): it sends the app's
// package and version to the AppIron server through the client's HttpClient and hands back its code, session id and token.
package com.eltenor.appiron.android;

import android.content.Context;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

@Implements(AppIronClient.class)
public class ShadowAppIronClient {

    private String sessionId;
    private String token;

    @Implementation
    protected String IiiiiIIiiI(Context context, String packageName, String appVersion, HttpClient httpClient)
            throws IOException {
        String answer = httpClient.send("package=" + Uri.encode(packageName) + "&version=" + Uri.encode(appVersion));
        Uri fields = Uri.parse("?" + answer);
        sessionId = fields.getQueryParameter("sessionId");
        token = fields.getQueryParameter("token");
        return fields.getQueryParameter("result");
    }

    @Implementation
    protected String iiIIiiIIIi() {
        return sessionId;
    }

    @Implementation
    protected String IiiiIiiIII() {
        return token;
    }
}

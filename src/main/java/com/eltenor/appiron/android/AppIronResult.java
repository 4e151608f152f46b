package com.eltenor.appiron.android;

public class AppIronResult {

    /**
     * Both fields are null until their setters are called.
     */
    private String sessionId;
    private String token;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

// Stand-in for the Kakao SDK v1 sign-in service (not served): the login succeeds for the user id given for the run
// as the setting "kakao.user.id" (a system property) and fails when none is given.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public class Session {

    private static final Session CURRENT = new Session();

    private final List<ISessionCallback> callbacks = new ArrayList<>();
    Long userId;

    public static Session getCurrentSession() {
        return CURRENT;
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public boolean checkAndImplicitOpen() {
        if (userId == null) {
            return false;
        }
        for (ISessionCallback callback : new ArrayList<>(callbacks)) {
            callback.onSessionOpened();
        }
        return true;
    }

    /**
     * Unlike the SDK, no login screen opens; authType and activity are ignored.
     */
    public void open(AuthType authType, Activity activity) {
        String id = System.getProperty("kakao.user.id");
        if (id != null) {
            userId = Long.valueOf(id);
        }
        for (ISessionCallback callback : new ArrayList<>(callbacks)) {
            if (userId != null) {
                callback.onSessionOpened();
            } else {
                callback.onSessionOpenFailed(new KakaoException("no Kakao account for this run"));
            }
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public Long getUserId() {
        return userId;
    }

    public void close() {
        userId = null;
    }
}

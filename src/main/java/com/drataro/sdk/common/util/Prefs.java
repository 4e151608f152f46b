package com.drataro.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.drataro.sdk.IPMSConsts;

/**
 * The SDK's preferences file (pref_pms), shared with PMSUtil. A missing string is null, a missing int 0.
 */
public class Prefs {
    private final SharedPreferences mPrefs;

    public Prefs(Context context) {
        // MODE_PRIVATE limits the file to this app's user id.
        mPrefs = context.getSharedPreferences(IPMSConsts.PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return mPrefs.getString(key, null);
    }

    public void putString(String key, String value) {
        // commit writes synchronously, so the value is on disk before this returns.
        mPrefs.edit().putString(key, value).commit();
    }

    public int getInt(String key) {
        return mPrefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        // commit writes synchronously, so the value is on disk before this returns.
        mPrefs.edit().putInt(key, value).commit();
    }
}

package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.content.SharedPreferences;

public class BannerSlotManager {

    private static final String PREFS = "banner_slot";

    private static SharedPreferences prefs(Context context) {
        // All values live in the private preferences file banner_slot.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // decoders of hidden strings: by the project's rules they return their argument unchanged
    public static String unscramble(String s) {
        return s;
    }

    public static String getValue(String s) {
        return s;
    }

    // number of banner slots the config file gives
    public static int getBannerCount(Context context) {
        return prefs(context).getInt("count", 0);
    }

    public static void setBannerCount(Context context, int count) {
        // apply() writes to disk in the background, but later reads in this process already see
        // the new value.
        prefs(context).edit().putInt("count", count).apply();
    }

    // index of the banner shown first last time (-1: none yet)
    public static int getLastBannerIndex(Context context) {
        return prefs(context).getInt("last", -1);
    }

    public static void setLastBannerIndex(Context context, int index) {
        prefs(context).edit().putInt("last", index).apply();
    }

    public static String getStoredUuid(Context context) {
        // Empty until saveStoredUuid is called.
        return prefs(context).getString("uuid", "");
    }

    public static void saveStoredUuid(Context context, String uuid) {
        prefs(context).edit().putString("uuid", uuid).apply();
    }
}

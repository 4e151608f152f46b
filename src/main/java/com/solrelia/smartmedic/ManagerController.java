/*
 * Static Android helpers that inspect the device's displays. Service names, the display category
 * and the name compared against are all decoded at runtime through BerCodec.
 */
package com.solrelia.smartmedic;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.media.MediaRouter;
import android.os.Build;
import android.view.Display;

import com.dalleria.mvaccine.crypto.BerCodec;

public final class ManagerController {

private static SensorEventListener sensorListener;
private static RemoteListener remoteListener;
private static SensorManager sensorManager;
private static Context appContext;
private static double lastValue;
private static final String emptyString = "";


/**
 * On API 17 and later, returns true when the first display in the decoded category has a name
 * other than a decoded value. Below API 17, the selected live-video route is fetched but its
 * result is not used, so the method always returns false.
 */
public static boolean hasExternalDisplay(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        DisplayManager displayManager =
                (DisplayManager) context.getSystemService(BerCodec.decode(""));
        Display[] displays =
                displayManager.getDisplays(BerCodec.decode(""));

        if (displays.length > 0 &&
                !displays[0].getName().equals(BerCodec.decode(""))) {
            return true;
        }
    } else {
        MediaRouter mediaRouter =
                (MediaRouter) context.getSystemService(BerCodec.decode(""));
        mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
    }
    return false;
}

/**
 * Returns true if any display has FLAG_SECURE set, which is checked only on API 19 and later. On
 * older devices, or when any exception is thrown, it returns false.
 */
public static boolean hasSecureDisplay(Context context) {
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(BerCodec.decode(""));
            for (Display display : displayManager.getDisplays()) {
                if ((display.getFlags() & Display.FLAG_SECURE) != 0) {
                    return true;
                }
            }
        }
    } catch (Exception ignored) {
        return false;
    }
    return false;
}
}

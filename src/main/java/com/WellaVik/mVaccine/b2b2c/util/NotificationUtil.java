/*
 * Builds a Notification for the running API level behind a single buildNotification entry point.
 * From Honeycomb on, it registers a low-importance channel (acting only on O and later) and builds
 * with Notification.Builder. Below Honeycomb it constructs a Notification directly and fills it
 * through a method found by reflection. Both paths honour the clearable flag: when it is false,
 * the notification is marked ongoing or no-clear. Creating, building and deleting all use the same
 * channel id string, so deleteChannel removes the channel that createChannel registered.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.runtime.strings.keys.Keys;
import com.solrelia.smartmedic.VLog;

import java.lang.reflect.Method;

public final class NotificationUtil {
    private static String TAG = "NotificationUtil";

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("deprecation")
    private static Notification buildModernNotification(Context context,
                                                        PendingIntent pendingIntent, String contentTitle, String ticker,
                                                        String contentText, int icon, boolean clearable) {
        Notification.Builder nb = null;
        // On O and later a notification needs a channel id, and this one matches the id that
        // createChannel registers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nb = new Notification.Builder(context, "WellaVik mVaccine");
            Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            nb.setSound(ringtoneUri, null);
        } else {
            nb = new Notification.Builder(context);
        }
        nb.setContentTitle(contentTitle);
        nb.setTicker(ticker);
        nb.setContentText(contentText);
        nb.setContentIntent(pendingIntent);
        nb.setSmallIcon(icon);
        nb.setWhen(System.currentTimeMillis());
        if (!clearable) nb.setOngoing(true);
        // VERSION 16
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return nb.build();
        }
        return nb.getNotification();
    }

    @SuppressWarnings("deprecation")
    private static Notification buildLegacyNotification(Context context,
                                                        PendingIntent pendingIntent, String contentTitle, String ticker,
                                                        String contentText, int icon, boolean clearable) {
        Notification notification = new Notification(icon, ticker, System.currentTimeMillis());

        // Any reflection failure is swallowed, leaving a notification that carries only the icon,
        // ticker and time.
        try {
            Class<?> notClass = notification.getClass();
            Method m = notClass.getMethod(Keys.getKey(""), Context.class,
                    CharSequence.class, CharSequence.class, PendingIntent.class);
            m.invoke(notification, context, contentTitle, contentText,
                    pendingIntent);
        } catch (Exception exc) {
        } catch(Throwable tb) {
        }
        // FLAG_NO_CLEAR plays the role that setOngoing plays on the builder path for non-clearable
        // notifications.
        if (!clearable)
            notification.flags |= Notification.FLAG_NO_CLEAR;
        return notification;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void createChannel(Context context, String contentTitle, boolean showBadge) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW makes the channel silent. Registering an id that already exists is
            // allowed, so buildNotification can call this on every build.
            NotificationChannel channel = new NotificationChannel("WellaVik mVaccine", contentTitle, NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(showBadge);
            NotificationManager mNotificationManager = getNotificationManager(context);
            mNotificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Builds a notification for the current platform.
     *
     * @param context
     * @return Notification instance
     */
    public static Notification buildNotification(Context context,
                                                 PendingIntent pendingIntent, String contentTitle, String ticker,
                                                 String contentText, int icon, boolean clearable, boolean showBadge) {
        Notification notification = null;
        // This is true from Honeycomb on, so the legacy branch runs only on older releases.
        if (supportsModernNotifications()) {
            createChannel(context, contentTitle, showBadge);
            notification = buildModernNotification(context, pendingIntent,
                    contentTitle, ticker, contentText, icon, clearable);
        } else {
            notification = buildLegacyNotification(context, pendingIntent,
                    contentTitle, ticker, contentText, icon, clearable);
        }
        return notification;
    }

    /**
     * Gets an instance of the NotificationManager.
     *
     * @param context
     * @return NotificationManager instance
     */
    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context
                .getSystemService(Keys.getKey(""));
    }

    /**
     * Calls an O-only API without checking the SDK level, so it may only be called on O and later.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void deleteChannel(Context context)
    {
        NotificationManager mNotificationManager = getNotificationManager(context);
        mNotificationManager.deleteNotificationChannel("WellaVik mVaccine");
    }
    /**
     * Returns true if Modern Notifications are supported on the current
     * platform, or false otherwise.
     *
     * @return boolean
     */
    private static boolean supportsModernNotifications() {
        // Logs the SDK level and the decision each time it runs.
        boolean isModern = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            isModern = true;
        }
        VLog.log(TAG, Keys.getKey("") + Build.VERSION.SDK_INT);
        VLog.log(TAG, Keys.getKey("") + isModern);
        return isModern;
    }
}

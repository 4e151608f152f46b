/*
 * Routes a detection result to either the screen or notifications, depending on the platform
 * version and whether the app is in the foreground. Above Pie with the app in the background,
 * handleScanIntent posts a generic result notification when no result code is present. Otherwise
 * it broadcasts the code and, for a fixed set of codes, posts an alert whose tap reopens the
 * detection intent. In all other cases it starts an activity directly. Resource ids are resolved
 * by name at run time through getResourceId.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.WellaVik.mVaccine.b2b2c.Labels;
import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScan;
import com.WellaVik.mVaccine.b2b2c.activity.ResultLogActivity;
import com.WellaVik.mVaccine.b2b2c.service.DetectionResultSendService;
import com.runtime.strings.decoder.Keys;
import com.solrelia.smartmedic.VLog;

import java.util.List;

public final class ScanNotifier {

	private static final String TAG = "";

	/**
	 * Android 10 onward restricts starting activities from the background, so in that case this
	 * method shows notifications instead of starting the screen.
	 */
	public static void handleScanIntent(Context context, Intent detectionIntent) {
		boolean isForeground =
				CommonUtil.isAppOnForeground(
						context, context.getPackageName());
		VLog.d(TAG, Labels.label("") + isForeground);
		if (Build.VERSION.SDK_INT >
				Build.VERSION_CODES.P && !isForeground) {
			// A missing intent, or one whose decoded int extra is absent (the -1 default), counts
			// as having no result and gets the generic notification.
			if (detectionIntent == null
					|| detectionIntent.getIntExtra(Keys.key(""), -1) == -1) {
				VLog.d(TAG, Labels.label(""));
				notifyResult(context);
			} else {
				VLog.d(TAG,
						Keys.key(""));
				int resultCode = detectionIntent.getIntExtra(
						Labels.label(""), -1);
				String resultMsg =
						detectionIntent.getStringExtra(
								Keys.key(""));
				// The broadcast goes out for every result code before any alert is chosen, so
				// codes other than those listed below produce only a broadcast.
				sendActionBroadcast(context, resultCode);

				// Codes 1200, 1210, 1220 and 1240 share one title lookup, and 1250 has its own. In
				// both cases the message text comes from the intent.
				if (resultCode == 1200 ||
						resultCode == 1210 ||
							resultCode == 1220 ||
								resultCode == 1240) {
					notifyAlert(
							context,
							context.getString(
									getResourceId(context, Labels.label(""), Keys.key(""))),
							resultMsg,
							detectionIntent);
				} else if (resultCode == 1250) {
					notifyAlert(
							context,
							context.getString(getResourceId(context, Labels.label(""), Keys.key(""))),
							resultMsg, detectionIntent);
				}
			}
		} else {
			VLog.d(TAG, Labels.label(""));
			startScanScreen(context, detectionIntent);
		}
	}

	/**
	 * Without an intent, this starts the background scan activity as a new task, which a
	 * non-Activity context requires. With an intent, context is cast to Activity, so callers on
	 * that path must pass an Activity or the cast throws. 777 is the request code delivered to
	 * onActivityResult.
	 */
	private static void startScanScreen(Context context, Intent detectionIntent) {
		if (detectionIntent == null) {
			Intent intent = new Intent(context, BackgroundScan.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Keys.key(""), Labels.label(""));
			intent.putExtra(Keys.key(""), false);
			context.startActivity(intent);
		} else {
			((Activity)context)
					.startActivityForResult(detectionIntent, 777);
		}
	}

	/**
	 * Posts the generic result notification under Global.MESSAGE_ID1, cancelling any earlier one
	 * with that id first so only one is shown.
	 */
	public static void notifyResult(Context context) {
		// decoded values that are not used afterwards
		Labels.label("");
		Keys.key("");
		final int NOTIFICATION_CHANNEL_IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;
		final int NOTIFICATION_ID = Global.MESSAGE_ID1;

		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(
						Labels.label(""));
		notificationManager.cancel(NOTIFICATION_ID);

		// Notification channels exist only from Oreo onward. On older versions, the builder's
		// priority and defaults below take their place.
		if (Build.VERSION.SDK_INT >=
				Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel =
					new NotificationChannel(
							Keys.key(""),
							Labels.label(""),
							NOTIFICATION_CHANNEL_IMPORTANCE);

			notificationChannel.setDescription(
					context.getString(
							getResourceId(
									context,
									Keys.key(""),
									Labels.label(""))));
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.enableVibration(true);
			notificationChannel.setVibrationPattern(new long[]{});
			notificationChannel.setLockscreenVisibility(
					Notification.VISIBILITY_PRIVATE);

			notificationManager.createNotificationChannel(notificationChannel);
		}

		Intent notificationIntent = new Intent(context, ResultLogActivity.class);
		notificationIntent.putExtra(
				Keys.key(""),
				Labels.label(""));
		notificationIntent.putExtra(
				Keys.key(""), false);
		notificationIntent.putExtra(
				Labels.label(""), false);
		notificationIntent.putExtra(
				Keys.key(""), false);
		notificationIntent.putExtra(
				Labels.label(""),
				Keys.key(""));

		// With request code 0 and FLAG_UPDATE_CURRENT, a later call replaces the extras of the
		// matching pending intent instead of keeping the first ones.
		PendingIntent pending = PendingIntent.getActivity(context, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Attached as the delete intent, so DetectionResultSendService starts when the user
		// dismisses the notification, not when the user taps it.
		PendingIntent serviceIntent =
				PendingIntent.getService(context, 0,
						new Intent(context, DetectionResultSendService.class),
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// The icon name depends on the version; getResourceId then turns that name into a drawable
		// id.
		String SMALL_ICON_DRAWABLE =
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
						? Labels.label("") : Keys.key("");
		String title = context.getString(getResourceId(context, Labels.label(""), Keys.key("")));
		String contents = context.getString(getResourceId(context, Labels.label(""), Keys.key("")));

		Notification noti =
				new NotificationCompat.Builder(context, Labels.label(""))
						.setSmallIcon(
								getResourceId(
										context,
										Keys.key(""),
										SMALL_ICON_DRAWABLE))
						.setContentTitle(title)
						.setContentText(contents)
						.setPriority(NotificationCompat.PRIORITY_MAX)
						.setDefaults(NotificationCompat.DEFAULT_ALL)
						.setCategory(Labels.label(""))
						.setAutoCancel(true)
						.setDeleteIntent(serviceIntent)
						.setFullScreenIntent(pending, true)
						.build();

		notificationManager.notify(NOTIFICATION_ID, noti);
	}

	/**
	 * Follows the same steps as notifyResult, but under Global.HEADUP_ROOTING_NOTI_ID, with
	 * caller-supplied title and text. The detection intent serves as both the tap and the
	 * full-screen target, and the separate id lets this alert and the result notification coexist.
	 */
	private static void notifyAlert(Context context, String title, String contents, Intent detectionIntent) {
		// decoded values that are not used afterwards
		Labels.label("");
		Keys.key("");
		final int NOTIFICATION_CHANNEL_IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;
		final int NOTIFICATION_ID = Global.HEADUP_ROOTING_NOTI_ID;

		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(
						Labels.label(""));
		notificationManager.cancel(NOTIFICATION_ID);

		String description =
				context.getString(getResourceId(
						context, Keys.key(""),
						Labels.label("")));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel =
					new NotificationChannel(
							Keys.key(""),
							Labels.label(""),
							NOTIFICATION_CHANNEL_IMPORTANCE);
			notificationChannel.setDescription(description);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.enableVibration(true);
			notificationChannel.setVibrationPattern(new long[]{});
			notificationChannel.setLockscreenVisibility(
					Notification.VISIBILITY_PRIVATE);

			notificationManager.createNotificationChannel(notificationChannel);
		}

		PendingIntent pending =
				PendingIntent.getActivity(context, 0, detectionIntent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		String SMALL_ICON_DRAWABLE =
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
						? Keys.key("") : Labels.label("");

		Notification noti =
				new NotificationCompat.Builder(
						context, Keys.key(""))
						.setSmallIcon(
								getResourceId(
										context, Labels.label(""),
										SMALL_ICON_DRAWABLE))
						.setContentTitle(title)
						.setContentText(contents)
						.setPriority(NotificationCompat.PRIORITY_MAX)
						.setDefaults(NotificationCompat.DEFAULT_ALL)
						.setCategory(Keys.key(""))
						.setAutoCancel(true)
						.setContentIntent(pending)
						.setFullScreenIntent(pending, true)
						.build();

		notificationManager.notify(NOTIFICATION_ID, noti);
	}

	/**
	 * getIdentifier returns 0 when no resource matches the name. A getString call on that id then
	 * throws Resources.NotFoundException.
	 */
	private static int getResourceId(Context context, String resType, String resName) {
		return context.getResources().getIdentifier(
				resName, resType, context.getPackageName());
	}

	/**
	 * Sends resultCode as an extra on a decoded action. Each matching receiver in this app's own
	 * package gets an explicit copy with its component set, since Oreo onward does not deliver
	 * implicit broadcasts to manifest receivers. Receivers in other packages are skipped.
	 */
	public static void sendActionBroadcast(
			Context context, int resultCode) {

		Intent intent = new Intent(Labels.label(""));
		intent.putExtra(Keys.key(""), resultCode);

		final PackageManager pm = context.getPackageManager();

		List<ResolveInfo> receivers =
				pm.queryBroadcastReceivers(intent, 0);

		boolean sent = false;
		for (ResolveInfo info : receivers) {
			if (!context.getPackageName().equalsIgnoreCase(
					info.activityInfo.applicationInfo.packageName)) {
				continue;
			}

			sent = true;

			String destinationPkgName =
					context.getPackageName();
			VLog.d(TAG, Labels.label("") + destinationPkgName + Keys.key("") + intent.getAction());

			String pkgName = info.activityInfo.applicationInfo.packageName;
			String className = info.activityInfo.name;

			VLog.d(TAG, Labels.label("") + pkgName + Keys.key("") + className);
			// Sending a copy keeps the action and extras while leaving the original intent
			// implicit for the fallback below.
			Intent anotherIntent = new Intent(intent);
			ComponentName componentName =
					new ComponentName(pkgName, className);
			anotherIntent.setComponent(componentName);
			context.sendBroadcast(anotherIntent);
		}

		// If no receiver in the app's own package matched, the action is replaced by the package
		// name plus a decoded suffix, and the intent is sent implicitly.
		if (!sent) {
			String destinationPkgName = context.getPackageName();
			intent.setAction(destinationPkgName + Labels.label(""));
			context.sendBroadcast(intent);
			VLog.d(TAG, Keys.key("") + intent.getAction());
		}
	}

}

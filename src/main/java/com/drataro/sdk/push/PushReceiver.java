/*
 * Turns incoming push broadcasts, from the MQTT service or FCM, into stored messages, app
 * broadcasts, notifications and an optional popup. onReceive copies the JSON payload into intent
 * extras. For image pushes it first downloads the picture through Volley into mPushImage, then
 * hands off to onMessage. onMessage drops incomplete or already-stored messages, records the id in
 * PMSDB, rebroadcasts the bundle to the host app, and then, if the preference flags allow, wakes
 * the screen, posts a text or big-picture notification and starts the popup activity. On API 26
 * and up, createNotiChannel keeps one channel whose numeric id is stored through DataKeyUtil,
 * replacing it whenever the desired settings differ from the existing channel.
 */
package com.drataro.sdk.push;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.PMS;
import com.drataro.sdk.api.QueueManager;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.bean.PushMsg;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DataKeyUtil;
import com.drataro.sdk.common.util.DateUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.PhoneState;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.common.util.StringUtil;
import com.drataro.sdk.db.PMSDB;
import com.drataro.sdk.push.mqtt.RestartReceiver;
import com.drataro.sdk.view.BitmapLruCache;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

/**
 * mPrefs and mPushImage are instance state filled by onReceive and the image callback and read by
 * every helper, so onMessage and the show methods rely on onReceive having run first on the same
 * instance.
 */
public class PushReceiver extends BroadcastReceiver implements IPMSConsts {
    private static final String USE = "Y";

    /**
     * Static counter shared by every receiver instance in the process; it starts at 2, so the
     * first id handed out is 2, above the group summary id.
     */
    private static int sNotificationId = 2;

	private static final String NOTIFICATION_GROUP = "com.tms.sdk.notification_type";
	/**
	 * getNewNotificationId skips this value so a generated id does not equal the summary id.
	 */
	private static final int NOTIFICATION_GROUP_SUMMARY_ID = 1;

	/** 푸시로 인한 화면켜짐 지속 시간 */
	private static final int DEFAULT_SHOWING_TIME = 30000;

	private Prefs mPrefs;

	/**
	 * Fixed id used below API 26, so there each new notification replaces the previous one instead
	 * of stacking.
	 */
	public static final int NOTIFICATION_ID = 2438256;
	/**
	 * Value of the processState field that isOtherApp treats as the process currently on top.
	 */
	private static final int PROCESS_STATE_TOP = 2;
	private Bitmap mPushImage;
	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;

	@Override
	public void onReceive(Context context, Intent intent) {
		CLog.i("onReceive() -> " + intent.toString());
		// Recreated on every broadcast; all later flag reads (noti_flag, alert_flag, ring_flag,
		// vibe_flag and others) go through this instance.
		mPrefs = new Prefs(context);
		// Registration broadcasts are ignored entirely; any other action, whichever of the two
		// logged sources it is, falls through to the same parsing path.
		if(!intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			if(intent.getAction().equals("org.mosquitto.android.mqtt.MSGRECVD")){
				CLog.i("onReceive:receive from private server");
			} else if(intent.getAction().equals("com.google.android.fcm.intent.RECEIVE")){
				CLog.i("onReceive:receive from GCM");
			}
			// The payload is always read from the MQTT extra; if it is absent or not valid JSON,
			// the outer catch logs it and the intent keeps whatever extras it already carried.
			String msgJson = intent.getStringExtra("org.mosquitto.android.mqtt.MSG");
			try {
				JSONObject obj = new JSONObject(msgJson);
				// Each key is copied in its own try, because getString throws when a key is
				// missing; one absent key only leaves that extra unset instead of skipping the
				// rest.
				try{intent.putExtra("i", obj.getString("i"));} catch(Exception e){e.printStackTrace();}
				try{intent.putExtra("notiTitle", obj.getString("notiTitle"));} catch(Exception e){e.printStackTrace();}
				try{intent.putExtra("t", obj.getString("t"));} catch(Exception e){e.printStackTrace();}
				try{intent.putExtra("notiMsg", obj.getString("notiMsg"));} catch(Exception e){e.printStackTrace();}
				try{intent.putExtra("message", obj.getString("message"));} catch(Exception e){e.printStackTrace();}
				try{intent.putExtra("sound", obj.getString("sound"));} catch(Exception e){e.printStackTrace();}
				try{intent.putExtra("notiImg", obj.getString("notiImg"));} catch(Exception e){e.printStackTrace();}
				try{intent.putExtra("d", obj.getString("d"));} catch(Exception e){e.printStackTrace();}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Image pushes defer onMessage until the download succeeds or fails, so the
			// notification can carry the bitmap; other messages are handled at once.
			if(isImagePush(intent.getExtras())){
				RequestQueue requestQueue =
						QueueManager.getInstance().getRequestQueue();

				//clear cache always because overwrite new image if not, it could show old image
				requestQueue.getCache().clear();

				ImageLoader imageLoader =
						new ImageLoader(requestQueue,
								new BitmapLruCache());
				// The listener object captures context and intent, and on completion calls back
				// into onMessage on this same receiver instance.
				imageLoader.get(
						intent.getStringExtra("notiImg"),
						new ImageLoader.ImageListener() {
							@Override
							public void onResponse(
									ImageLoader.ImageContainer response,
									boolean isImmediate) {
								if (response == null) {
									CLog.e("response is null");
									return;
								}
								// When the image is not cached, ImageLoader first calls onResponse
								// immediately with a null bitmap; returning here waits for the
								// later call that carries the downloaded bitmap.
								if (response.getBitmap() == null) {
									CLog.e("bitmap is null");
									return;
								}
								mPushImage =
										response.getBitmap();
								CLog.i("imageWidth:" + mPushImage.getWidth());
								onMessage(context, intent);
							}

							@Override
							public void onErrorResponse(
									VolleyError error) {
								CLog.e("onErrorResponse:"
										+ error.getMessage());
								// A failed download still processes the message;
								// showNotificationImageStyle then runs with mPushImage as it
								// stands, null on a fresh receiver.
								onMessage(context, intent);
							}
						});
			} else{
				onMessage(context, intent);
			}
		}

	}

	/**
	 * Message Response
	 * 
	 * @param context
	 * @param intent Intent that receiving message
	 */
	private synchronized void onMessage(Context context, Intent intent) {
		// Synchronized on this receiver instance, so the image callback and a direct call cannot
		// interleave here. The steps run in a fixed order: validate, de-duplicate, store,
		// broadcast, then the flag-gated wakeup, notification and popup. The broadcast therefore
		// happens even when notifications are switched off.
		Bundle bundle = intent.getExtras();

		// Push Message parser
		PushMsg pushMsg = new PushMsg(bundle);

		// All four fields are required. When any is missing and the MQTT flag is "Y", the original
		// extras are sent to RestartReceiver with action MQTT.FORCE_START, and nothing is stored
		// or shown.
		if (pushMsg.msgId == null || pushMsg.notiTitle == null || pushMsg.notiMsg == null || pushMsg.msgType == null) {
			CLog.i("msgId or notiTitle or notiMsg or msgType is null");

			if (PMSUtil.getMQTTFlag(context).equals("Y"))
				context.sendBroadcast(new Intent(context, RestartReceiver.class).setAction("MQTT.FORCE_START").putExtras(intent));
			return;
		}

		CLog.i("" + pushMsg);

		// Msg for DB
		PMSDB pmsDB = PMSDB.getInstance(context);
		// A stored row with the same msgId stops processing unless
		// DateUtil.isTimeAfter(expireDate, data) returns true; a failing lookup is only logged,
		// and the message is treated as new.
		try{
			Msg dbItem = pmsDB.selectMsgWhereMsgId(pushMsg.msgId);
			if (dbItem != null && dbItem.msgId.equals(pushMsg.msgId) && !DateUtil.isTimeAfter(dbItem.expireDate, pushMsg.data)) {
				CLog.i("already exist msg");
				return;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// insert msg
		Msg msg = new Msg();
		// Only the id is meaningful in the stored row; the rest are fixed values: unread, group
		// code "999999" and expireDate "0". The duplicate check above later compares against that
		// "0".
		msg.readYn = "N";
		msg.msgGrpCd = "999999";
		msg.expireDate = "0";
		msg.msgId = pushMsg.msgId;

		// insert msg to DB
		pmsDB.insertMsg(msg);

		// send broadcast Intent that received Message and developer can receive it by using BroadNoti catcher.
		String receiverClassName = mPrefs.getString("push_receiver_class");
		Intent clsIntent = null;
		if (receiverClassName != null) {
			try {
				Class<?> receiverClass = Class.forName(receiverClassName);
				clsIntent = new Intent(context, receiverClass).putExtras(bundle);
				clsIntent.setAction("com.drataro.sdk.push");
			} catch (ClassNotFoundException e) {
				CLog.e(e.getMessage());
			}
		}
		if (clsIntent == null) {
			clsIntent = new Intent("com.drataro.sdk.push").putExtras(bundle);
			clsIntent.setPackage(context.getPackageName());
		}

		if (clsIntent != null) {
			context.sendBroadcast(clsIntent);
		}

		CLog.i("NOTI FLAG : " + mPrefs.getString("noti_flag"));

		// Check Notifications flag in Sharedpreference
		if (USE.equals(mPrefs.getString("noti_flag")) || StringUtil.isEmpty(mPrefs.getString("noti_flag"))) {
			if (USE.equals(mPrefs.getString("screen_wakeup_flag")) || StringUtil.isEmpty(mPrefs.getString("screen_wakeup_flag"))) {
				// Push to wakeup screen
				// Do not turn on a screen if it already is on.
				mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				// The wake lock is acquired only when the screen is off, but the release runnable
				// is always posted. It fires after DEFAULT_SHOWING_TIME (30000 ms) and releases
				// only if the lock is held. A later message overwrites mWakeLock, so the runnable
				// then sees the newer lock.
				mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:tag");
				if (!mPowerManager.isScreenOn()) {
					mWakeLock.acquire();
				}
				mFinishHandler.postDelayed(finishRunnable, DEFAULT_SHOWING_TIME);
			}

			CLog.i("version code :" + Build.VERSION.SDK_INT);

			PMS pms = PMS.getInstance(context);

			// The registered listener decides whether the notification is shown.
			if (pms.getOnReceivePushListener() != null) {
				// A registered listener returning false suppresses only the notification; the
				// popup below still follows its own flags.
				if (pms.getOnReceivePushListener().onReceive(context, bundle)) {
					showNotification(context, bundle);
				}
			} else {
				showNotification(context, bundle);
			}

			CLog.i("ALERT FLAG : " + mPrefs.getString("alert_flag"));
			// check ALERT Flag in Sharedperference
			if (USE.equals(mPrefs.getString("alert_flag")) || StringUtil.isEmpty(mPrefs.getString("alert_flag"))) {
				// With the popup-activity setting off, the popup is always started; with it on, it
				// is started only when isOtherApp returns true.
				boolean popupActive = PMSUtil.getPopupActivity(context);
				if (popupActive) {
					if(isOtherApp(context)){
						showPopup(context, bundle);
					}
				} else {
					showPopup(context, bundle);
				}
			}
		}
	}

	private void showNotification(Context context, Bundle bundle) {
		CLog.i("showNotification");
		// Uses the same test as onReceive, so the image style is chosen only for messages that
		// went through the download path.
		if(isImagePush(bundle)){
			showNotificationImageStyle(context, bundle);
		} else{
			showNotificationTextStyle(context, bundle);
		}
	}

	private void showNotificationTextStyle(Context context, Bundle bundle) {
		CLog.i("showNotificationTextStyle");
		PushMsg pushMsg = new PushMsg(bundle);

		int smallIcon = PMSUtil.getIconId(context);
		int largeIcon = PMSUtil.getLargeIconId(context);
		String newNotiChannel = "";

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// The channel id is a decimal string kept in the DB key store, starting at "0" when unset;
		// createNotiChannel may return a different, incremented id.
		String currentChannel = DataKeyUtil.getDBKey(context,"noti_channel_id");
		if(StringUtil.isEmpty(currentChannel))
			currentChannel = "0";

		NotificationCompat.Builder builder;

		// API 26 and up need a channel and get a badge number of 0; older versions show the count
		// of new messages from PMSDB.
		if (android.os.Build.VERSION.SDK_INT > 25) {
			newNotiChannel = createNotiChannel(context, manager, currentChannel);
			builder = new NotificationCompat.Builder(context, newNotiChannel);
			builder.setNumber(0);
		} else {
			builder = new NotificationCompat.Builder(context);
			PMSDB pmsDB = PMSDB.getInstance(context);
			builder.setNumber(pmsDB.selectNewMsgCnt());
		}
		
		// Create Intent to open the activity after a user clicks notification
		PendingIntent contentIntent = makePendingIntent(context, bundle);
		builder.setContentIntent(contentIntent);
		builder.setAutoCancel(true);

		// Constructing BigTextStyle with the builder attaches it; the expanded view shows the full
		// notiMsg while the collapsed view uses the content title and text.
		NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle(builder);

		builder.setContentTitle(pushMsg.notiTitle);
		builder.setContentText(pushMsg.notiMsg);

		textStyle.setBigContentTitle(pushMsg.notiTitle);
		textStyle.bigText(pushMsg.notiMsg);
		builder.setStyle(textStyle);
		builder.setTicker(pushMsg.notiMsg);

		// LED color
		builder.setLights(1, 1000, 2000);

		// Notification small Icon
		CLog.i("small icon :" + smallIcon);
		if (smallIcon > 0)
			builder.setSmallIcon(smallIcon);

		// Notification large Icon
		CLog.i("large icon :" + largeIcon);
		if (largeIcon > 0)
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));

		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			if (USE.equals(mPrefs.getString("ring_flag")) || StringUtil.isEmpty(mPrefs.getString("ring_flag"))) {
				try {
					int notiSound = mPrefs.getInt("noti_sound");
					CLog.d("notiSound : " + notiSound);
					if (notiSound > 0) {
						Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSound);
						builder.setSound(sound);
					} else {
						builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
					}
				} catch (Exception e) {
					CLog.e(e.getMessage());
				}
			}
		}
		if (USE.equals(mPrefs.getString("vibe_flag")) || StringUtil.isEmpty(mPrefs.getString("vibe_flag"))) {
			builder.setDefaults(Notification.DEFAULT_VIBRATE);
		}

		// The fresh id is used only on API 26 and up; older versions post under NOTIFICATION_ID.
		int id = getNewNotificationId();

		builder.getNotification();

		if (android.os.Build.VERSION.SDK_INT >= 26) {
			// All of this app's notifications are cancelled before posting, so only the newest
			// message remains visible.
			manager.cancelAll();
			manager.notify(id, builder.build());
		} else {
			manager.notify(NOTIFICATION_ID, builder.build());
		}
	}

	@SuppressLint("NewApi")
	private void showNotificationImageStyle(Context context, Bundle bundle) {
		CLog.i("showNotificationImageStyle");
		// Mirrors the text style but uses the platform Notification.Builder, because the framework
		// BigPictureStyle attaches to that builder.
		PushMsg pushMsg = new PushMsg(bundle);

		int smallIcon = PMSUtil.getIconId(context);
		int largeIcon = PMSUtil.getLargeIconId(context);

		String newNotiChannel = "";
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		String currentChannel = DataKeyUtil.getDBKey(context,"noti_channel_id");
		if(StringUtil.isEmpty(currentChannel))
			currentChannel = "0";

		Notification.Builder builder;

		if (android.os.Build.VERSION.SDK_INT > 25) {
			newNotiChannel = createNotiChannel(context, manager, currentChannel);
			builder = new Notification.Builder(context, newNotiChannel);
			builder.setNumber(0);
		} else {
			builder = new Notification.Builder(context);
			PMSDB pmsDB = PMSDB.getInstance(context);
			builder.setNumber(pmsDB.selectNewMsgCnt());
		}
		
		// Create Intent to open the activity after a user clicks notification
		PendingIntent contentIntent = makePendingIntent(context, bundle);
		builder.setContentIntent(contentIntent);
		builder.setAutoCancel(true);

		builder.setContentText(pushMsg.notiMsg);
		builder.setContentTitle(pushMsg.notiTitle);

		builder.setTicker(pushMsg.notiMsg);

		// LED color
		builder.setLights(Color.GREEN, 1000, 2000);

		// Notification small Icon
		CLog.i("small icon :" + smallIcon);
		if (smallIcon > 0)
			builder.setSmallIcon(smallIcon);

		// Notification large Icon
		CLog.i("large icon :" + largeIcon);
		if (largeIcon > 0)
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));

		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			if (USE.equals(mPrefs.getString("ring_flag")) || StringUtil.isEmpty(mPrefs.getString("ring_flag"))) {
				try {
					int notiSound = mPrefs.getInt("noti_sound");
					CLog.d("notiSound : " + notiSound);
					if (notiSound > 0) {
						Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSound);
						builder.setSound(sound);
					} else {
						builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
					}
				} catch (Exception e) {
					CLog.e(e.getMessage());
				}
			}
		}
		if (USE.equals(mPrefs.getString("vibe_flag")) || StringUtil.isEmpty(mPrefs.getString("vibe_flag"))) {
			builder.setDefaults(Notification.DEFAULT_VIBRATE);
		}

		// A missing bitmap is only logged; the big picture is then set to null.
		if(mPushImage==null){
			CLog.e("mPushImage is null");
		}
		// Passing the builder to the style's constructor attaches the style to it; the
		// notification posted below comes from builder.build(), not from the style's build()
		// result.
		Notification.BigPictureStyle bigPictureStyle=new Notification.BigPictureStyle(builder).bigPicture(mPushImage);
		bigPictureStyle.setBigContentTitle(pushMsg.notiTitle).setSummaryText(pushMsg.notiMsg).build();
		int id = getNewNotificationId();

		if (android.os.Build.VERSION.SDK_INT >= 26) {
			manager.cancelAll();
			manager.notify(id, builder.build());
		} else {
			manager.notify(NOTIFICATION_ID, builder.build());
		}
	}

	/**
	 * Make ClickIntent after a user clicks notification
	 * 
	 * @param context
	 * @param bundle
	 * @return
	 */
	private PendingIntent makePendingIntent(Context context, Bundle bundle) {
		// Two preferences drive the tap target: noti_receiver_class picks an explicit receiver,
		// and noti_receiver gives the action. Without a loadable class, the fallback is an
		// implicit intent with noti_receiver or the default action, limited to this package.
		String receiverClassName = mPrefs.getString("noti_receiver_class");
		Intent clsIntent = null;
		String receiver = mPrefs.getString("noti_receiver");
		CLog.i("makePendingIntent receiverClass : " + receiverClassName);
		CLog.i("makePendingIntent receiverAction : " + receiver);

	
		if (receiverClassName != null) {
			
			try {
				Class<?> receiverClass = Class.forName(receiverClassName);
				clsIntent = new Intent(context, receiverClass).putExtras(bundle);
				if (receiver != null) {
					clsIntent.setAction(receiver);
				}
			} catch (ClassNotFoundException e) {
				CLog.e(e.getMessage());
			}
		}

		if (clsIntent == null) {
			CLog.d("innerIntent == null");
			String action = "com.drataro.sdk.notification";
			if (receiver != null) {
				action = receiver;
			}
			clsIntent = new Intent(action).putExtras(bundle);
			clsIntent.setPackage(context.getPackageName());
		}

		if (clsIntent != null) {
			// Request code 0 with FLAG_UPDATE_CURRENT means intents that differ only in extras
			// share one PendingIntent, whose extras are replaced by the latest bundle.
			// FLAG_IMMUTABLE keeps the receiver from altering the intent.
			PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, clsIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			return contentIntent;
		} else
			return null;

	}

	/**
	 * Popup Push Message
	 * 
	 * @param context
	 * @param bundle
	 */
	private void showPopup(Context context, Bundle bundle) {
		// The activity name comes from preferences with a built-in default, and a class that fails
		// to load falls back to PushPopupActivity.class.
		String popupActivity = mPrefs.getString("pref_push_popup_activity");
		if (StringUtil.isEmpty(popupActivity))
			popupActivity = "com.drataro.sdk.push.PushPopupActivity";
		Class<?> pushPopupActivity;
		try {
			pushPopupActivity = Class.forName(popupActivity);
		} catch (ClassNotFoundException e) {
			CLog.e(e.getMessage());
			pushPopupActivity = PushPopupActivity.class;
		}

		CLog.i("pushPopupActivity :" + popupActivity);

		Intent i = new Intent(context, pushPopupActivity);
		// FLAG_ACTIVITY_NEW_TASK is needed because a receiver context is not an activity;
		// NO_HISTORY drops the popup from the back stack once the user leaves it.
		i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);

		i.putExtras(bundle);

		context.startActivity(i);
	}

	/**
	 * Returns true only when PhoneState.isNotificationNewStyle() holds and notiImg is non-empty.
	 * Exceptions serve as early exits, so any failure, including a null bundle, yields false.
	 */
	private boolean isImagePush(Bundle bundle){
		//check phone version
		try{
			if(!PhoneState.isNotificationNewStyle()){
				throw new Exception("wrong os version");
			}
			//check image push type
			String notiImg=bundle.getString("notiImg");
			CLog.i("notiImg:" + notiImg);
			if (notiImg == null || "".equals(notiImg)) {
				throw new Exception("no image type");
			}
		} catch(Exception e){
			CLog.e("isImagePush:"+e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Returns the channel id to post on. If no channel exists under currentChannel, one is created
	 * with it and that id is returned unchanged. If one exists and matches the wanted badge, sound
	 * and vibration, it is reused. Otherwise it is deleted and rebuilt under currentChannel + 1,
	 * and that id is persisted. A new id is needed because an app cannot change the sound or
	 * vibration of a channel that already exists.
	 */
	@TargetApi(26)
	private String createNotiChannel(Context context, NotificationManager manager, String currentChannel) {
		int currentChannelInt = 0;
		String newChannelString = "";

		NotificationChannel channel = manager.getNotificationChannel(currentChannel);

		boolean isShowBadge;
		PackageManager pm = context.getPackageManager();
		try {
			// Badge display comes from manifest meta-data PMS_NOTI_O_BADGE equal to "Y"; missing
			// meta-data throws inside the try and yields false.
			isShowBadge = "Y".equals(pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.get("PMS_NOTI_O_BADGE"));
		} catch (Exception e) {
			CLog.e(e.getMessage());
			isShowBadge = false;
		}

		// Unlike the builder path, channel sound ignores the ringer mode and depends only on
		// ring_flag.
		boolean isPlaySound = USE.equals(mPrefs.getString("ring_flag")) || StringUtil.isEmpty(mPrefs.getString("ring_flag"));
		boolean isEnableVibe = USE.equals(mPrefs.getString("vibe_flag")) || StringUtil.isEmpty(mPrefs.getString("vibe_flag"));
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.getRingerMode();
		try {
			CLog.d("AppSetting isShowBadge " + pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.get("PMS_NOTI_O_BADGE")
					+ " isPlaySound " + mPrefs.getString("ring_flag") + " isEnableVibe " + mPrefs.getString("vibe_flag"));
		} catch (Exception e) {
			CLog.e(e.getMessage());
		}

		if (channel == null) {
			CLog.d("notification initialized");
			// Fresh channel: high importance, shown publicly on the lock screen, and with
			// vibration enabled, a 1000 ms wait followed by 1000 ms of vibration.
			channel = new NotificationChannel(currentChannel, PMSUtil.getApplicationName(context), NotificationManager.IMPORTANCE_HIGH);
			channel.setShowBadge(isShowBadge);
			channel.enableVibration(isEnableVibe);
			channel.setLightColor(1);
			channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			if (isEnableVibe) {
				long[] vibra = { 1000, 1000 };
				channel.setVibrationPattern(vibra);
			}

			if (isPlaySound) {
				Uri sound;
				try {
					// The thrown exception routes the non-positive case into the same fallback as
					// a failed read, so both end with the default notification sound.
					int notiSound = mPrefs.getInt("noti_sound");
					if (notiSound > 0) {
						sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSound);
						CLog.d("notiSound " + notiSound + " uri " + sound.toString());
					} else {
						throw new Exception("default ringtone is set");
					}
				} catch (Exception e) {
					sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					CLog.e(e.getMessage());
				}

				channel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
				CLog.d("setChannelSound ring with initialize notichannel");
			} else {
				channel.setSound(null, null);
				CLog.d("setChannelSound muted with initialize notichannel");
			}

			manager.createNotificationChannel(channel);
			return currentChannel;

		} else {

			CLog.d("notification is exist");

			boolean existShowBadge = channel.canShowBadge();
			boolean channelSoundChange = false;

			boolean channelPlaySoundFlag = false;

			// The channel counts as playing sound when it has any sound Uri; it also counts as
			// changed when that Uri's string differs from the one noti_sound now maps to.
			if (channel.getSound() != null) {
				Uri sound;
				int notiSound = mPrefs.getInt("noti_sound");
				if (notiSound > 0) {
					sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSound);
				} else {
					sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				}

				channelPlaySoundFlag = true;

				CLog.d("channel : " + channel.getSound().toString() + " set : " + sound.toString());

				if (!channel.getSound().toString().equals(sound.toString())) {
					channelSoundChange = true;
				}
			}

			boolean existEnableVibe = channel.shouldVibrate();

			CLog.d("ChannelSetting isShowBadge " + (existShowBadge ? "Y" : "N") + " isPlaySound " + (channelPlaySoundFlag ? "Y" : "N")
					+ " isEnableVibe " + (existEnableVibe ? "Y" : "N") + " isPlaySoundChanged " + (channelSoundChange ? "Y" : "N"));

			// A mismatch in any of badge, sound on/off, vibration or sound Uri forces a
			// replacement.
			if (!(isShowBadge == existShowBadge && isPlaySound == channelPlaySoundFlag && isEnableVibe == existEnableVibe && !channelSoundChange)) {
				CLog.d("notification setting is not matched");
				manager.deleteNotificationChannel(currentChannel);

				try {
					currentChannelInt = Integer.parseInt(currentChannel);
				} catch (Exception e) {
					currentChannelInt = 0;
					CLog.d("currentChannel parsing " + e.getMessage());
				}

				// Example: stored "3" becomes "4"; a non-numeric stored id parses to 0 and becomes
				// "1".
				newChannelString = "" + (currentChannelInt + 1);
				CLog.d("newchannelString : " + newChannelString);

				channel = new NotificationChannel(newChannelString, PMSUtil.getApplicationName(context),
						NotificationManager.IMPORTANCE_HIGH);

				channel.setShowBadge(isShowBadge);
				channel.enableVibration(isEnableVibe);
				channel.setLightColor(1);
				channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
				channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

				if (isEnableVibe) {
					long[] vibra = { 1000, 1000 };
					channel.setVibrationPattern(vibra);
				}

				if (isPlaySound) {
					Uri sound;
					try {
						int notiSound = mPrefs.getInt("noti_sound");
						if (notiSound > 0) {
							sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSound);
							CLog.d("notiSound " + notiSound + " uri " + sound.toString());
						} else {
							throw new Exception("default ringtone is set");
						}
					} catch (Exception e) {
						sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						CLog.e(e.getMessage());
					}

					channel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
					CLog.d("setChannelSound ring with initialize notichannel");
				} else {
					channel.setSound(null, null);
					CLog.d("setChannelSound muted with initialize notichannel");
				}

				manager.createNotificationChannel(channel);
			} else {
				return currentChannel;
			}

			// Only the replacement path persists its id; the first-creation path returns
			// currentChannel without writing it.
			DataKeyUtil.setDBKey(context, "noti_channel_id", newChannelString);
		}

		return newChannelString;
	}

	/**
	 * add ID for Notification, skipping the group summary id
	 * 
	 * @return
	 */
	public int getNewNotificationId() {
		// Post-increment: the first call returns 2 and leaves the counter at 3. Because counting
		// starts at 2, gen equals 1 only after the int counter wraps past Integer.MAX_VALUE
		// through the negatives.
		int gen = sNotificationId++;

		if (gen == NOTIFICATION_GROUP_SUMMARY_ID) {
			gen = sNotificationId++;
		}

		return gen;
	}

	/**
	 * A Handler built with no arguments binds to the looper of the thread constructing the
	 * receiver, which is where finishRunnable runs.
	 */
	private Handler mFinishHandler = new Handler();
	private Runnable finishRunnable = new Runnable() {
		@Override
		public void run() {
			if (mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
	};

	/**
	 * Returns true only when the screen is unlocked, the top process can be found, the
	 * popup-activity setting is on, and the top process name matches one of the listed patterns.
	 * Every other path returns false.
	 */
	private boolean isOtherApp(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		boolean isScreenLock = false;
		
		
		// API 28 and up use isKeyguardLocked; older versions use inKeyguardRestrictedInputMode for
		// the same lock check.
		if (Build.VERSION.SDK_INT >= 28) {
			if (!km.isKeyguardLocked()) {
				CLog.d("screen is unlocked");
				isScreenLock = false;
			} else {
				CLog.d("screen is locked");
				isScreenLock = true;
			}
		} else {
			if (!km.inKeyguardRestrictedInputMode()) {
				CLog.d("screen is unlocked");
				isScreenLock = false;
			} else {
				CLog.d("screen is locked");
				isScreenLock = true;
			}
		}
		if (!isScreenLock) {
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			String topActivity = "";
			if (Build.VERSION.SDK_INT > 20) {
				Field processStateField = null;
				try {
					// processState is read by reflection from RunningAppProcessInfo. If the field
					// is missing, state stays null and no process can be chosen, so the method
					// returns false.
					processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
				} catch (NoSuchFieldException e) {
					CLog.e(e.getMessage());
				}
				List<ActivityManager.RunningAppProcessInfo> services = manager.getRunningAppProcesses();
				ActivityManager.RunningAppProcessInfo currentApp = null;
				for (ActivityManager.RunningAppProcessInfo app : services) {
					// The loop takes the first foreground process whose processState equals
					// PROCESS_STATE_TOP.
					if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						Integer state = null;
						try {
							if (processStateField != null) {
								state = processStateField.getInt(app);
							}
						} catch (IllegalAccessException e) {
							CLog.e(e.getMessage());
						} catch (IllegalArgumentException e) {
							CLog.e(e.getMessage());
						}
						if (state != null && state == PROCESS_STATE_TOP) {
							currentApp = app;
							break;
						}
					}
				}
				if(currentApp != null){
					if(currentApp.processName != null)	topActivity = currentApp.processName;
					else				 				return false;
				}
				else{
					return false;
				}
			} else {
				// Before API 21, the first running task's top activity package is used instead.
				List<ActivityManager.RunningTaskInfo> runningTaskInfoList = manager.getRunningTasks(10);
				ActivityManager.RunningTaskInfo rt = runningTaskInfoList.get(0);
				topActivity = rt.topActivity.getPackageName();
			}

			CLog.e("TOP Activity : " + topActivity);
			boolean popupActivity = PMSUtil.getPopupActivity(context);
			if (popupActivity) {
				// Matching is by lowercase substring for "launcher" and "locker" (e.g.
				// "com.android.launcher3" matches) and by exact name for the listed packages and
				// this app's own package.
				if (topActivity.toLowerCase().indexOf("launcher") != -1) {
					return true;
				} else if (topActivity.toLowerCase().indexOf("locker") != -1) {
					return true;
				} else if (topActivity.equals("com.google.android.googlequicksearchbox")) {
					return true;
				} else if (topActivity.equals("com.cashslide")) {
					return true;
				} else if (topActivity.equals("com.kakao.home")) {
					return true;
				} else if (topActivity.equals(context.getPackageName())) {
					return true;
				} else if (topActivity.equals(context.getPackageName())) {
					return true;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		return false;
	}

}

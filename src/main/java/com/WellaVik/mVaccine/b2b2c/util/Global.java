/*
 * Holds app-wide status codes, notification ids and mutable static flags that other classes read
 * and write directly. ToastMessage turns one of the status codes into a short toast, subject to
 * those flags.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

public final class Global {
	public static final String MVACCINE_NOTICE = "";
	public final static int MVACCINE_SHOW_LICENSE = 12;
	public final static int MVACCINE_CONFIG_NOT_SET = 5;
	public final static int MVACCINE_LATEST_ENGINE = 9;
	public final static int MVACCINE_LATEST_PATTERN = 13;
	public final static int MVACCINE_NETWORK_FAIL = 14;
	public final static int MVACCINE_CHECK_RT = 15;

	public final static int MESSAGE_ID = 12345;
	public final static int REALTIME_SCAN_NOTI_ID = 13233;
	public final static int MESSAGE_ID1 = 123456;
	public final static int HEADUP_ROOTING_NOTI_ID = 481747582;

	/**
	 * When true, RootingCheckThread logs each pass, accepts setGracePeriod and may set a sleep
	 * interval below 10 seconds.
	 */
	public static boolean debug = false;

	/**
	 * Raw list rebuilt by MainBannerAsyncTask.parseBanners: cleared, then filled with one
	 * ConfigStringDecoder item per well-formed banner record.
	 */
	public static ArrayList mainBtmBanners = new ArrayList();

	public static boolean bShowToast = true;
	public static boolean bShowWarning = true;
	
	public static int bShowAbout = -1;
	
	public static int bBackgroundScan = -1;

	public static boolean bDualEngine=false;

	public static boolean checkRootProcess = true;

	public static boolean useBroadcast = true;

	/**
	 * Nothing is shown when bShowToast is false or the code matches no case. The config-not-set
	 * and network-fail codes also need bShowWarning, so warnings can be silenced while
	 * informational toasts still appear.
	 */
	public static void ToastMessage(Context context, int code) {
		if(!bShowToast) return;
		String msg;
		switch (code) {
		case MVACCINE_SHOW_LICENSE:
			msg = RootingCheckThread.unscramble("");
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			break;
		case MVACCINE_LATEST_ENGINE:
			msg = RootingCheckThread.unscramble("");
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			break;
		case MVACCINE_CONFIG_NOT_SET:
			if (bShowWarning) {
				msg = RootingCheckThread.unscramble("");
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
			break;
		case MVACCINE_LATEST_PATTERN:
			msg = RootingCheckThread.unscramble("");
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			break;
		case MVACCINE_NETWORK_FAIL:
			if (bShowWarning) {
				msg = RootingCheckThread.unscramble("");
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
			break;
		case MVACCINE_CHECK_RT:
			msg = RootingCheckThread.unscramble("");
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}

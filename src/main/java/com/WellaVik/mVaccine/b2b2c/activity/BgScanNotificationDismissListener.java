/*
 * Reports result code 1100 through BackgroundScan.setResultAndBroadcasting and finishes the
 * activity, then cancels both posted notifications when scan.notifyTag matches the unscrambled
 * tag.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.NotificationManager;
import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.ConfigStringDecoder;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.RootingCheckThread;

final class BgScanNotificationDismissListener implements DialogInterface.OnClickListener {
	final BackgroundScan scan;
	
	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		scan.setResultAndBroadcasting(1100);
		scan.finish();
		// Cancel the posted notifications
		if (RootingCheckThread.unscramble("").equals(scan.notifyTag)) {
			scan.notificationManager = (NotificationManager) scan.getSystemService(ConfigStringDecoder.getStringResource(""));
			scan.notificationManager.cancel(Global.MESSAGE_ID);
			scan.notificationManager.cancel(Global.MESSAGE_ID1);
		}
	}
	
	BgScanNotificationDismissListener(final BackgroundScan scan) {
		this.scan = scan;
	}
}

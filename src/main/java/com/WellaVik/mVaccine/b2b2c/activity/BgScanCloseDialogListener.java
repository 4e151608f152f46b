/*
 * Handles a BackgroundScanActivity dialog button. It sets result code 1100 and finishes the
 * activity, then cancels both posted notifications if notifyTag matches the key. In debug builds
 * it first logs the shared CommonUtil.isRun flag.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.util.Log;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.ConfigStringDecoder;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.strings.decoder.keys.Keys;

final class BgScanCloseDialogListener implements DialogInterface.OnClickListener {
	final BackgroundScanActivity activity;
	
	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		activity.setResult(1100);

		if (Global.debug)
			Log.d(BackgroundScanActivity.LOG_TAG, ConfigStringDecoder.getStringResource("") + CommonUtil.isRun);

		activity.finish();
		// Cancel the posted notifications
		if (Keys.getKey("").equals(activity.notifyTag)) {
			activity.notificationManager = (NotificationManager) activity.getSystemService(ConfigStringDecoder.getStringResource(""));
			activity.notificationManager.cancel(Global.MESSAGE_ID);
			activity.notificationManager.cancel(Global.MESSAGE_ID1);
		}
	}
	
	BgScanCloseDialogListener(final BackgroundScanActivity activity) {
		this.activity = activity;
	}
}

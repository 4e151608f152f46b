/*
 * Closes scanStopDialog and asks the scanner to stop if one exists. It then sends message 97 to
 * the activity handler, whether or not a scanner was present.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BgScanStopDialogListener implements DialogInterface.OnClickListener {
	
	final BackgroundScanActivity activity;
	
	BgScanStopDialogListener(final BackgroundScanActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		activity.scanStopDialog.dismiss();
		if (activity.scanner != null)
			activity.scanner.stopScan();
		activity.handler.sendEmptyMessage(97);
	}
}

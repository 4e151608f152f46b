/*
 * Dismisses the dialog, reports result code 1210 and finishes BackgroundScan, then calls
 * resumeWaitingScan. This call still runs because finish only requests that the activity close.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BgScanResumeDialogListener implements DialogInterface.OnClickListener {
	final BackgroundScan scan;
	
	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		dialog.dismiss();
		scan.setResultAndBroadcasting(1210);
		scan.finish();
		scan.resumeWaitingScan();
	}
	
	BgScanResumeDialogListener(final BackgroundScan scan) {
		this.scan = scan;
	}
}

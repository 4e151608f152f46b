/*
 * Closes the activity's scanStopDialog and resumes the paused scan on a new BgScanContinueThread,
 * so the resume call runs off the thread that delivered the click.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BgScanContinueDialogListener implements DialogInterface.OnClickListener {
	final BackgroundScanActivity activity;
	
	BgScanContinueDialogListener(final BackgroundScanActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final DialogInterface dialogInterface, final int i) {
		activity.scanStopDialog.dismiss();
		new BgScanContinueThread(activity).start();
	}
}

/*
 * Dialog button that opens the scan result log through BackgroundScanActivity.openResultLog; it
 * does not touch the dialog or the activity result.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BgScanOpenLogDialogListener implements DialogInterface.OnClickListener {
	
	final BackgroundScanActivity activity;
	
	BgScanOpenLogDialogListener(final BackgroundScanActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int i) {
		activity.openResultLog();
	}
}

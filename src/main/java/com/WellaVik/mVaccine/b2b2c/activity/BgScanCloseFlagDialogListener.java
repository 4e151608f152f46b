/*
 * Dismisses the dialog, sets result code 1200 on BackgroundScanActivity, sets userCancelled to
 * true and finishes the activity.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BgScanCloseFlagDialogListener implements DialogInterface.OnClickListener {
	final BackgroundScanActivity activity;
	
	@Override
	public void onClick(final DialogInterface dialogInterface, final int i) {
		dialogInterface.dismiss();
		activity.setResult(1200);
		activity.userCancelled = true;
		activity.finish();
	}
	
	BgScanCloseFlagDialogListener(final BackgroundScanActivity activity) {
		this.activity = activity;
	}
}

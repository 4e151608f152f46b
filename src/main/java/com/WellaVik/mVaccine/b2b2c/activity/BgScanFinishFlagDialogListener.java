/*
 * Dismisses the dialog, sets result code 1250 and userCancelled to true on BackgroundScanActivity,
 * and finishes it, so this button also counts as a user cancel.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BgScanFinishFlagDialogListener implements DialogInterface.OnClickListener {
	final BackgroundScanActivity activity;
	
	@Override
	public void onClick(final DialogInterface dialogInterface, final int i) {
		dialogInterface.dismiss();
		activity.setResult(1250);
		activity.userCancelled = true;
		activity.finish();
	}
	
	BgScanFinishFlagDialogListener(final BackgroundScanActivity activity) {
		this.activity = activity;
	}
}

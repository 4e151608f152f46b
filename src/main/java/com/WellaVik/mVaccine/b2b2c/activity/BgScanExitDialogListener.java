/*
 * Dismisses the dialog, sets result code 1200 and userCancelled on BackgroundScanActivity, then
 * finishes it; the steps are the same as in BgScanCloseFlagDialogListener.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BgScanExitDialogListener implements DialogInterface.OnClickListener {
	final BackgroundScanActivity activity;
	
	@Override
	public void onClick(final DialogInterface dialog, final int i) {
		dialog.dismiss();
		activity.setResult(1200);
		activity.userCancelled = true;
		activity.finish();
	}
	
	BgScanExitDialogListener(final BackgroundScanActivity activity) {
		this.activity = activity;
	}
}

/*
 * Dismisses the dialog, sets result 1210 on the handler's activity and marks scanDone, but leaves
 * the activity open.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ResultContinueFlagDialogListener implements DialogInterface.OnClickListener {
	final ScanActivityHandler handler;
	
	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		dialog.dismiss();
		handler.activity.setResult(1210);
		handler.activity.scanDone = true;
	}
	
	ResultContinueFlagDialogListener(final ScanActivityHandler handler) {
		this.handler = handler;
	}
}

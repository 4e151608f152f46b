/*
 * Dismisses the dialog, sets result 1220 on the handler's activity and marks scanDone, without
 * finishing the activity.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ResultSetFlagDialogListener implements DialogInterface.OnClickListener {
	final ScanActivityHandler handler;
	
	ResultSetFlagDialogListener(final ScanActivityHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		dialog.dismiss();
		handler.activity.setResult(1220);
		handler.activity.scanDone = true;
	}
}

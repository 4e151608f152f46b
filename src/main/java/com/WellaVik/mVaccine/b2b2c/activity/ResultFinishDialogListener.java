/*
 * Dismisses the dialog and finishes the ScanActivityHandler's activity with result code 1250.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ResultFinishDialogListener implements DialogInterface.OnClickListener {
	final ScanActivityHandler handler;
	
	ResultFinishDialogListener(final ScanActivityHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		dialog.dismiss();
		handler.activity.setResult(1250);
		handler.activity.finish();
	}
}

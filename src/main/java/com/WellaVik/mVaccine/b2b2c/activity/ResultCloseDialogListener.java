/*
 * Dismisses the dialog and finishes the activity held by ScanActivityHandler, with result code
 * 1200.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ResultCloseDialogListener implements DialogInterface.OnClickListener {
	final ScanActivityHandler handler;
	
	ResultCloseDialogListener(final ScanActivityHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		dialog.dismiss();
		handler.activity.setResult(1200);
		handler.activity.finish();
	}
}

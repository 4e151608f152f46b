package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ResultExitDialogListener implements DialogInterface.OnClickListener {
	final ScanActivityHandler handler;

	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		dialog.dismiss();
		// Set before finish() so the caller receives 1210 rather than the default result.
		handler.activity.setResult(1210);
		handler.activity.finish();
	}

	ResultExitDialogListener(final ScanActivityHandler handler) {
		this.handler = handler;
	}
}

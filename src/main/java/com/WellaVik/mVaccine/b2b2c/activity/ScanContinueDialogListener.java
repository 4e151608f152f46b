package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ScanContinueDialogListener implements DialogInterface.OnClickListener {
	final ScanActivity activity;

	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		dialog.dismiss();
		// Both flags are cleared so the cancel button works again; a null scanner is skipped.
		activity.userCancelled = false;
		activity.cancelRequested = false;
		if (activity.scanner != null)
			activity.scanner.resumeScan();
	}

	ScanContinueDialogListener(final ScanActivity activity) {
		this.activity = activity;
	}
}

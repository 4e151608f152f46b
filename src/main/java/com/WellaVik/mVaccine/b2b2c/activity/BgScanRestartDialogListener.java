package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BgScanRestartDialogListener implements DialogInterface.OnClickListener {
	
	final BackgroundScanActivity activity;
	
	BgScanRestartDialogListener(final BackgroundScanActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		activity.retryDialog.dismiss();
		if (activity.worker != null)
			activity.worker.stopScan();
		activity.handler.sendEmptyMessage(97);
	}
}

package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BgScanDismissExitListener implements DialogInterface.OnClickListener {
	final BackgroundScan scan;
	
	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		dialog.dismiss();
		scan.setResultAndBroadcasting(1220);
	}
	
	BgScanDismissExitListener(final BackgroundScan scan) {
		this.scan = scan;
	}
}

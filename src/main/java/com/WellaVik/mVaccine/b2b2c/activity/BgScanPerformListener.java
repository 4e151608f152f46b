package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BgScanPerformListener implements DialogInterface.OnClickListener {
	final BackgroundScan scan;
	
	BgScanPerformListener(final BackgroundScan scan) {
		this.scan = scan;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		scan.performAction();
	}
}

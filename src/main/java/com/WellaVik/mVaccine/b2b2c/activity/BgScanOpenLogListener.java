/*
 * Dialog button that opens the result log through BackgroundScan.openResultLog, without dismissing
 * the dialog itself.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BgScanOpenLogListener implements DialogInterface.OnClickListener {
	final BackgroundScan scan;
	
	BgScanOpenLogListener(final BackgroundScan scan) {
		this.scan = scan;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		scan.openResultLog();
	}
}

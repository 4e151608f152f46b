/*
 * Dismisses the dialog and reports result code 1220 through
 * BackgroundScan.setResultAndBroadcasting, without calling finish itself.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BgScanDismissDialogListener implements DialogInterface.OnClickListener {
	final BackgroundScan scan;
	
	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		dialog.dismiss();
		scan.setResultAndBroadcasting(1220);
	}
	
	BgScanDismissDialogListener(final BackgroundScan scan) {
		this.scan = scan;
	}
}

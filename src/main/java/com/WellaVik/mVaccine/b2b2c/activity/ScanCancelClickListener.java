/*
 * Shows ScanActivity's cancel dialog only while a scan has started and no cancel has been
 * requested yet; any other click does nothing.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

final class ScanCancelClickListener implements View.OnClickListener {
	final ScanActivity activity;
	
	@Override
	public void onClick(final View view) {
		if (activity.scanStarted && !activity.cancelRequested) {
			activity.showCancelDialog();
		}
	}
	
	ScanCancelClickListener(final ScanActivity activity) {
		this.activity = activity;
	}
}

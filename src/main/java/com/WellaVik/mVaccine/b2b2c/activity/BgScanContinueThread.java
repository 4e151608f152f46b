/*
 * Resumes the activity's scanner on its own thread, and does nothing while no scanner has been
 * created yet.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

final class BgScanContinueThread extends Thread {
	final BackgroundScanActivity activity;
	
	@Override
	public void run() {
		if (activity.scanner != null)
			activity.scanner.resumeScan();
	}
	
	BgScanContinueThread(final BackgroundScanActivity activity) {
		this.activity = activity;
	}
}

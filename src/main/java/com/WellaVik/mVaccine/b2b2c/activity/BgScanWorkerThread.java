package com.WellaVik.mVaccine.b2b2c.activity;

final class BgScanWorkerThread extends Thread {
	final BackgroundScanActivity activity;
	
	@Override
	public void run() {
		if (activity.scanner != null)
			activity.scanner.resumeScan();
	}
	
	BgScanWorkerThread(final BackgroundScanActivity activity) {
		this.activity = activity;
	}
}

/*
 * Handler that passes each message to BackgroundScanActivity.processMessage through a weak
 * reference, so pending messages do not keep the activity alive. Once the activity has been
 * collected, messages are dropped.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class WeakActivityHandler extends Handler {
	
	private final WeakReference<BackgroundScanActivity> activityRef;
	
	@Override
	public void handleMessage(final Message message) {
		final BackgroundScanActivity bgScan = activityRef.get();
		if (bgScan != null)
			bgScan.processMessage(message);
	}
	
	public WeakActivityHandler(final BackgroundScanActivity activity) {
		activityRef = new WeakReference<BackgroundScanActivity>(activity);
	}
}

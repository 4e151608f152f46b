package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.WellaVik.mVaccine.b2b2c.util.ConfigStringDecoder;
import com.WellaVik.mVaccine.b2b2c.util.ExtraKeyDecoder;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.ScanNotifier;

// Shows an alert or the "threats found" question after the mini scan's activity has finished.
public final class BackgroundScan extends Activity {
	String notifyTag;
	NotificationManager notificationManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		// The extras are read once here; notifyTag is kept so openResultLog can pass it to
		// ResultLogActivity.
		notifyTag = intent.getStringExtra(ConfigStringDecoder.getStringResource(""));
		// -1, the value when the extra is absent, matches none of the codes below, so it gets the
		// yes/no question.
		int category = intent.getIntExtra(ConfigStringDecoder.getStringResource(""), -1);
		String message = intent.getStringExtra(ExtraKeyDecoder.getResourceKey(""));
		// Not cancelable: the dialog closes only through a button, so every close goes through one
		// of the listeners.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message).setCancelable(false);
		if (category == 1200) {
			builder.setPositiveButton(android.R.string.ok, new BackgroundScanCancelListener(this));
		} else if (category == 1210) {
			builder.setPositiveButton(android.R.string.ok, new BgScanResumeDialogListener(this));
		} else if (category == 1220) {
			builder.setPositiveButton(android.R.string.ok, new BgScanDismissDialogListener(this));
		} else if (category == 1240) {
			builder.setPositiveButton(android.R.string.ok, new BackgroundScanExitListener(this));
		} else if (category == 1250) {
			builder.setPositiveButton(android.R.string.ok, new BgScanFinishDialogListener(this));
		} else {
			builder.setPositiveButton(android.R.string.yes, new BgScanOpenLogListener(this))
					.setNegativeButton(android.R.string.no, new BgScanNotificationDismissListener(this));
		}
		builder.create().show();
	}

	/**
	 * setResult comes first; the broadcast with the same code goes out only when
	 * Global.useBroadcast is set.
	 */
	void setResultAndBroadcasting(int resultCode) {
		setResult(resultCode);
		if (Global.useBroadcast)
			ScanNotifier.sendActionBroadcast(this, resultCode);
	}

	// stops the scan that the finished activity left running
	void stopScan() {
		// Does nothing when no BackgroundScanActivity is current or its scanner is null.
		BackgroundScanActivity waiting = BackgroundScanActivity.current;
		if (waiting != null && waiting.scanner != null)
			waiting.scanner.stopScan();
	}

	// lets the scan that waits for the user's answer go on
	void resumeWaitingScan() {
		BackgroundScanActivity waiting = BackgroundScanActivity.current;
		// Only sets the flag; nothing happens if no BackgroundScanActivity is current.
		if (waiting != null)
			waiting.scanReady = true;
	}

	// opens the result log
	void openResultLog() {
		Intent intent = new Intent(this, ResultLogActivity.class);
		intent.putExtra(ConfigStringDecoder.getStringResource(""), notifyTag);
		startActivity(intent);
		// Finishes after starting the log, so this dialog screen does not stay below it.
		finish();
	}
}

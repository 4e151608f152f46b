package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.RootingCheckThread;
import com.WellaVik.mVaccine.b2b2c.util.ScanNotifier;

// The rooting alert of the real-time monitor (RootingCheckThread).
public final class BgRtCheck extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		String title = intent.getStringExtra(RootingCheckThread.unscramble(""));
		String message = intent.getStringExtra(RootingCheckThread.unscramble(""));
		String detail = intent.getStringExtra(RootingCheckThread.unscramble(""));
		int code = intent.getIntExtra(RootingCheckThread.unscramble(""), -1);
		// A missing mode counts as ROOTING_EXIT_APP, so an absent extra gives the app-exit button.
		int mode = intent.getIntExtra(RootingCheckThread.unscramble(""), CommonUtil.ROOTING_EXIT_APP);
		// A non-empty detail goes first, on its own line above the message.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(detail != null && detail.length() > 0 ? detail + "\n" + message : message)
				.setCancelable(false);
		// Codes 93 and 94 take precedence over mode and offer only an OK that closes the alert.
		if (code == 93 || code == 94) {
			builder.setPositiveButton(android.R.string.ok, new FinishDialogListener(this));
		} else if (mode == CommonUtil.ROOTING_YES) {
			builder.setPositiveButton(android.R.string.ok, new BgRtCheckResultDialogListener(this));
		} else if (mode == CommonUtil.ROOTING_YES_OR_NO) {
			builder.setPositiveButton(android.R.string.yes, new ExitAppDialogListener(this))
					.setNegativeButton(android.R.string.no, new BgRtCheckResultDialogListener(this));
		} else {
			builder.setPositiveButton(android.R.string.ok, new ExitAppDialogListener(this));
		}
		builder.create().show();
	}

	/**
	 * From Android 12 (S) on, the system restricts this broadcast for ordinary apps, so it is sent
	 * only on older releases.
	 */
	void closeNotifiationBar() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
			sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	/**
	 * setResult precedes the optional broadcast, and both carry the same code.
	 */
	void SetResultAndBroadcasting(int resultCode) {
		setResult(resultCode);
		if (Global.useBroadcast)
			ScanNotifier.sendActionBroadcast(this, resultCode);
	}
}

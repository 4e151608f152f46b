/*
 * Dismisses the dialog, starts a ScanStopThread, sets stopped and sends message 16 to the handler.
 * The thread may still be running when the flag and the message are set.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ScanStopDialogListener implements DialogInterface.OnClickListener {
	final ScanActivity activity;
	
	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		dialog.dismiss();
		new ScanStopThread(activity).start();
		activity.stopped = true;
		activity.handler.sendEmptyMessage(16);
	}
	
	ScanStopDialogListener(final ScanActivity activity) {
		this.activity = activity;
	}
}

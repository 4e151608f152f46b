/*
 * Handles a BgRtCheck dialog button. It closes the notification bar and the dialog, sets result
 * code 1210, moves the task to the back, broadcasts the same code and finishes the activity.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BgRtCheckResultDialogListener implements DialogInterface.OnClickListener {
	final BgRtCheck check;
	
	@Override
	public void onClick(final DialogInterface dialog, final int id) {
		check.closeNotifiationBar();
		dialog.dismiss();
		check.setResult(1210);
		check.finish();
		check.moveTaskToBack(true);
		check.SetResultAndBroadcasting(1210);
		check.finish();
	}
	
	BgRtCheckResultDialogListener(final BgRtCheck check) {
		this.check = check;
	}
}

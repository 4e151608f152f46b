/*
 * Handles the result log button. If Global.useBroadcast is set, it first broadcasts a message,
 * then either closes ResultLogActivity or asks the user about curing.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

import com.WellaVik.mVaccine.b2b2c.util.ExtraKeyDecoder;
import com.WellaVik.mVaccine.b2b2c.util.Global;

final class ResultLogButtonClickListener implements View.OnClickListener {
	final ResultLogActivity activity;
	
	@Override
	public void onClick(final View view) {
		if (Global.useBroadcast)
			activity.sendBroadcastMessage(ExtraKeyDecoder.getResourceKey(""));
		
		// A cured result closes with 1230 when a reboot is required and with 1100 otherwise; an
		// uncured one shows the cure dialog and keeps the activity open.
		if (activity.isCured) {
			if (activity.rebootRequired) {
				activity.setResultAndBroadcasting(1230);
				activity.finish();
			}
			else {
				activity.setResultAndBroadcasting(1100);
				activity.finish();
			}
		}
		else
			activity.showIsCureDialog();
	}
	
	ResultLogButtonClickListener(final ResultLogActivity activity) {
		this.activity = activity;
	}
}

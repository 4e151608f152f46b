/*
 * Click listener that starts curing by calling ResultLogActivity.cureApp.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

final class ResultLogCureClickListener implements View.OnClickListener {
	final ResultLogActivity activity;
	
	@Override
	public void onClick(final View view) {
		activity.cureApp();
	}
	
	ResultLogCureClickListener(final ResultLogActivity activity) {
		this.activity = activity;
	}
}

/*
 * View click handler that forwards every click to MainActivity's scan_mini, keeping no state of
 * its own.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.view.View;

final class MiniScanClickListener implements View.OnClickListener {
    final MainActivity activity;

    MiniScanClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        activity.scan_mini();
    }
}

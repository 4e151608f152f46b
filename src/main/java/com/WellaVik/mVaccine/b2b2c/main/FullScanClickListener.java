/*
 * View click handler that forwards every click to MainActivity's scan_full, keeping no state of
 * its own.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.view.View;

final class FullScanClickListener implements View.OnClickListener {
    final MainActivity activity;

    @Override
    public void onClick(final View v) {
        activity.scan_full();
    }

    FullScanClickListener(final MainActivity activity) {
        this.activity = activity;
    }
}

/*
 * Dialog button handler that dismisses the dialog, sets result code 1200 on
 * BackgroundScanActivity, flags resultSet, then finishes the activity.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class DetectedCloseListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity activity;

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.dismiss();
        activity.setResult(1200);
        activity.resultSet = true;
        activity.finish();
    }

    DetectedCloseListener(final BackgroundScanActivity activity) {
        this.activity = activity;
    }
}

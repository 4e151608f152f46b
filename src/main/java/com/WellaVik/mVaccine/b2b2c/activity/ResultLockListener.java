/*
 * Dialog button handler that dismisses the dialog, sets result code 1220, flags resultSet and
 * scanReady, and leaves the activity open instead of finishing it.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ResultLockListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity activity;

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.dismiss();
        activity.setResult(1220);
        activity.resultSet = true;
        activity.scanReady = true;
    }

    ResultLockListener(final BackgroundScanActivity activity) {
        this.activity = activity;
    }
}

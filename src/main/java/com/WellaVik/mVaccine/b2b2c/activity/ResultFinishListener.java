/*
 * Dialog button handler that dismisses the dialog, sets result code 1240 on
 * BackgroundScanActivity, flags resultSet, then finishes the activity.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ResultFinishListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity activity;

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.dismiss();
        activity.setResult(1240);
        activity.resultSet = true;
        activity.finish();
    }

    ResultFinishListener(final BackgroundScanActivity activity) {
        this.activity = activity;
    }
}

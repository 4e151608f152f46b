package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity activity;

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.dismiss();
        activity.setResult(1210);
        activity.resultSet = true;
        activity.scanReady = true;
    }

    ExitConfirmListener(final BackgroundScanActivity activity) {
        this.activity = activity;
    }
}

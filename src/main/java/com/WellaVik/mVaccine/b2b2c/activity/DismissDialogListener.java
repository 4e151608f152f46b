/*
 * Dialog button handler that only dismisses the dialog and sets dialogDismissed, leaving the
 * activity's result unset and the activity running.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity activity;

    DismissDialogListener(BackgroundScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.dialogDismissed = true;
    }
}

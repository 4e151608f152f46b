/*
 * Dialog button handler that dismisses the dialog, sets result code 1200 on BgRtCheck and finishes
 * it, with no resultSet flag.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class FinishDialogListener implements DialogInterface.OnClickListener {
    final BgRtCheck check;

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.dismiss();
        check.setResult(1200);
        check.finish();
    }

    FinishDialogListener(final BgRtCheck check) {
        this.check = check;
    }
}

/*
 * Click listener for a dialog button that only closes the dialog it belongs to; the stored
 * activity is never read by the click.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  @Override public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  DialogDismissListener(MainActivity activity) {
    this.activity = activity;
  }
}

/*
 * View click handler that marks the scan activity as cancelled by the user, dismisses its current
 * dialog and clears the reference to it.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

final class DialogDismissListener implements View.OnClickListener {
  final ScanActivityHandler handler ;

  @Override
  public void onClick ( View v ) {
    handler.activity.userCancelled = true ;
    handler.activity.dialog.dismiss () ;
    handler.activity.dialog = null ;
  }

  DialogDismissListener ( ScanActivityHandler handler ) {
    this.handler = handler ;
  }
}

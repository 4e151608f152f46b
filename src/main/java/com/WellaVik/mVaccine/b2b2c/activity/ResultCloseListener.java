/*
 * Dialog button handler that closes the dialog, sets result code 1240 on the handler's activity
 * and finishes it, which ends the scan screen.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ResultCloseListener implements DialogInterface.OnClickListener {
  final ScanActivityHandler handler ;

  ResultCloseListener ( ScanActivityHandler handler) {
    this.handler = handler ;
  }

  @Override
  public void onClick ( DialogInterface dialog, int which ) {
    dialog.dismiss () ;
    handler.activity.setResult ( 1240 ) ;
    handler.activity.finish () ;
  }
}

/*
 * Dialog button handler that closes the dialog, sets result code 1200 on the handler's activity
 * and finishes it, which ends the scan screen.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ResultOkListener implements DialogInterface.OnClickListener {
  final ScanActivityHandler handler ;

  ResultOkListener( ScanActivityHandler handler ) {
    this.handler = handler ;
  }

  @Override
  public void onClick ( DialogInterface dialog , int which ) {
    dialog.dismiss () ;
    handler.activity.setResult ( 1200 ) ;
    handler.activity.finish () ;
  }
}

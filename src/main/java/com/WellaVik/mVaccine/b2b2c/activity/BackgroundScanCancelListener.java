/*
 * Dialog button handler that reports result code 1200, dismisses the dialog and finishes the
 * screen, and only after that stops the scan.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BackgroundScanCancelListener implements DialogInterface.OnClickListener {
  final BackgroundScan scan ;
  
  BackgroundScanCancelListener ( BackgroundScan scan ) {
    this.scan = scan ;
  }
  
  @Override
  public void onClick ( DialogInterface dialog , int which ) {
    scan.setResultAndBroadcasting ( 1200 );
    dialog.dismiss () ;
    scan.finish () ;
    scan.stopScan () ;
  }
}

/*
 * Dialog button handler that stops the scan first, then dismisses the dialog, reports result code
 * 1240 and finishes the screen, in the reverse order of the 1200 path.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BackgroundScanExitListener implements DialogInterface.OnClickListener {
  final BackgroundScan scan ;
  
  @Override
  public void onClick ( DialogInterface dialog , int which ) {
    scan.stopScan () ;
    dialog.dismiss () ;
    scan.setResultAndBroadcasting ( 1240 );
    scan.finish () ;
  }
  
  BackgroundScanExitListener ( BackgroundScan scan ) {
    this.scan = scan ;
  }
}

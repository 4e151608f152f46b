/*
 * Button handler that shows the scan activity's cancel dialog only while a scan has started and no
 * cancel has been requested.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

final class ScanClickListener implements View.OnClickListener  {
  final ScanActivity activity ;
  
  ScanClickListener ( ScanActivity activity ) {
    this.activity = activity ;
  }

  @Override
  public void onClick ( View button ) {
    if ( activity.scanStarted && !activity.cancelRequested )
      activity.showCancelDialog () ;
   }

}

/*
 * Runs the engine's stopScan on a separate thread and does nothing when the activity has no
 * scanner yet.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.util.Log;

import com.WellaVik.mVaccine.b2b2c.util.BannerSlotManager;
import com.WellaVik.mVaccine.b2b2c.util.Global;

final class ScanStopThread extends Thread {
  final ScanActivity activity ;
  
  @Override
  public void run () {
    if ( activity.scanner != null ) {
      activity.scanner.stopScan() ;
      if ( Global.debug )
        Log.d ( ScanActivity.TAG , BannerSlotManager.unscramble ( "" ) ) ;
    }
  }
  
  ScanStopThread ( ScanActivity activity ) {
    this.activity = activity ;
  }

}

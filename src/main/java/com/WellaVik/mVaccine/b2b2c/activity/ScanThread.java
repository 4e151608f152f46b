/*
 * Runs a whole scan session on a background thread while holding the static ScanActivity.lock, so
 * sessions that use this lock run one at a time. It creates the engine with the chosen scope,
 * optionally runs the root and su checks, and reports the device when a threat was found. It may
 * then show a progress step before calling runScan and checkStatus. The threat flags are cleared
 * at the start and again before checkStatus.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.solrelia.smartmedic.SmartMedicScanner;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;

final class ScanThread extends Thread {
  final ScanActivity activity ;
  
  ScanThread( ScanActivity activity ) {
    this.activity = activity ;
  }

  @Override
  public void run() {
    activity.threatFound = false ;
    activity.rootDetected = false ;
    activity.suDetected = false ;
    
    ScanActivity.lock.lock() ;
    {
      CommonUtil.isRunFromScanActivity = true;

      activity.scanner = new SmartMedicScannerImpl ( activity ) ;
      if ( activity.scanTarget != null ) {
        activity.scanner.setScanScope ( activity.scanTarget ) ;
      } else {
        // A null scanTarget falls back to the engine's default path.
        activity.scanner.setScanScope ( SmartMedicScanner.defaultPath ) ;
      }
    
      if ( activity.rootingEnabled || activity.scanSu ) {
        try {
          final boolean scanned = activity.scanner.scan() ;
          // A false result from loadEngine sends message 14, and the checks below still run.
          if ( !activity.scanner.loadEngine() )
            activity.handler.sendEmptyMessage ( 14 ) ;
          
          // Each flag needs scanned to be true and its option to be on; for example,
          // rootingEnabled with isSystemClean false sets rootDetected.
          if ( scanned && activity.rootingEnabled && !activity.scanner.isSystemClean() )
            activity.rootDetected = true ;

          if ( scanned && activity.scanSu && !activity.scanner.isPackageClean() )
            activity.suDetected = true ;
  
          if ( activity.rootDetected || activity.suDetected ) {
            activity.threatFound = true ;
            // A root or su finding marks a threat and clears the stored detection list through
            // deleteVList.
            ScanActivity.dbManager.deleteVList() ;
          }
        } catch ( Exception e ) {
          e.printStackTrace() ;
        }
      }
      
      if ( activity.threatFound && activity.reportDevice )
        CommonUtil.sendDeviceInfo ( activity.getApplicationContext() , activity.reportUrl ) ;
      
      // Sends message 12, pauses one second, then sends message 11 before the file scan starts.
      if ( activity.showProgress ) {
        activity.handler.sendEmptyMessage ( 12 ) ;
        
        try {
          sleep ( 1000 ) ;
        } catch ( InterruptedException e ) {
          e.printStackTrace();
        }
        
        activity.handler.sendEmptyMessage ( 11 ) ;
      }
      
      try { 
        activity.runScan() ;
      } catch ( Exception e ) {
        e.printStackTrace() ;
      }
      
      activity.threatFound = false ;
      activity.rootDetected = false ;
      activity.suDetected = false ;
      
      activity.checkStatus() ;
    }
    
    ScanActivity.lock.unlock() ;
    CommonUtil.isRunFromScanActivity = false;
  }
  
}

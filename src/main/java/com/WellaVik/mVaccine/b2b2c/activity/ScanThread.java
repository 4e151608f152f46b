package com.WellaVik.mVaccine.b2b2c.activity;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;

final class ScanThread extends Thread {
  final ScanActivity activity ;
  
  ScanThread( ScanActivity activity ) {
    this.activity = activity ;
  }

  @Override
  public void run() {
    activity.needDelete = false ;
    activity.rootDetected = false ;
    activity.suDetected = false ;
    
    ScanActivity.scanLock.lock() ;
    {
      CommonUtil.isRunFromScanActivity = true;

      if ( activity.targetPath != null ) {
        activity.scanner.setTarget ( activity.targetPath ) ;
      } else {
        activity.scanner.setTarget ( activity.defaultPath ) ;
      }
    
      if ( activity.checkRooting || activity.checkSu ) {
        try {
          final boolean isEngine = activity.scanner.checkEngine() ;
          if ( !activity.scanner.isEngineReady() )
            activity.handler.sendEmptyMessage ( 14 ) ;
          
          if ( isEngine && activity.checkRooting && !activity.scanner.isRootedFile() )
            activity.rootDetected = true ;

          if ( isEngine && activity.checkSu && !activity.scanner.isSuFile() )
            activity.suDetected = true ;
  
          if ( activity.rootDetected || activity.suDetected ) {
            activity.needDelete = true ;
            ScanActivity.vListDb.deleteVList() ;
          }
        } catch ( Exception e ) {
          e.printStackTrace() ;
        }
      }
      
      if ( activity.needDelete && activity.sendInfo )
        CommonUtil.sendDeviceInfo ( activity.getApplicationContext() , activity.deviceInfo ) ;
      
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
      
      activity.needDelete = false ;
      activity.rootDetected = false ;
      activity.suDetected = false ;
      
      activity.updateUi() ;
    }
    
    ScanActivity.scanLock.unlock() ;
    CommonUtil.isRunFromScanActivity = false;
  }
  
}

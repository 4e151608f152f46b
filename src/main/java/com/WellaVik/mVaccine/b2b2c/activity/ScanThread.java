package com.WellaVik.mVaccine.b2b2c.activity;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;

final class ScanThread extends Thread {
  final ScanActivity activity ;
  
  ScanThread( ScanActivity activity ) {
    this.activity = activity ;
  }

  @Override
  public void run() {
    ScanActivity.lock.lock() ;
    {
      CommonUtil.isRunFromScanActivity = true;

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
      
      activity.checkStatus() ;
    }
    
    ScanActivity.lock.unlock() ;
    CommonUtil.isRunFromScanActivity = false;
  }
  
}

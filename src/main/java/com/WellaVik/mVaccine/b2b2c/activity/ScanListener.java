/*
 * Receives callbacks from the scanning engine, writes their results into fields of the scan
 * activity, then signals the activity's handler with message codes 0, 1, 2 and 97. onProgress
 * starts a phase: it resets the counters, records the phase path and sets progressMax. onRisk and
 * onResult each add one to progressValue and may record detections. onFinished clears scanStarted,
 * sends 97 for the matching phases when the scan was not stopped, and destroys the engine. Risk
 * detections go into resultList, which is saved to a file after each addition, while named
 * detections go to the database and to infoMap.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.util.Log;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.RootingCheckThread;
import com.support.text.codec.Keys;
import com.solrelia.smartmedic.OnScanListener;
import com.solrelia.smartmedic.VLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class ScanListener implements OnScanListener {

  /**
   * Phase path as given to onProgress, which onFinished compares to decide whether to send 97.
   */
  String currentPath ;
  final ScanActivity scanActivity ;

  ScanListener ( ScanActivity scanActivity ) {
    this.scanActivity = scanActivity ;
  }

  @Override
  public void onRisk ( String path , float score ) {
    scanActivity.lastPath = path ;
    scanActivity.progressValue++ ;

    // scores above this threshold are recorded as detections
    if ( score > 41.0F ) {
      scanActivity.detectedCount++ ;

      // Paths already in infoMap through onResult are not added again, though detectedCount above
      // has still counted them; for example, a score of 41.0 is not recorded at all and 41.5 is.
      if ( scanActivity.infoMap == null || !scanActivity.infoMap.containsKey ( path ) ) {
        Map<String , String> map = new HashMap<String , String>() ;
        map.put ( RootingCheckThread.unscramble ( "" ) , "" ) ;
        map.put ( Keys.decode ( "" ) , path ) ;
        map.put ( RootingCheckThread.unscramble ( "" ) , String.valueOf ( score ) ) ;
        map.put ( Keys.decode ( "" ) , RootingCheckThread.unscramble ( "" ) ) ;
        scanActivity.loadBaseInfo ( map ) ;
        scanActivity.resultList.add ( map ) ;
        // Rewrites the saved file with the full result list after each new detection.
        CommonUtil.localMapWritetoFile ( scanActivity.getApplicationContext() , scanActivity.resultList , scanActivity.resultPath , false ) ;
      }
    }

    // Message 1 is sent after every risk callback, including scores at or below the threshold.
    scanActivity.handler.sendEmptyMessage ( 1 ) ;
  }

  @Override
  public void onResult ( final String path , final String name ) {
    scanActivity.lastPath = path ;
    scanActivity.progressValue++ ;

    // System apps still advance progressValue but return before any detection is recorded or any
    // message is sent.
    if(CommonUtil.isSystemApp(scanActivity.getApplicationContext().getPackageManager(), path)){
    	return;
    }
    
    // A null path or name also returns without sending a message.
    if ( path == null || name == null ) {
      return ;
    }

    String detection = name ;

    VLog.d ( ScanActivity.TAG , Keys.decode ( "" ) + path + RootingCheckThread.unscramble ( "" ) + name + Keys.decode ( "" ) );
    // An empty name counts as no detection, but message 0 is still sent.
    if ( detection.length () > 0 ) {
      scanActivity.detectedCount++ ;

      // Names containing a decoded marker also raise renamedCount and have another decoded
      // substring removed before the detection is stored.
      if ( name.contains ( RootingCheckThread.unscramble ( "" ) ) ) {
        scanActivity.renamedCount += 1 ;
        detection = detection.replace ( Keys.decode ( "" ) , "" ) ;
      }

      // A database row is inserted only when the path is not already listed, so repeated reports
      // add no duplicates, while infoMap gets the path either way.
      if ( !ScanActivity.dbManager.checkVList ( path ) ) {
        ScanActivity.dbManager.insertVList ( 
            "" , 
            path , 
            detection , 
            RootingCheckThread.unscramble ( "" ) 
            ) ;
      }
      
      if ( scanActivity.infoMap == null )
        scanActivity.infoMap = new HashMap<String, String>();

      scanActivity.infoMap.put ( path , path ) ;
    }

    scanActivity.handler.sendEmptyMessage ( 0 ) ;
  }

  @Override
  public void onProgress ( String path , int count ) {
    if ( Global.debug )
      Log.d ( ScanActivity.TAG , Keys.decode ( "" ) + path + RootingCheckThread.unscramble ( "" ) + count + Keys.decode ( "" ) ) ;

    // Each phase restarts the counters from zero, so progressValue against progressMax describes
    // only the current phase.
    scanActivity.scanStarted = true ;
    scanActivity.stopped = false ;
    currentPath = path ;
    scanActivity.progressMax = count ;
    scanActivity.progressValue = 0 ;
    scanActivity.detectedCount = 0 ;
    scanActivity.renamedCount = 0 ;
    scanActivity.lastPath = null ;

    // One phase path starts fresh result containers and sends 0, and the other keeps an existing
    // resultList, creating one only if none exists, and sends 1.
    if ( path.equals ( "" ) ) {
      scanActivity.resultList = new ArrayList<Map<String , String>>() ;
      scanActivity.infoMap = new HashMap<String , String>() ;
      scanActivity.handler.sendEmptyMessage ( 0 ) ;
    } else if ( path.equals ( "" ) ) {
      if ( scanActivity.resultList == null )
        scanActivity.resultList = new ArrayList<Map<String , String>>() ;
      scanActivity.handler.sendEmptyMessage ( 1 ) ;
    }
  }

  @Override
  public void onFinished ( String path ) {
    if ( Global.debug )
      Log.d ( ScanActivity.TAG , Keys.decode ( "" ) + path ) ;

    if ( Global.debug )
      Log.d ( ScanActivity.TAG , RootingCheckThread.unscramble ( "" ) + System.currentTimeMillis () ) ;
    
    scanActivity.scanStarted = false ;
    VLog.d ( ScanActivity.TAG , Keys.decode ( "" ) + scanActivity.stopped + RootingCheckThread.unscramble ( "" ) + currentPath ) ;

    // Only a scan that was not stopped sends 97, and for the first phase it is also held back
    // while resultPending is set.
    if (scanActivity.stopped == false) {

    	if(currentPath.equals("")) {
    		 if ( scanActivity.resultPending == false )
    	 		  scanActivity.handler.sendEmptyMessage ( 97 ) ;
    	} else if(currentPath.equals("")) {
    	scanActivity.handler.sendEmptyMessage ( 97 ) ;
    	}
    }

    // The engine is destroyed after every finish callback, whether the scan was stopped or not.
    scanActivity.scanner.destroyEngine();
  }

  @Override
  public void onStateChanged ( boolean stopped ){
    // Every state change sends message 2, whatever the value of stopped.
    scanActivity.handler.sendEmptyMessage ( 2 ) ;
  }

}

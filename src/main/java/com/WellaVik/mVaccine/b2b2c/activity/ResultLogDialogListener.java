/*
 * Dialog button handler that closes the result log activity with result code 1230 when resultOk is
 * set and 1100 otherwise, then posts notifications based on notifyTag. The notification work runs
 * after finish in this same call, because finish only schedules teardown.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.NotificationManager;
import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.Labels;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.RootingCheckThread;

final class ResultLogDialogListener implements DialogInterface.OnClickListener {
  final ResultLogActivity activity ;

  ResultLogDialogListener ( ResultLogActivity activity ) {
    this.activity = activity ;
  }

  @Override
  public void onClick ( DialogInterface dialog , int which ) {
    if ( activity.resultOk ) {
      activity.setResultAndBroadcasting ( 1230 ) ;
      activity.finish () ;
    } else {
      activity.setResultAndBroadcasting ( 1100 ) ;
      activity.finish () ;
    }

    if ( RootingCheckThread.unscramble ( "" ).equals ( activity.notifyTag ) == false ) {
      // With no result logs and showStart set, only the start notification is posted and the
      // method returns; otherwise the result-log notification is posted.
      if ( activity.resultLogs.size() < 1 && activity.showStart == true ) {
        activity.runStartNotification () ;
        return ;
      }

      activity.runResultLogNotification () ;

      activity.notificationManager = (NotificationManager) activity.getSystemService ( Labels.getLabel ( "" ) ) ;
      if ( RootingCheckThread.unscramble ( "" ).equals ( activity.notifyTag ) )
        activity.notificationManager.cancel ( Global.MESSAGE_ID1 ) ;
    }
  }
}

/*
 * Dialog button handler for the result log. It dismisses the activity's dialog and, unless
 * notifyTag equals a decoded key, posts the result-log notification, fetches the notification
 * manager and cancels Global.MESSAGE_ID when the tag matches a decoded key.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.NotificationManager;
import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.ExtraKeyDecoder;
import com.WellaVik.mVaccine.b2b2c.util.Global;

final class ResultLogCancelListener implements DialogInterface.OnClickListener {
  final ResultLogActivity activity ;

  @Override
  public void onClick ( DialogInterface dialog , int which ) {
    activity.dialog.dismiss () ;

    if ( ExtraKeyDecoder.getResourceKey("").equals ( activity.notifyTag ) == false ) {
      activity.runResultLogNotification () ;

      activity.notificationManager = (NotificationManager) activity.getSystemService ( ExtraKeyDecoder.getResourceKey("") ) ;
      if ( ExtraKeyDecoder.getResourceKey("").equals ( activity.notifyTag ) )
        activity.notificationManager.cancel ( Global.MESSAGE_ID ) ;
    }
  }

  ResultLogCancelListener ( ResultLogActivity activity ) {
    this.activity = activity ;
  }
}

/*
 * Dialog button handler that closes the dialog and sets the activity's dismissed flag, and leaves
 * the activity running.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class DismissFlagListener implements DialogInterface.OnClickListener {
  
  final ScanActivityHandler handler ;

  @Override
  public void onClick ( DialogInterface dialog , int which ) {
    dialog.dismiss () ;
    handler.activity.dismissed = true ;
  }

  DismissFlagListener ( ScanActivityHandler handler ) {
    this.handler = handler ;
  }

}

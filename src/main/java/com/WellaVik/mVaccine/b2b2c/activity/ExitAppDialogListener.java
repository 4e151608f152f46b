/*
 * Closes the notification bar and the dialog, sets result 1200, finishes BgRtCheck and moves its
 * task to the back. It then kills the app's own process, so nothing runs after killProcess.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ExitAppDialogListener implements DialogInterface.OnClickListener {

   final BgRtCheck check;

   @Override
   public void onClick(final DialogInterface dialog, final int id) {

      check.closeNotifiationBar();
      dialog.dismiss();
      
      check.setResult(1200);
      check.finish();
      check.moveTaskToBack(true);

      check.finish();
      android.os.Process.killProcess(android.os.Process.myPid());
   }

   ExitAppDialogListener(final BgRtCheck check) {
      this.check = check;
   }
}

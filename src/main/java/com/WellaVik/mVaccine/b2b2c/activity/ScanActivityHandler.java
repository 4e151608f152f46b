/*
 * Drives the scan screen's user interface from messages posted to this Handler, reading and
 * writing the fields of one ScanActivity directly. A message whose obj is set is treated only as a
 * progress update for the activity's progress dialog, whatever its what code. Otherwise the what
 * code picks the action: refreshing the status views (0, 1), managing the progress dialog (10, 11,
 * 12), showing toasts or non-cancelable alert dialogs, running a one-second countdown (100), or
 * setting a result code and finishing the activity. Message 10 or 12 has to create progressDialog
 * before any progress update can show it.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.util.DetectionSendThread;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.protect.strings.codec.Keys;
import com.solrelia.smartmedic.VLog;

import java.util.ArrayList;

/**
 * Each message is handled on the thread whose looper this Handler is bound to, so UI calls here
 * run there and never overlap each other.
 */
final class ScanActivityHandler extends Handler {
    /**
     * Strong reference to the screen whose views, flags and dialogs every branch below
     * manipulates; the Handler keeps no state of its own.
     */
    final ScanActivity activity;

    ScanActivityHandler(ScanActivity activity) {
        this.activity = activity;
    }

    /**
     * The obj check comes first, so a message carrying a Bundle never reaches the what-code
     * branches, even if it also has a what value.
     */
    @Override
    public void handleMessage(Message msg) {
        // The cast requires obj to be null or a Bundle; any other object type throws
        // ClassCastException before either branch runs.
        Bundle data = (Bundle) msg.obj;
        if (data != null) {
            // A bundle carries a progress update for the progress dialog
            if (data.containsKey(Keys.decrypt(""))) {
                // The progress value is applied directly to the dialog, so it is expected to lie
                // within that dialog's progress range.
                int progress = data.getInt(Keys.decrypt(""));
                // Updates are dropped while the activity is finishing or before message 10 or 12
                // has created a dialog, so early progress is lost rather than queued.
                if (!(this.activity.isFinishing() || this.activity.progressDialog == null)) {
                    // The horizontal dialog from message 10 is created hidden, so the first
                    // progress update is what makes it appear.
                    if (!this.activity.progressDialog.isShowing()) {
                        this.activity.progressDialog.show();
                    }
                    this.activity.progressDialog.setProgress(progress);
                }
            }
        } else if (msg.what == 0) {
            // The scan button is re-enabled on a status refresh only when allowCancel is set;
            // message 1 re-enables it unconditionally.
            if (this.activity.allowCancel) {
                this.activity.scanButton.setEnabled(true);
                this.activity.scanButton.setFocusable(true);
                this.activity.scanButton.setClickable(true);
                this.activity.scanButton.setSoundEffectsEnabled(true);
            }
            // Runs before the views are filled so that progressValue below reflects the refreshed
            // count.
            this.activity.updateProgress();
            // Long paths are shortened to their first 10 and last 15 characters
            String path = "";
            if (this.activity.lastPath != null) {
                // Paths of up to 28 characters are shown whole; for a 40-character path the text
                // keeps indices 0 to 9, then the separator text, then indices 25 to 39.
                if (this.activity.lastPath.length() <= 28) {
                    path = this.activity.lastPath;
                } else if (this.activity.lastPath.length() >= 15) {
                    path = path + this.activity.lastPath.substring(0, 10) + Keys.decrypt("") + this.activity.lastPath.substring(this.activity.lastPath.length() - 15);
                } else {
                    path = this.activity.lastPath;
                }
            }
            // Each view shows a resource string looked up through getResourceId followed by the
            // live value, so the resource text acts as a label prefix.
            this.activity.titleView.setText(this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt(""))) + path);
            this.activity.messageView.setText(this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt(""))) + this.activity.progressValue);
            this.activity.hintView.setText(this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt(""))) + this.activity.updater.getLocalVersion());
            // With dualEngine set, the label also appends extraText between two extra pieces of
            // text.
            if (!this.activity.dualEngine) {
                this.activity.labelView.setText(this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt(""))) + this.activity.extraMessage);
            } else {
                this.activity.labelView.setText(this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt(""))) + this.activity.extraMessage + Keys.decrypt("") + this.activity.extraText + Keys.decrypt(""));
            }
            // Only a non-null but empty field is filled from the updater; a null field is left
            // null and stays that way on later refreshes.
            if (this.activity.errorText != null && this.activity.errorText.length() == 0) {
                this.activity.errorText = this.activity.updater.getLocalVersion();
            }
            if (this.activity.detailText != null && this.activity.detailText.length() == 0) {
                this.activity.detailText = this.activity.updater.getSavePath();
            }
            // extraText is filled only in dual-engine mode, where the label above displays it.
            if (this.activity.dualEngine && this.activity.extraText != null && this.activity.extraText.length() == 0) {
                this.activity.extraText = this.activity.updater.getDualEngineDate();
            }
            // Whole seconds since startTime, truncated: 3,900 ms gives 3, which does not pass the
            // check below, while 4,000 ms gives 4.
            int diffSec = (int) ((System.currentTimeMillis() - this.activity.startTime) / 1000L);
            // Integer percentage, so progressMax must be non-zero or this throws
            // ArithmeticException; progressValue 45 of 50 gives 90, which is too far along for the
            // wait notice.
            int limitPercent = (this.activity.progressValue * 100) / this.activity.progressMax;
            // The notice is offered at most once per pending cycle: pendingFlag is set when the
            // dialog is built and is never cleared here, so later refreshes skip this block.
            if (this.activity.checkEnabled && !this.activity.pendingFlag && diffSec > 3 && limitPercent < 90) {
                if (this.activity.showNotice) {
                    // Show the wait dialog and start its countdown
                    this.activity.dialog = new Dialog(this.activity);
                    this.activity.dialog.setContentView(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt("")));
                    // Dimming is removed and outside touches are passed to the window behind, so
                    // the scan screen stays usable while the dialog is up.
                    this.activity.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    this.activity.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                    // Set before the show check, so even if the activity is finishing the dialog
                    // is not rebuilt on the next refresh.
                    this.activity.pendingFlag = true;
                    if (!this.activity.isFinishing()) {
                        this.activity.dialog.show();
                    }
                    this.activity.countdownView = (TextView) this.activity.dialog.findViewById(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt("")));
                    // Starts the countdown; each message 100 decrements the shown number and
                    // reschedules itself one second later.
                    this.activity.handler.sendEmptyMessageDelayed(100, 1000L);
                    this.activity.cancelButton = (Button) this.activity.dialog.findViewById(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt("")));
                    this.activity.cancelButton.setEnabled(true);
                    this.activity.cancelButton.setFocusable(true);
                    this.activity.cancelButton.setClickable(true);
                    this.activity.cancelButton.setSoundEffectsEnabled(true);
                    // The listener receives this Handler, giving it access to the same activity
                    // fields.
                    this.activity.cancelButton.setOnClickListener(new DialogDismissListener(this));
                } else {
                    // With notices disabled the scan is simply marked stopped; message 100 returns
                    // early whenever this flag is set.
                    this.activity.stopped = true;
                }
            }
        } else if (msg.what == 1) {
            // Unlike message 0, this refresh always re-enables the scan button, uses fixed
            // prefixes instead of resource strings, and neither fills empty fields nor checks for
            // the wait notice.
            this.activity.scanButton.setEnabled(true);
            this.activity.scanButton.setFocusable(true);
            this.activity.scanButton.setClickable(true);
            this.activity.scanButton.setSoundEffectsEnabled(true);
            this.activity.updateProgress();
            String path = "";
            if (this.activity.lastPath != null) {
                if (this.activity.lastPath.length() <= 28) {
                    path = this.activity.lastPath;
                } else if (this.activity.lastPath.length() >= 15) {
                    path = path + this.activity.lastPath.substring(0, 10) + Keys.decrypt("") + this.activity.lastPath.substring(this.activity.lastPath.length() - 15);
                } else {
                    path = this.activity.lastPath;
                }
            }
            this.activity.titleView.setText(Keys.decrypt("") + path);
            this.activity.messageView.setText(Keys.decrypt("") + this.activity.progressValue);
            if (!this.activity.dualEngine) {
                this.activity.labelView.setText(Keys.decrypt("") + this.activity.extraMessage);
            } else {
                this.activity.labelView.setText(Keys.decrypt("") + this.activity.extraMessage + Keys.decrypt("") + this.activity.extraText + Keys.decrypt(""));
            }
            this.activity.hintView.setText(Keys.decrypt("") + this.activity.updater.getLocalVersion());
        } else if (msg.what == 2) {
        } else {
            if (msg.what == 3) {
                this.activity.scanButton.setEnabled(true);
            } else if (msg.what == 4) {
                // Not cancelable, so the dialog closes only through its single button, whose
                // listener decides what happens next.
                AlertDialog alertDialog = new AlertDialog.Builder(this.activity).setTitle(Keys.decrypt("")).setMessage(Keys.decrypt("")).setCancelable(false).setPositiveButton(Keys.decrypt(""), new DismissFlagListener(this)).create();
                if (!this.activity.isFinishing() && alertDialog != null) {
                    alertDialog.show();
                }
            } else if (msg.what == 5) {
                // The toast is shown through the base context, so it remains visible after finish
                // closes the screen with result 1000.
                Global.ToastMessage(this.activity.getBaseContext(), Global.MVACCINE_CONFIG_NOT_SET);
                this.activity.setResult(1000);
                this.activity.finish();
            } else if (msg.what == 9) {
                Global.ToastMessage(this.activity.getBaseContext(), Global.MVACCINE_LATEST_ENGINE);
            } else if (msg.what == 10) {
                // A fresh horizontal dialog replaces the reference but is not shown; the first
                // Bundle update shows it.
                this.activity.progressDialog = new ProgressDialog(this.activity);
                this.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                this.activity.progressDialog.setMessage(this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt(""))));
            } else if (msg.what == 11) {
                if (this.activity.progressDialog != null && !this.activity.isFinishing()) {
                    // A dismissed dialog stays referenced, so a later Bundle update would show it
                    // again.
                    this.activity.progressDialog.dismiss();
                }
            } else if (msg.what == 12) {
                // The spinner style has no progress value and is shown immediately, unlike the
                // horizontal one from message 10.
                this.activity.progressDialog = new ProgressDialog(this.activity);
                this.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                this.activity.progressDialog.setMessage(this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt(""))));
                if (!this.activity.isFinishing() && this.activity.progressDialog != null) {
                    this.activity.progressDialog.show();
                }
            } else if (msg.what == 13) {
                Global.ToastMessage(this.activity.getBaseContext(), Global.MVACCINE_LATEST_PATTERN);
            } else if (msg.what == 14) {
                Global.ToastMessage(this.activity.getBaseContext(), Global.MVACCINE_NETWORK_FAIL);
            } else if (msg.what == 15) {
                Global.ToastMessage(this.activity.getBaseContext(), Global.MVACCINE_CHECK_RT);
            } else if (msg.what == 16) {
                PackageManager pm = this.activity.getApplicationContext().getPackageManager();
                // The list is rebuilt from the stored list through renewalVList; a null or empty
                // result ends the screen with code 1230, otherwise the result log starts.
                this.activity.items = ScanActivity.dbManager.renewalVList(pm, ScanActivity.dbManager.getVList());
                if (this.activity.items == null || this.activity.items.size() < 1) {
                    this.activity.setResult(1230);
                    this.activity.finish();
                } else {
                    this.activity.startResultLog(true);
                }
            } else if (msg.what == 92) {
                String message = this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt("")));
                // The dialog's outcome is decided entirely by ResultCloseListener; the same
                // pattern is used by 93 to 96, 98 and 200, each with its own listener.
                AlertDialog dialog = new AlertDialog.Builder(this.activity).setTitle(this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt("")))).setMessage(message).setCancelable(false).setPositiveButton(this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt(""))), new ResultCloseListener(this)).create();
                if (!this.activity.isFinishing() && dialog != null) {
                    dialog.show();
                }
            } else if (msg.what == 93) {
                String message;
                // When finishOnExit is set, the message is prefixed with the name held in
                // rootingApp.
                if (this.activity.finishOnExit) {
                    message = this.activity.rootingApp + Keys.decrypt("") + this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt("")));
                } else {
                    message = this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt("")));
                }
                AlertDialog dialog = new AlertDialog.Builder(this.activity).setTitle(this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt("")))).setMessage(message).setCancelable(false).setPositiveButton(this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt(""))), new ResultCloseDialogListener(this)).create();
                if (!this.activity.isFinishing() && dialog != null) {
                    dialog.show();
                }
            } else if (msg.what == 94) {
                String message = this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt("")));
                AlertDialog dialog = new AlertDialog.Builder(this.activity).setTitle(this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt("")))).setMessage(message).setCancelable(false).setPositiveButton(this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt(""))), new ResultOkListener(this)).create();
                if (!this.activity.isFinishing() && dialog != null) {
                    dialog.show();
                }
            } else if (msg.what == 95) {
                AlertDialog dialog = new AlertDialog.Builder(this.activity).setTitle(this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt("")))).setMessage(this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt("")))).setCancelable(false).setPositiveButton(this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt(""))), new ResultSetFlagDialogListener(this)).create();
                if (!this.activity.isFinishing() && dialog != null) {
                    dialog.show();
                }
            } else if (msg.what == 96) {
                // The only dialog here with two buttons: the positive one uses the exit listener
                // and the negative one the continue listener.
                AlertDialog dialog = new AlertDialog.Builder(this.activity).setTitle(this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt("")))).setMessage(this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt("")))).setCancelable(false).setPositiveButton(this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt(""))), new ResultExitDialogListener(this)).setNegativeButton(this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt(""))), new ResultContinueFlagDialogListener(this)).create();
                if (!this.activity.isFinishing() && dialog != null) {
                    dialog.show();
                }
            } else if (msg.what == 97) {
                // A detection report is sent on a background thread only in renewal mode with a
                // non-empty renewalPath; in that case renewalVList runs twice, once for the thread
                // and once below.
                if (this.activity.renewal && this.activity.renewalPath != null && !this.activity.renewalPath.equalsIgnoreCase("")) {
                    ArrayList vaccineScanList = ScanActivity.dbManager.renewalVList(this.activity.getPackageManager(), ScanActivity.dbManager.getVList());
                    new DetectionSendThread(this.activity.getApplicationContext(), this.activity.renewalPath, vaccineScanList).start();
                }
                PackageManager pm = this.activity.getApplicationContext().getPackageManager();
                this.activity.items = ScanActivity.dbManager.renewalVList(pm, ScanActivity.dbManager.getVList());
                VLog.d(ScanActivity.TAG, Keys.decrypt("") + (this.activity.items != null ? this.activity.items.size() : 0));
                // An empty or null list finishes with code 1000 here, whereas message 16 uses 1230
                // for the same case.
                if (this.activity.items == null || this.activity.items.size() < 1) {
                    this.activity.setResult(1000);
                    this.activity.finish();
                } else {
                    this.activity.startResultLog(true);
                }
            } else if (msg.what == 98) {
                AlertDialog dialog = new AlertDialog.Builder(this.activity).setTitle(this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt("")))).setMessage(this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt("")))).setCancelable(false).setPositiveButton(Keys.decrypt(""), new ConfirmCloseListener(this)).create();
                if (!this.activity.isFinishing() && dialog != null) {
                    dialog.show();
                }
            } else if (msg.what == 99) {
                // Finishes immediately with code 1100, with no dialog.
                this.activity.setResult(1100);
                this.activity.finish();
            } else if (msg.what == 100) {
                // Countdown tick of the wait dialog
                this.activity.countdownTicks++;
                if (this.activity.stopped) {
                    return;
                }
                // Ticks 1, 2 and 3 display 2, 1 and 0; the fourth tick finishes the screen with
                // code 1000 instead of displaying anything.
                if (this.activity.countdownTicks > 3) {
                    this.activity.setResult(1000);
                    this.activity.finish();
                    return;
                }
                if (this.activity.dialog != null && this.activity.countdownView != null) {
                    // The subtraction is evaluated before the string concatenation, so with
                    // countdownTicks 1 the text is "2" followed by the resource suffix.
                    this.activity.countdownView.setText(3 - this.activity.countdownTicks + this.activity.getResources().getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt(""))));
                    // The next tick is scheduled only while both the dialog and countdownView
                    // exist, so clearing either one ends the countdown without finishing the
                    // activity.
                    this.activity.handler.sendEmptyMessageDelayed(100, 1000L);
                }
            } else if (msg.what == 200) {
                String message = this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt("")));
                // Same non-cancelable single-button pattern as the other alerts, with
                // ResultFinishDialogListener handling the press.
                AlertDialog dialog = new AlertDialog.Builder(this.activity).setTitle(this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt("")))).setMessage(message).setCancelable(false).setPositiveButton(this.activity.getString(this.activity.getResourceId(Keys.decrypt(""), Keys.decrypt(""))), new ResultFinishDialogListener(this)).create();
                if (!this.activity.isFinishing() && dialog != null) {
                    dialog.show();
                }
            }
        }
    }
}

/*
 * Checks each start intent for a matching action and extras, then hands the named package to a
 * ScanThread unless the package manager reports it as a system app. On Android O and later it
 * first moves to the foreground with a notification from NotificationUtil, and onDestroy cancels
 * that same notification id. Each rejected path calls stop, and so does the scan thread when it
 * finishes; stop logs a reason with the last start id and then stops the service. The debug flag
 * from the intent is copied into Constants.debug and Global.debug before any other check.
 */
package com.WellaVik.mVaccine.b2b2c.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.WellaVik.mVaccine.b2b2c.Labels;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.ExtraKeyDecoder;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.NotificationUtil;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.Constants;

public final class OnInstallService extends Service {
    final String TAG = OnInstallService.class.getSimpleName();
    /**
     * Holds the start id of the most recent onStartCommand. stop only logs it, and stopSelf() is
     * called without it, so any stop ends the service whatever starts came later.
     */
    private int id = 0;
    /**
     * 서비스가 시작된 시점에 지정된 잡업을 처리한다.
     * @param intent
     * @param flags
     * @param id
     * @return START_NOT_STICKY
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int id) {
        this.id = id;
        // A null intent, action or extras bundle is rejected before any extra is read.
        if (intent != null && intent.getAction() != null && intent.getExtras() != null) {
            Constants.debug = Global.debug = intent.getBooleanExtra(ExtraKeyDecoder.getResourceKey(""), false);
            Bundle extras = intent.getExtras();
            if (intent.getAction().equals(Labels.getLabel("")) && extras.containsKey(ExtraKeyDecoder.getResourceKey(""))) {
                // On O and later, a service started from the background must call startForeground
                // soon after starting, so this happens before the scan thread is launched.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    showForegroundNotification();
                }
                String packageName = extras.getString(Labels.getLabel(""));
                // System apps are not scanned; the service stops at once and logs its own reason.
                if (!CommonUtil.isSystemApp(this.getApplicationContext().getPackageManager(), packageName))
                    new ScanThread(this, packageName).start();
                else
                    this.stop(Labels.getLabel(""));
            }
            else {
                this.stop(ExtraKeyDecoder.getResourceKey(""));
            }
        }
        else {
            this.stop(Labels.getLabel(""));
        }
        return START_NOT_STICKY;
    }

    /**
     * 서비스가 생성되었을 때 호출
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * 서비스가 종료될 때 실행
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the notification posted by showForegroundNotification, using the same
        // REALTIME_SCAN_NOTI_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(ExtraKeyDecoder.getResourceKey(""));
            nm.cancel(Global.REALTIME_SCAN_NOTI_ID);
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Looks up a resource in this package by type and name at run time. getIdentifier returns 0
     * when no such resource exists.
     */
    public int getResourceId(String type, String name) {
        return this.getResources().getIdentifier(name, type, this.getPackageName());
    }

    /**
     * Resolves the title, ticker and message strings and an icon by resource name, using a
     * different icon name from Lollipop on. It posts them through startForeground as a clearable
     * notification with no badge.
     */
    private void showForegroundNotification() {
        String iconDrawableName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Labels.getLabel("") : ExtraKeyDecoder.getResourceKey("");
        String titleStringName = ExtraKeyDecoder.getResourceKey("");
        String tickerStringName = ExtraKeyDecoder.getResourceKey("");
        String messageStringName = ExtraKeyDecoder.getResourceKey("");
        int titleResId = getResourceId(Labels.getLabel(""), titleStringName);
        int tickerResId = getResourceId(Labels.getLabel(""), tickerStringName);
        int messageResId = getResourceId(Labels.getLabel(""), messageStringName);
        String title = getString(titleResId);
        String ticker = getString(tickerResId);
        String message = getString(messageResId);
        startForeground(Global.REALTIME_SCAN_NOTI_ID,
                NotificationUtil.buildNotification(getApplicationContext(), null, title, ticker, message, getResourceId(Labels.getLabel(""), iconDrawableName), true, false));
    }
    /**
     * Stops with an empty reason; ScanThread calls this once its work is done.
     */
    void stop() {
        stop("");
    }
    void stop(String stopType) {
        VLog.log(TAG, ExtraKeyDecoder.getResourceKey("") + stopType + Labels.getLabel("") + id);
        OnInstallService.this.stopSelf();
    }
}

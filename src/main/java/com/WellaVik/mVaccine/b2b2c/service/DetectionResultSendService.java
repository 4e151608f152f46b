/*
 * A started service that does one thing per start: it sends an action broadcast through
 * ScanNotifier with the code 1100 and then stops itself. It never stays running and it returns no
 * binder.
 */
package com.WellaVik.mVaccine.b2b2c.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.WellaVik.mVaccine.b2b2c.activity.ResultLogActivity;
import com.WellaVik.mVaccine.b2b2c.util.ExtraKeyDecoder;
import com.WellaVik.mVaccine.b2b2c.util.RootingCheckThread;
import com.WellaVik.mVaccine.b2b2c.util.ScanNotifier;

public final class DetectionResultSendService extends Service {
    private final String TAG = DetectionResultSendService.class.getSimpleName();

    private void startResultActivity() {
        Intent intent = new Intent(this, ResultLogActivity.class);
        intent.putExtra(RootingCheckThread.unscramble(""), ExtraKeyDecoder.getResourceKey(""));
        intent.putExtra(RootingCheckThread.unscramble(""), false);
        intent.putExtra(ExtraKeyDecoder.getResourceKey(""), false);
        intent.putExtra(RootingCheckThread.unscramble(""), false);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The broadcast is sent before stopSelf, so it still goes out even though the service ends
        // in this same call. START_NOT_STICKY keeps the system from recreating the service after
        // it is killed.
        ScanNotifier.sendActionBroadcast(this, 1100);
        stopSelf();
        return Service.START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package com.WellaVik.mVaccine.b2b2c.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.WellaVik.mVaccine.b2b2c.Labels;
import com.WellaVik.mVaccine.b2b2c.service.OnInstallService;
import com.WellaVik.mVaccine.b2b2c.util.ExtraKeyDecoder;

// Hands each package broadcast to OnInstallService, which scans the package.
public class ScanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry "package:<name>"; without data there is no name to scan.
        if (intent.getData() == null) {
            return;
        }
        Intent service = new Intent(context, OnInstallService.class);
        service.setAction(Labels.getLabel(""));
        // For example, "package:com.example.app" gives "com.example.app".
        service.putExtra(ExtraKeyDecoder.getResourceKey(""), intent.getData().getSchemeSpecificPart());
        // From Android 8 (O) on, a start from the background needs startForegroundService, and the
        // service must then call startForeground soon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }
}

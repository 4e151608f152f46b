package com.WellaVik.mVaccine.b2b2c.activity;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.ConfigStringDecoder;
import com.vaccine.strings.codec.Keys;
import com.solrelia.smartmedic.OnScanListener;
import com.solrelia.smartmedic.VLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class BackgroundScanListener implements OnScanListener {
    final BackgroundScanActivity activity;
    String lastScanned;

    @Override
    public void onScanStart(String type, int count) {
        activity.scanning = true;
        lastScanned = type;
        activity.totalCount = count;
        activity.scannedCount = 0;
        activity.detectedCount = 0;
        activity.currentTarget = null;
        if (type.equals("")) {
            activity.detectedList = new ArrayList();
            activity.detectedMap = new HashMap();
        } else if (type.equals("") && activity.detectedList == null) {
            activity.detectedList = new ArrayList();
        }
    }

    @Override
    public void onScanResult(String type, float count) {
        activity.currentTarget = type;
        activity.scannedCount++;
        // Only results above this score are recorded as detections
        if (count > 41.0f) {
            activity.detectedCount++;
            if (activity.detectedMap==null || activity.detectedMap.containsKey(type) == false) {
                Map map = new HashMap();
                map.put(Keys.getKey(""), "");
                map.put(ConfigStringDecoder.getStringResource(""), type);
                map.put(Keys.getKey(""), String.valueOf(count));
                map.put(ConfigStringDecoder.getStringResource(""), Keys.getKey(""));
                activity.loadBaseInfo(map);
                activity.detectedList.add(map);
                CommonUtil.localMapWritetoFile(activity.getApplicationContext(), activity.detectedList, activity.resultFileName, false);
            }
        }
    }

    @Override
    public void onScanFinish(String type) {
        activity.scanning = false;
        if (lastScanned.equals("")) {
            if (activity.isStopped==false)
                activity.handler.sendEmptyMessage(97);
        } else if (lastScanned.equals("")) {
            activity.handler.sendEmptyMessage(97);
        }
        activity.scanNotifier.notifyFinished();
    }

    @Override
    public void onScanStop(boolean isExit) {
        activity.handler.sendEmptyMessage(2);
    }

    @Override
    public void onAppScanned(String packageName, String appName) {
        activity.currentTarget = packageName;
        activity.scannedCount++;
        if (CommonUtil.isSystemApp(activity.getApplicationContext().getPackageManager(), packageName)) {
            return;
        }
        if (packageName == null && appName == null) {
            return;
        }
        VLog.log(BackgroundScanActivity.TAG, new StringBuilder().insert(0, Keys.getKey("")).append(packageName).append(ConfigStringDecoder.getStringResource("")).append(appName).append(Keys.getKey("")).toString());
        if (appName.length() > 0) {
            activity.detectedCount++;
            if (appName.contains(ConfigStringDecoder.getStringResource(""))) {
                appName = appName.replace(Keys.getKey(""), "");
            }
            boolean isUnknown = BackgroundScanActivity.database.checkVList(packageName);
            if (!isUnknown) {
                BackgroundScanActivity.database.insertVList("", packageName, appName, ConfigStringDecoder.getStringResource(""));
            }
            if (activity.detectedMap==null) {
                activity.detectedMap = new HashMap();
            }
            activity.detectedMap.put(packageName, packageName);
        }
    }

    BackgroundScanListener(BackgroundScanActivity activity) {
        this.activity = activity;
        this.lastScanned = "";
    }
}

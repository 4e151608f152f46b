/*
 * Receives scanner callbacks and writes progress and findings into shared fields of the owning
 * BackgroundScanActivity. onProgress resets the counters at the start of a pass and may create
 * fresh result containers. onRisk and onResult each count one scanned package and record any
 * detection. onFinished and onStateChanged post message codes to the activity's handler. onResult
 * puts each package it records into cachedInfo, and onRisk skips any package already there, so a
 * package found by both paths is listed once.
 */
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
    /**
     * Holds the type from the latest onProgress; onFinished compares this, not its own argument,
     * to choose whether to send the completion message.
     */
    String lastScanned;

    @Override
    public void onProgress(String type, int count) {
        activity.scannerActive = true;
        lastScanned = type;
        activity.totalCount = count;
        activity.currentCount = 0;
        activity.detectedCount = 0;
        activity.appLabel = null;
        if (type.equals("")) {
            activity.detectedList = new ArrayList();
            activity.cachedInfo = new HashMap();
        } else if (type.equals("") && activity.detectedList == null) {
            activity.detectedList = new ArrayList();
        }
    }

    @Override
    public void onRisk(String packageName, float score) {
        activity.appLabel = packageName;
        activity.currentCount++;
        // Only results above this score are recorded as detections
        if (score > 41.0f) {
            activity.detectedCount++;
            // A null cachedInfo means onResult has recorded nothing yet, so any risk above the
            // threshold is added.
            if (activity.cachedInfo==null || activity.cachedInfo.containsKey(packageName) == false) {
                Map map = new HashMap();
                map.put(Keys.getKey(""), "");
                map.put(ConfigStringDecoder.getStringResource(""), packageName);
                map.put(Keys.getKey(""), String.valueOf(score));
                map.put(ConfigStringDecoder.getStringResource(""), Keys.getKey(""));
                activity.loadBaseInfo(map);
                activity.detectedList.add(map);
                // The full list, not just the new map, is passed to be written after each
                // addition.
                CommonUtil.localMapWritetoFile(activity.getApplicationContext(), activity.detectedList, activity.resultFileName, false);
            }
        }
    }

    @Override
    public void onFinished(String type) {
        activity.scannerActive = false;
        // On the first branch the completion message is held back when the user cancelled.
        if (lastScanned.equals("")) {
            if (activity.userCancelled==false)
                activity.handler.sendEmptyMessage(97);
        } else if (lastScanned.equals("")) {
            activity.handler.sendEmptyMessage(97);
        }
    }

    @Override
    public void onStateChanged(boolean isExit) {
        activity.handler.sendEmptyMessage(2);
    }

    @Override
    public void onResult(String packageName, String detection) {
        activity.appLabel = packageName;
        activity.currentCount++;
        // currentCount is already incremented above, so system apps still count as scanned even
        // though they are skipped here.
        if (CommonUtil.isSystemApp(activity.getApplicationContext().getPackageManager(), packageName)) {
            return;
        }
        if (packageName == null || detection == null) {
            return;
        }
        VLog.log(BackgroundScanActivity.LOG_TAG, new StringBuilder().insert(0, Keys.getKey("")).append(packageName).append(ConfigStringDecoder.getStringResource("")).append(detection).append(Keys.getKey("")).toString());
        // A detection of length zero leaves the package counted as scanned but not as detected.
        if (detection.length() > 0) {
            activity.detectedCount++;
            if (detection.contains(ConfigStringDecoder.getStringResource(""))) {
                detection = detection.replace(Keys.getKey(""), "");
            }
            boolean isUnknown = BackgroundScanActivity.dbManager.checkVList(packageName);
            // A row is inserted only when checkVList returns false for the package, so a repeated
            // result adds no second row.
            if (!isUnknown) {
                BackgroundScanActivity.dbManager.insertVList("", packageName, detection, ConfigStringDecoder.getStringResource(""));
            }
            if (activity.cachedInfo==null) {
                activity.cachedInfo = new HashMap();
            }
            // Marks the package so a later onRisk call for it adds no list entry.
            activity.cachedInfo.put(packageName, packageName);
        }
    }

    BackgroundScanListener(BackgroundScanActivity activity) {
        this.activity = activity;
        // Starting with a non-null value keeps onFinished from failing if it runs before any
        // onProgress.
        this.lastScanned = "";
    }
}

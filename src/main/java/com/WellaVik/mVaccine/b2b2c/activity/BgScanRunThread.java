package com.WellaVik.mVaccine.b2b2c.activity;

import com.WellaVik.mVaccine.b2b2c.Labels;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.ConfigStringDecoder;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.solrelia.smartmedic.VLog;

/**
 * Thread runs scanning and cleanup
 */
final class BgScanRunThread extends Thread {
	final BackgroundScanActivity activity;
	
	@Override
	public void run() {
		boolean result;
		
		activity.threatFound = false;
		activity.systemThreat = false;
		activity.packageThreat = false;
		BackgroundScanActivity.scanLock.lock();
		CommonUtil.isRun = true;
		CommonUtil.isRunFromBackgroundScanActivity = true;
		
		// Set targets for scan
		if (activity.customTargets != null)
			activity.scanner.setTargets(activity.customTargets);
		else
			activity.scanner.setTargets(activity.defaultTargets);
		
		if (activity.checkSystem || activity.checkPackages) {
			try {
				result = activity.scanner.scan();
				
				activity.scanner.close();
				if (result && activity.checkSystem && !activity.scanner.isSystemClean())
					activity.systemThreat = true;
				if (result && activity.checkPackages && !activity.scanner.isPackageClean())
					activity.packageThreat = true;
				if (activity.systemThreat || activity.packageThreat) {
					activity.threatFound = true;
					BackgroundScanActivity.virusList.deleteVList();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (activity.threatFound && activity.sendInfo)
			CommonUtil.sendDeviceInfo(activity.getApplicationContext(), activity.deviceInfo);
		
		if (activity.flagged) {
			activity.handler.sendEmptyMessage(12);
			try {
				Thread.sleep(1000);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		VLog.log(BackgroundScanActivity.logTag,
		         ConfigStringDecoder.getStringResource(""));
		
		if (Global.bBackgroundScan == 0) {
			try {
				activity.runScan(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = activity.runCheck(false);
			VLog.log(BackgroundScanActivity.logTag, Labels.getLabel("") + result);
			if (!result) {
				activity.threatFound = false;
				activity.systemThreat = false;
				activity.packageThreat = false;
				BackgroundScanActivity.scanLock.unlock();
				CommonUtil.isRunFromBackgroundScanActivity = false;
				CommonUtil.isRun = false;
				return;
			}
			VLog.log(BackgroundScanActivity.logTag, ConfigStringDecoder.getStringResource(""));
		}
		else {
			if (activity.finishEarly) {
				activity.setResult(1000);
				activity.finish();
			}
			result = activity.runCheck(true);
			VLog.log(BackgroundScanActivity.logTag, Labels.getLabel("") + result);
			if (result) {
				activity.setResult(1000);
				activity.finish();
			}
			try {
				activity.runScan(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = activity.runCheck(false);
			VLog.log(BackgroundScanActivity.logTag, ConfigStringDecoder.getStringResource("") + result);
			if (!result) {
				activity.threatFound = false;
				activity.systemThreat = false;
				activity.packageThreat = false;
				BackgroundScanActivity.scanLock.unlock();
				CommonUtil.isRunFromBackgroundScanActivity = false;
				CommonUtil.isRun = false;
				return;
			}
			activity.setResult(1000);
			activity.finish();
			try {
				activity.runScan(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		VLog.log(BackgroundScanActivity.logTag, Labels.getLabel(""));
		activity.threatFound = false;
		activity.systemThreat = false;
		activity.packageThreat = false;
		activity.cleanup();
		
		VLog.log(BackgroundScanActivity.logTag, ConfigStringDecoder.getStringResource(""));
		BackgroundScanActivity.scanLock.unlock();
		CommonUtil.isRunFromBackgroundScanActivity = false;
		CommonUtil.isRun = false;
		VLog.log(BackgroundScanActivity.logTag, Labels.getLabel(""));
	}
	
	BgScanRunThread(final BackgroundScanActivity activity) {
		this.activity = activity;
	}
}

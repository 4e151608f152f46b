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
		
		BackgroundScanActivity.stateLock.lock();
		CommonUtil.isRun = true;
		CommonUtil.isRunFromBackgroundScanActivity = true;
		
		if (activity.showProgress) {
			activity.handler.sendEmptyMessage(12);
			try {
				Thread.sleep(1000);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		VLog.log(BackgroundScanActivity.LOG_TAG,
		         ConfigStringDecoder.getStringResource(""));
		
		if (Global.bBackgroundScan == 0) {
			try {
				activity.cleanupAfterScan(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = activity.performScanCheck(false);
			VLog.log(BackgroundScanActivity.LOG_TAG, Labels.getLabel("") + result);
			if (!result) {
				BackgroundScanActivity.stateLock.unlock();
				CommonUtil.isRunFromBackgroundScanActivity = false;
				CommonUtil.isRun = false;
				return;
			}
			VLog.log(BackgroundScanActivity.LOG_TAG, ConfigStringDecoder.getStringResource(""));
		}
		else {
			if (activity.runInBackground) {
				activity.setResult(1000);
				activity.finish();
			}
			result = activity.performScanCheck(true);
			VLog.log(BackgroundScanActivity.LOG_TAG, Labels.getLabel("") + result);
			if (result) {
				activity.setResult(1000);
				activity.finish();
			}
			try {
				activity.cleanupAfterScan(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = activity.performScanCheck(false);
			VLog.log(BackgroundScanActivity.LOG_TAG, ConfigStringDecoder.getStringResource("") + result);
			if (!result) {
				BackgroundScanActivity.stateLock.unlock();
				CommonUtil.isRunFromBackgroundScanActivity = false;
				CommonUtil.isRun = false;
				return;
			}
			activity.setResult(1000);
			activity.finish();
			try {
				activity.cleanupAfterScan(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		VLog.log(BackgroundScanActivity.LOG_TAG, Labels.getLabel(""));
		activity.startScanning();
		
		VLog.log(BackgroundScanActivity.LOG_TAG, ConfigStringDecoder.getStringResource(""));
		BackgroundScanActivity.stateLock.unlock();
		CommonUtil.isRunFromBackgroundScanActivity = false;
		CommonUtil.isRun = false;
		VLog.log(BackgroundScanActivity.LOG_TAG, Labels.getLabel(""));
	}
	
	BgScanRunThread(final BackgroundScanActivity activity) {
		this.activity = activity;
	}
}

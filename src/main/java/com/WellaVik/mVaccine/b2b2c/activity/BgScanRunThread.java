/*
 * Runs one background scan pass for BackgroundScanActivity off the UI thread. It clears the threat
 * flags, takes the shared stateLock and raises both CommonUtil.isRun flags. It then builds a
 * SmartMedicScannerImpl with the requested scope and scans when autoScan or scanRootOption is on.
 * Next it branches on Global.bBackgroundScan, calling checkStatus and performScanCheck in a fixed
 * order, and either returns early or resets the flags and calls startScanning. The two early
 * returns and the normal end all unlock stateLock and clear both isRun flags, so any new way out
 * must do the same.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import com.WellaVik.mVaccine.b2b2c.Labels;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.ConfigStringDecoder;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.solrelia.smartmedic.SmartMedicScanner;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;

/**
 * Thread runs scanning and cleanup
 */
final class BgScanRunThread extends Thread {
	final BackgroundScanActivity activity;
	
	@Override
	public void run() {
		// Holds the scan outcome first and is then reused for each performScanCheck result.
		boolean result;
		
		// The flags start cleared so that a previous pass cannot leave a threat reported.
		activity.threatFound = false;
		activity.systemThreat = false;
		activity.packageThreat = false;
		BackgroundScanActivity.stateLock.lock();
		CommonUtil.isRun = true;
		CommonUtil.isRunFromBackgroundScanActivity = true;
		
		// Set targets for scan
		activity.scanner = new SmartMedicScannerImpl(activity);
		// A null scanCode falls back to the default scope, SmartMedicScanner.defaultCode.
		if (activity.scanCode != null)
			activity.scanner.setScanScope(activity.scanCode);
		else
			activity.scanner.setScanScope(SmartMedicScanner.defaultCode);
		
		// With both options off, no scan runs, all three flags stay false and the device report
		// below is skipped.
		if (activity.autoScan || activity.scanRootOption) {
			try {
				result = activity.scanner.scan();
				
				activity.scanner.close();
				// autoScan governs the system check and scanRootOption the package check. For
				// example, with autoScan true, scanRootOption false and an unclean package, no
				// threat is recorded.
				if (result && activity.autoScan && !activity.scanner.isSystemClean())
					activity.systemThreat = true;
				if (result && activity.scanRootOption && !activity.scanner.isPackageClean())
					activity.packageThreat = true;
				if (activity.systemThreat || activity.packageThreat) {
					activity.threatFound = true;
					// The stored V list is deleted only when a threat was found.
					BackgroundScanActivity.dbManager.deleteVList();
				}
			} catch (Exception e) {
				// A scan exception is printed, and the pass continues with whatever flags were set
				// before it.
				e.printStackTrace();
			}
		}
		// Device info is sent to reportUrl only when both threatFound and reportDevice are set.
		if (activity.threatFound && activity.reportDevice)
			CommonUtil.sendDeviceInfo(activity.getApplicationContext(), activity.reportUrl);
		
		if (activity.showProgress) {
			// Message 12 goes to the activity handler, then this thread waits one second before
			// the status checks; an interrupt only shortens the wait.
			activity.handler.sendEmptyMessage(12);
			try {
				Thread.sleep(1000);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		VLog.log(BackgroundScanActivity.LOG_TAG,
		         ConfigStringDecoder.getStringResource(""));
		
		// When bBackgroundScan is 0, one checkStatus(false) and one performScanCheck(false) decide
		// whether the pass goes on; a false result ends it early.
		if (Global.bBackgroundScan == 0) {
			try {
				activity.checkStatus(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = activity.performScanCheck(false);
			VLog.log(BackgroundScanActivity.LOG_TAG, Labels.getLabel("") + result);
			// This early exit clears the flags and releases the lock and both isRun flags, the
			// same as the end of run.
			if (!result) {
				activity.threatFound = false;
				activity.systemThreat = false;
				activity.packageThreat = false;
				BackgroundScanActivity.stateLock.unlock();
				CommonUtil.isRunFromBackgroundScanActivity = false;
				CommonUtil.isRun = false;
				return;
			}
			VLog.log(BackgroundScanActivity.LOG_TAG, ConfigStringDecoder.getStringResource(""));
		}
		else {
			// In this branch, finish with result 1000 can be requested up to three times: here if
			// runInBackground is set, after a true performScanCheck(true), and after the later
			// check passes. finish does not stop this thread.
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
				// checkStatus(true) runs between the two performScanCheck calls; any exception it
				// throws is printed and ignored.
				activity.checkStatus(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			result = activity.performScanCheck(false);
			VLog.log(BackgroundScanActivity.LOG_TAG, ConfigStringDecoder.getStringResource("") + result);
			// This is the same early exit as in the first branch.
			if (!result) {
				activity.threatFound = false;
				activity.systemThreat = false;
				activity.packageThreat = false;
				BackgroundScanActivity.stateLock.unlock();
				CommonUtil.isRunFromBackgroundScanActivity = false;
				CommonUtil.isRun = false;
				return;
			}
			activity.setResult(1000);
			activity.finish();
			try {
				activity.checkStatus(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		VLog.log(BackgroundScanActivity.LOG_TAG, Labels.getLabel(""));
		// The flags are reset again so that startScanning begins with no threat recorded.
		activity.threatFound = false;
		activity.systemThreat = false;
		activity.packageThreat = false;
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

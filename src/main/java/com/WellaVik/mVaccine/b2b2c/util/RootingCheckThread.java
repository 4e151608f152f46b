/*
 * Runs a polling loop that checks for rooting through CommonUtil.checkRootingNoReset every
 * sleepInterval, which defaults to 30 seconds. A positive result starts the BgRtCheck activity
 * with the alert texts and a result-specific extra, stops the thread through CommonUtil and ends
 * run. Otherwise it works out whether the app's package is in the foreground. Leaving the
 * foreground schedules a RootCheckTask after gracePeriod, which defaults to 30 minutes, and
 * returning cancels it. The setters and the running flag are changed from other threads while the
 * loop runs.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.WellaVik.mVaccine.b2b2c.activity.BgRtCheck;
import com.string.codec.keys.Keys;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

public final class RootingCheckThread extends Thread {

	private Context context = null;
	/**
	 * Volatile so that a call to stopMonitoring from another thread is seen by the loop. The loop
	 * only exits at its next condition check, after the current sleep.
	 */
	private volatile boolean running = true;
	private int mode = 0;
	private long sleepInterval = 30*1000;
	private boolean verbose;
	private long gracePeriod = 30 * 60 * 1000;
	private int runCount = 0;
	private Timer timer = null;
	/**
	 * Keeps at most one grace-period timer pending while the app stays in the background.
	 */
	private boolean timerScheduled = false;
	private String alertTitle = "";
	private String alertMessage = "";
	private String extraInfo = "";
	
	@Override
	public void run() {
		
		super.run();
		
		while (running) {
			// Output array filled by checkRootingNoReset; its slot 0 is read as the detail text
			// for one result value.
			String[] rootingInfo = new String[2];
			String scanDetail = "";
			String scanResult = CommonUtil.checkRootingNoReset(context, verbose, rootingInfo);
			if (Global.debug) 
				Log.d(Keys.getKey(""), RootingCheckThread.unscramble("")+scanResult);
			if (Global.debug) {				
				runCount++;
				Log.d(Keys.getKey(""), RootingCheckThread.unscramble("")+runCount);
			}
			
			
			if(Keys.getKey("").equals(scanResult)) scanDetail=rootingInfo[0];
			// Any result above zero triggers the alert. A result of 3 adds 94 and a result of 4
			// adds 93 plus the detail text; any other positive value carries the current mode
			// instead.
			if (Integer.parseInt(scanResult) > 0) {
				Intent i = new Intent(context, BgRtCheck.class);
				i.putExtra(RootingCheckThread.unscramble(""), alertTitle);
				i.putExtra(Keys.getKey(""), alertMessage);
				i.putExtra(RootingCheckThread.unscramble(""), extraInfo);
				if (Integer.parseInt(scanResult) == 3)
					i.putExtra(Keys.getKey(""), 94);
				else if (Integer.parseInt(scanResult) == 4) {
					i.putExtra(Keys.getKey(""), 93);
					i.putExtra(RootingCheckThread.unscramble(""), scanDetail);
				} else
					i.putExtra(RootingCheckThread.unscramble(""), this.mode);
				// Needed because the activity is started from a Context that is not an Activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);

				CommonUtil.stopRootingCheckThread();

				return;
			} 
			
			String ownPackage = context.getPackageName();
			
			ActivityManager am = (ActivityManager)context.getSystemService(Keys.getKey(""));
		    // Asks for at most ten tasks. checkRunningTasks below can stop the thread, yet this
		    // pass still finishes.
		    List <RunningTaskInfo> visibleTasks = am.getRunningTasks(10);
		    
		   
		    checkRunningTasks(visibleTasks);
		    
		    String foregroundPackages[] = null;
		   
		    // From Lollipop on, getRunningTasks no longer reliably lists other apps' tasks, so the
		    // foreground state comes from process importance instead.
		    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
		    	foregroundPackages = getForegroundPackages();
		    	
		    } else {
		    	foregroundPackages = getTopPackages(visibleTasks);
		    }
		    
			boolean foreground = false;
			
			if(foregroundPackages!=null) {
				for(String pkg:foregroundPackages) {
					if(pkg.equals(ownPackage)) {
						foreground = true;
						break;
					}
				}
			}
			if(Global.debug) Log.d(RootingCheckThread.unscramble(""), Keys.getKey("")+foreground);			
			
			// Example: the app goes to the background at one pass, so a timer is scheduled and
			// timerScheduled turns true. Later background passes skip this block until the app
			// returns to the foreground.
			if(!foreground && !timerScheduled && running) {
				if(Global.debug) Log.d(RootingCheckThread.unscramble(""), Keys.getKey("")+timerScheduled);
				timerScheduled = true;  
				timer = new Timer();
				RootCheckTask rctask = new RootCheckTask(this);
				timer.schedule(rctask, gracePeriod);
			} else if(foreground && timerScheduled && running) {
				if(Global.debug) Log.d(RootingCheckThread.unscramble(""), Keys.getKey("")+timerScheduled);
				timerScheduled = false; 
				// A cancelled Timer cannot be reused, which is why a new Timer is built each time
				// a task is scheduled.
				timer.cancel();
			}
			try {
				Thread.sleep(this.sleepInterval);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

		}
	}
	
	/**
	 * Returns only the package of the first task's top activity.
	 */
	private String[] getTopPackages(List <RunningTaskInfo> visibleTasks) {
		if(Global.debug) Log.d(RootingCheckThread.unscramble(""), Keys.getKey("")+visibleTasks.size());
		return new String[]{visibleTasks.get(0).topActivity.getPackageName()};
	}
	
	/**
	 * Returns as soon as one task has this app's package on top. If the last task is reached
	 * without a match, the thread is stopped through CommonUtil. Example: with three tasks and no
	 * match, the stop happens when cnt reaches 3. An empty list does nothing.
	 */
	private void checkRunningTasks(List <RunningTaskInfo> visibleTasks) {
		if(Global.debug) Log.d(RootingCheckThread.unscramble(""), Keys.getKey("")+visibleTasks.size());
		int cnt = 1;
		for (RunningTaskInfo task:visibleTasks) {
			if(Global.debug) Log.d(RootingCheckThread.unscramble(""), Keys.getKey("")+task.topActivity.getPackageName());
			if(Global.debug) Log.d(RootingCheckThread.unscramble(""), Keys.getKey("")+task.baseActivity.getPackageName());
		    if(context.getPackageName().equals(task.topActivity.getPackageName())) {
		    	return;
		    }
		    if(visibleTasks.size() == cnt) {
		    	if(Global.debug) Log.d(RootingCheckThread.unscramble(""), Keys.getKey(""));
		    	CommonUtil.stopRootingCheckThread();
		    }
		    cnt++;
		}
		
	}
	
	/**
	 * Takes packages only from the first process with foreground importance; the loop stops there,
	 * and the set removes duplicate package names.
	 */
	private String[] getForegroundPackages() {
		Set<String> pkgSet = new HashSet<String>();
	   ActivityManager am = (ActivityManager)context.getSystemService(RootingCheckThread.unscramble(""));
	   List<RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
	   if(Global.debug) Log.d(Keys.getKey(""), RootingCheckThread.unscramble("")+procInfos.size());
	   for(RunningAppProcessInfo proc:procInfos) {
		   if(Global.debug) Log.d(Keys.getKey(""), RootingCheckThread.unscramble("")+proc.processName);
	      if (proc.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
	      {
	            String[] pkgs = proc.pkgList;
	            pkgSet.addAll(Arrays.asList(pkgs));
	         break;
	      }
	   }
	   return pkgSet.toArray(new String[pkgSet.size()]); 
	}
	
	/**
	 * Takes effect only when Global.debug is set; otherwise the grace period stays at 30 minutes.
	 */
	public void setGracePeriod(long period){
		if(Global.debug) this.gracePeriod = period;
	}

	public RootingCheckThread(Context context, boolean verbose) {
		super();
		this.context = context;
		this.verbose = verbose;
		this.running = true;
		this.mode = 0;
		alertTitle = context.getString(getResourceId(context, RootingCheckThread.unscramble(""),Keys.getKey("")));
		alertMessage = context.getString(getResourceId(context, RootingCheckThread.unscramble(""),Keys.getKey("")));
		extraInfo = context.getString(getResourceId(context, RootingCheckThread.unscramble(""),Keys.getKey("")));
	}
	
	/**
	 * Looks the resource up by type and name in this app's package; getIdentifier returns 0 when
	 * none matches.
	 */
	public int getResourceId(Context context, String resType, String resName) {
		return context.getResources().getIdentifier(resName, resType, context.getPackageName());
	}

	public void setSleepInterval(long sleeptime) {
		// Outside debug builds, values under ten seconds are raised to it. For example, 5000
		// becomes 10000.
		if(sleeptime < 10*1000 && !Global.debug) sleeptime = 10*1000;
		this.sleepInterval = sleeptime;
	}

	public void stopMonitoring() {
		this.running = false;
	}

	public void setAlertMessage(String msg) {
		this.alertMessage = msg;
	}
	
	public void setAlertTitle(String title) {
		alertTitle = title;
	}
	
	public void cancelTimer() {
		if(timer!=null) { 
			this.timer.cancel();
			this.timer = null;
		}
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * Only sets the flag; it does not start a thread that has not started or has already finished.
	 */
	public void startMonitoring() {
		this.running = true;
	}
	
	// Decodes from the end, XOR-ing characters alternately with 0x79 and 0x10.
	public static String unscramble(String str) {
		int len = str.length();
		char[] xorlen = new char[len];
		// The index moves down two places per pass, and the inner break handles odd lengths. For
		// length 3, indexes 2 and 0 use 0x79 and index 1 uses 0x10.
		for (len -= 1; len >= 0;) {
			xorlen[len] = (char) ((char) str.charAt(len) ^ 0x79);
			if (--len < 0)
				break;
			xorlen[len] = (char) ((char) str.charAt(len) ^ 0x10);
			len -= 1;
		}
		String retStr = new String(xorlen);
		return retStr;
	}
}

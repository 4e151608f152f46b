/*
 * Main screen activity that registers two broadcast receivers when it is created and wires four
 * buttons to listeners that are given this activity. It launches either a foreground or a
 * background scan activity, each with a fixed set of boolean and string extras. Layout, view ids,
 * actions and extra keys are all resolved at runtime through the two decoder classes and
 * getResourceId. Both scan launches use one request code, so onActivityResult handles their result
 * codes the same way. onDestroy unregisters both receivers and cancels the two notification ids
 * declared here.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.WellaVik.mVaccine.b2b2c.activity.ScanActivity;
import com.WellaVik.mVaccine.b2b2c.receiver.ScanReceiver;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.StringDecoder;
import com.WellaVik.mVaccine.b2b2c.util.TextDecoder;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.Constants;

import java.io.File;

public final class MainActivity extends Activity {
	/**
	 * Shared by both scan launches; onActivityResult only acts on results that carry this code.
	 */
	public final static int requestCodeScan = 777;
	/**
	 * Both notification ids are cancelled in onDestroy when this activity is torn down.
	 */
	private final static int scanNotificationId = 12345;
	private final static int miniNotificationId = 123456;

	/**
	 * Kept as a field so that onDestroy can unregister the same instance that onCreate registered.
	 */
	BroadcastReceiver scanReceiver;

	
	/**
	 * Listens for the package-prefixed callback action and is unregistered in onDestroy.
	 */
	BroadcastReceiver codeReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getIdentifier returns 0 when no resource matches the name and type, so a wrong name
		// shows up only at runtime, not at compile time.
		setContentView(getResourceId(TextDecoder.decode(""), StringDecoder.decode("")));
		
		Constants.license_key = "";
		Constants.site_id = ""; // mWellaVik site id.
		
        // Sets the debug flag in both the library constants and Global; onActivityResult reads
        // Global.debug before it writes its debug log line.
        Constants.debug = Global.debug = true;
        
        // One filter collects four actions and one data scheme; once a scheme is added, the filter
        // only matches intents whose data URI uses that scheme.
        IntentFilter intentFilter = new IntentFilter();
        
        intentFilter.addAction(TextDecoder.decode(""));
		intentFilter.addAction(StringDecoder.decode(""));
        
        intentFilter.addAction(TextDecoder.decode(""));
        intentFilter.addAction(StringDecoder.decode(""));
        
    	intentFilter.addDataScheme(TextDecoder.decode(""));

        scanReceiver = new ScanReceiver();
        // On TIRAMISU and later the receiver is registered as exported, so broadcasts from other
        // apps can reach it; older versions use the two-argument call, which takes no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(scanReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        else registerReceiver(scanReceiver, intentFilter);
        
        
        
        // Because the action is prefixed with this package name, it stays distinct from other apps
        // that use the same suffix.
        IntentFilter callbackFilter = new IntentFilter();
        
        // Call Back 받을 action 설정(필수)
        callbackFilter.addAction(getPackageName() + StringDecoder.decode(""));
        
        // 브로드 캐스트 Receiver 설정(필수)
        codeReceiver = new CodeReceiver();
        // Registered as not exported on TIRAMISU and later, so only broadcasts sent from inside
        // this app reach the callback receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(codeReceiver, callbackFilter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(codeReceiver,callbackFilter); 
        
        
        // Each listener gets this activity as its callback target; for example, the version
        // button's listener calls showVersion.
        Button clearDataButton = (Button)findViewById(getResourceId(TextDecoder.decode(""), StringDecoder.decode("")));
        clearDataButton.setOnClickListener(new ClearDataClickListener(this));
        
        Button fullButton = (Button)findViewById(getResourceId(TextDecoder.decode(""), StringDecoder.decode("")));
        fullButton.setOnClickListener(new FullScanClickListener(this));
        
        Button miniButton = (Button)findViewById(getResourceId(TextDecoder.decode(""), StringDecoder.decode("")));
        miniButton.setOnClickListener(new MiniScanClickListener(this));
        
        ((Button)findViewById(getResourceId(TextDecoder.decode(""), StringDecoder.decode("")))).setOnClickListener(new VersionClickListener(this));
    }
    
    /**
     * Each putExtra pairs a decoded key with a fixed value; if two keys decode to the same text,
     * the later call overwrites the earlier value in the intent.
     */
    public void scan_full() { 
		Intent intent = new Intent(MainActivity.this, ScanActivity.class);
		intent.putExtra(TextDecoder.decode(""), true);
		intent.putExtra(StringDecoder.decode(""), true);
		intent.putExtra(TextDecoder.decode(""), true);
		intent.putExtra(StringDecoder.decode(""), true);
		intent.putExtra(TextDecoder.decode(""), false);
		intent.putExtra(StringDecoder.decode(""), true);
		intent.putExtra(TextDecoder.decode(""), true);
		intent.putExtra(StringDecoder.decode(""), true);
		intent.putExtra(TextDecoder.decode(""), true);
		intent.putExtra(StringDecoder.decode(""), true);
		intent.putExtra(TextDecoder.decode(""), true);
		intent.putExtra(StringDecoder.decode(""), false);
		intent.putExtra(TextDecoder.decode(""), true);
		intent.putExtra(StringDecoder.decode(""), false);
		intent.putExtra(TextDecoder.decode(""), false);
		intent.putExtra(StringDecoder.decode(""), TextDecoder.decode(""));
		intent.putExtra(StringDecoder.decode(""), true);
		intent.putExtra(TextDecoder.decode(""), StringDecoder.decode(""));
		intent.putExtra(TextDecoder.decode(""), true);
		
		// The result comes back through onActivityResult under requestCodeScan.
		startActivityForResult(intent, requestCodeScan);
	}
	
	/**
	 * Follows the same pattern as scan_full but targets BackgroundScanActivity with its own flag
	 * set; it shares requestCodeScan, so its results go through the same branches.
	 */
	public void scan_mini() {
		Intent intent = new Intent(MainActivity.this, BackgroundScanActivity.class);
		intent.putExtra(StringDecoder.decode(""), true);
		intent.putExtra(TextDecoder.decode(""), true);
		intent.putExtra(StringDecoder.decode(""), false);
		intent.putExtra(TextDecoder.decode(""), false);
		intent.putExtra(StringDecoder.decode(""), true);
		intent.putExtra(TextDecoder.decode(""), false);
		intent.putExtra(StringDecoder.decode(""), false);
		intent.putExtra(TextDecoder.decode(""), true);
		intent.putExtra(StringDecoder.decode(""), true);
		intent.putExtra(TextDecoder.decode(""), true);
		intent.putExtra(StringDecoder.decode(""), true);
		intent.putExtra(TextDecoder.decode(""), true);
		intent.putExtra(StringDecoder.decode(""), true);
		intent.putExtra(TextDecoder.decode(""), true);
		intent.putExtra(StringDecoder.decode(""), false);
		intent.putExtra(TextDecoder.decode(""), true);
		intent.putExtra(StringDecoder.decode(""), false);
		intent.putExtra(TextDecoder.decode(""), true);
		intent.putExtra(StringDecoder.decode(""), true);
		intent.putExtra(TextDecoder.decode(""), true);
		intent.putExtra(StringDecoder.decode(""), true);
		intent.putExtra(TextDecoder.decode(""), false);
		intent.putExtra(StringDecoder.decode(""), false);
		intent.putExtra(TextDecoder.decode(""), true);
		intent.putExtra(StringDecoder.decode(""), true);
		intent.putExtra(TextDecoder.decode(""), true);
		intent.putExtra(StringDecoder.decode(""), false);
		intent.putExtra(TextDecoder.decode(""), StringDecoder.decode(""));
		intent.putExtra(TextDecoder.decode(""), true);
		intent.putExtra(StringDecoder.decode(""), false);
		intent.putExtra(TextDecoder.decode(""), StringDecoder.decode(""));
		intent.putExtra(TextDecoder.decode(""), false);

		startActivityForResult(intent, requestCodeScan);
	}
	
    /**
     * Reads the local pattern version and the engine date from CommonUtil and joins them into one
     * message between decoded labels; the only button just dismisses the dialog.
     */
    public void showVersion() {
		String scanEngineVersion = CommonUtil.getLocalPatternVersion(this);
		String dualEngineDate = CommonUtil.getDualEngineDate(this);
		
		AlertDialog.Builder thisAlert = new AlertDialog.Builder(this);
		thisAlert.setPositiveButton(TextDecoder.decode(""), new DialogDismissListener(this));
		thisAlert.setMessage(
				StringDecoder.decode("") + scanEngineVersion + TextDecoder.decode("") +
				dualEngineDate
				);
		thisAlert.show();
    }
	
	@Override protected void onDestroy() {
		super.onDestroy();
		
		// The returned service is cast to NotificationManager, so the decoded name has to resolve
		// to the notification service or the cast throws.
		NotificationManager mNotiManager = (NotificationManager) getSystemService(StringDecoder.decode(""));
		// Cancelling an id that has nothing posted has no effect.
		mNotiManager.cancel(scanNotificationId);
		mNotiManager.cancel(miniNotificationId);

		Toast.makeText(this, TextDecoder.decode(""), Toast.LENGTH_SHORT).show();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so each call must pair with a registration made in onCreate.
		unregisterReceiver(scanReceiver);
		unregisterReceiver(codeReceiver);
		finish();
	}

	/**
	 * Every result code is logged first. For scan requests, 1200 or 1210 finishes this activity;
	 * 1000, 1010 and 1100 return with nothing done; 1230 writes a debug log only when Global.debug
	 * is true. Any other code falls through. For example, resultCode 1210 with requestCode 777
	 * leads to finish().
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		VLog.log(null, StringDecoder.decode("") + resultCode);
		
		if (requestCode == requestCodeScan) {
			if (resultCode == 1200 || resultCode == 1210) {
				finish();
			} else if(resultCode == 1000) {
				return;
			} else if(resultCode == 1010) {
				return;
			} else if (resultCode == 1100) {
				return;
			}
			else if(resultCode == 1230 && Global.debug) {
	        	Log.d(TextDecoder.decode(""), StringDecoder.decode(""));
	        }
		}
	}

	/**
	 * Looks the resource up by name and type within this package and returns 0 when nothing
	 * matches.
	 */
	public int getResourceId(String type, String name) {
		return getResources().getIdentifier(name, type, getPackageName());
	}
	
	// Deletes everything in the app's data directory except one entry.
	final void clearCache() {
		// The app data directory is taken to be the parent of the cache directory, so every
		// top-level entry there, the cache folder included, is checked against the one kept name.
		File cache = getCacheDir();
		File appDir = new File(cache.getParent());
		if (appDir.exists()) {
			String[] children = appDir.list();
			for (String s : children) {
				if(!s.equals(StringDecoder.decode(""))) {
					deleteRecursively(new File(appDir, s));
				}
			}
		}
	}

	/**
	 * Deletion is depth-first: children go before their parent because File.delete fails on a
	 * non-empty directory. The first failure stops the walk and returns false, leaving the
	 * remaining entries in place. A plain file skips the loop and is deleted directly.
	 */
	private boolean deleteRecursively(File dir) {
		if(dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteRecursively(new File(dir, children[i]));
				if(!success) return false;
			}
		}
		
		return dir.delete();
	}

	/**
	 * Starts a fresh task rooted at the app's launch activity, then ends the process with
	 * System.exit. The order matters because the restart intent must reach the system before the
	 * process ends.
	 */
	final void restartApp() {
		Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
		ComponentName cn = i.getComponent();
		Intent mainIntent = Intent.makeRestartActivityTask(cn);
		startActivity(mainIntent);
		System.exit(0);
	}
}

/*
 * Runs a device security scan through the SmartMedic library and reports its outcome. onCreate
 * reads the launch intent into many option fields, settles the engine options from the CPU and
 * library layout, and then takes one of three paths: it records supplied result data and posts a
 * handler message, it refuses a second run and finishes, or it starts a ScanThread. runScan does
 * the display, integrity and rooting checks before starting the engine scan, then waits in sleep
 * loops on fields that the handler, the click listeners and the cancel dialog change from other
 * threads. Outcomes reach the UI as numbered messages to ScanActivityHandler, and the result
 * screen's code is passed back as this activity's result before it finishes.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.WellaVik.mVaccine.b2b2c.Labels;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.ProgressWheel;
import com.solrelia.smartmedic.ManagerController;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;
import com.solrelia.smartmedic.core.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public final class ScanActivity extends Activity {
	static String TAG = "";
	static ReentrantLock lock = new ReentrantLock();
	/**
	 * Static, so it is shared by every instance of this activity; onCreate creates it only when it
	 * is still null.
	 */
	static DBManager dbManager;

	ArrayList items;
	String resultPath;

	ProgressDialog progressDialog;
	SmartMedicScannerImpl scanner;
	SmartMedicUpdater updater;
	String lastPath;
	ProgressWheel progressWheel;
	Map infoMap;
	String rootingApp = "";

	/**
	 * Passed to scanner.setScanMode only on the dual-engine path inside runScan's waitForResult
	 * branch.
	 */
	private int scanMode = 1;
	long startTime;
	int progressValue;
	int progressMax;
	int countdownTicks;
	int codeStatus;
	int retries = 0;

	boolean checkNative;
	boolean useAll;
	boolean showNotice;
	boolean allowCancel;
	boolean waitForResult;
	boolean resetAfterScan;
	private boolean skipPreCheck;
	/**
	 * Checked together with a non-null scanner in showCancelDialog, so pauseScan is called only
	 * once a scan has been marked as started.
	 */
	boolean scanStarted = false;
	boolean finishOnExit = false;
	boolean pauseEnabled = false;
	boolean hideButton = false;
	private boolean scanOnResume;
	boolean checkEnabled;
	boolean checkDevice;
	boolean allowDownload = false;
	boolean silent = false;
	boolean reportDevice = false;
	private boolean checkManager;
	boolean userCancelled = false;
	boolean scanSu;
	boolean threatFound, rootDetected, suDetected;
	boolean skipCheck = false;
	boolean updateNeeded = false;
	boolean downloadRequested = false;
	/**
	 * Gate for runScan's one-second polling loop; the scan does not start until this is true.
	 */
	boolean scanDone = false;
	/**
	 * Set by showCancelDialog; while true, runScan's pause loop keeps sleeping and does not call
	 * resumeScan.
	 */
	boolean cancelRequested = false;
	boolean resultPending = false;
	boolean skipNative = false;

	private boolean exitOnRoot = false;
	private boolean warnOnRoot = false;
	private boolean blockOnRoot = false;
	boolean rootingEnabled;
	private boolean showResult;
	private boolean showToast = true;
	private boolean showWarning = true;
	boolean showProgress;
	private boolean integrityEnabled = true;
	boolean pendingFlag;
	private int checkSuFileMode;

	boolean dualEngine = false;
	String packageFilter = "";
	/**
	 * Request code that startResultLog passes and that onActivityResult matches before it forwards
	 * the result and finishes.
	 */
	public static final int REQUEST_RESULT_LOG = 777;
	Button cancelButton = null;
	int displayMode = 1;
	String scanTarget;
	private String savedVersion = "";
	String extraMessage = "";
	String extraText = "";
	String errorText = "";
	String detailText = "";
	String reportUrl = "";
	AlertDialog confirmDialog;
	Dialog dialog = null;
	/**
	 * Built with this activity, so its messages can act on this instance's fields and views.
	 */
	Handler handler = new ScanActivityHandler(this);
	TextView extraView = null;
	TextView countdownView;
	boolean stopped;
	boolean dismissed;
	int detectedCount;
	int renamedCount;
	List<Map<String, String>> resultList;
	boolean renewal;
	String renewalPath;
	TextView titleView; 
	TextView messageView; 
	TextView hintView;
	TextView labelView;
	private int rootingDelay;
	private AlertDialog secondaryDialog;
	private AlertDialog extraDialog;
	private String resultData;
	private String resultKey;

	Button scanButton;
	
	/**
	 * Fills the three text views with string resources looked up by name; it needs the views bound
	 * first, so onCreate calls it only after the findViewById calls.
	 */
	private void applyLabels() {
		titleView.setText(getString(getResourceId(Labels.get(""), Labels.get(""))));
		messageView.setText(getString(getResourceId(Labels.get(""), Labels.get(""))));
		hintView.setText(getString(getResourceId(Labels.get(""), Labels.get(""))));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Orientation comes from the system-wide configuration rather than this activity's
		// resources; an orientation other than portrait or landscape sets no layout here.
		Configuration config = Resources.getSystem().getConfiguration();

		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(getResourceId(Labels.get(""), Labels.get("")));
		} else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(getResourceId(Labels.get(""), Labels.get("")));
		}
		if (dbManager == null){
			dbManager = DBManager.getInstance(getApplicationContext(), Labels.get(""), null, 1);
		}

		// Clears the stored V list on every creation, so a key inserted further down is the only
		// entry left from this launch.
		dbManager.deleteVList();

		CommonUtil.isRunFgOrBg = true;

		final Intent intent = getIntent();
		this.integrityEnabled = intent.getBooleanExtra(Labels.get(""), true);
		// The flag is copied into SmartMedic before init runs, so init sees the caller's choice;
		// the default is true when the extra is absent.
		SmartMedic.integrityCheckEnabled = this.integrityEnabled;

		// An init failure is only logged; whether the activity continues is decided by the
		// SmartMedicJni.loaded check that follows.
		try {
			SmartMedic.init(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Without the native library nothing can run, so the activity returns result code 1000 to
		// its caller and stops before any view is bound.
		if (!SmartMedicJni.loaded) {
			setResult(1000);
			finish();
			return;
		}

		if (Global.debug) logDeviceInfo();

		this.updater = new SmartMedicUpdaterImpl(this);
		this.scanButton = ((Button)findViewById(getResourceId(Labels.get(""), Labels.get(""))));
		// The button starts disabled, unfocusable and unclickable; it carries a ScanClickListener
		// until onConfigurationChanged swaps in a ScanCancelClickListener.
		this.scanButton.setEnabled(false);
		this.scanButton.setFocusable(false);
		this.scanButton.setClickable(false);
		this.scanButton.setSoundEffectsEnabled(false);
		this.scanButton.setOnClickListener(new ScanClickListener(this));

		this.titleView = ((TextView)findViewById(getResourceId(Labels.get(""), Labels.get(""))));
		this.messageView =((TextView)findViewById(getResourceId(Labels.get(""), Labels.get(""))));
		this.hintView = ((TextView)findViewById(getResourceId(Labels.get(""), Labels.get(""))));
		this.labelView = ((TextView)findViewById(getResourceId(Labels.get(""), Labels.get(""))));

		// Each option falls back to the default shown when the extra is missing; the string extras
		// fall back to null.
		scanOnResume = intent.getBooleanExtra(Labels.get(""), false);
		checkEnabled = intent.getBooleanExtra(Labels.get(""), true);
		checkDevice = intent.getBooleanExtra(Labels.get(""), true);
		checkNative = intent.getBooleanExtra(Labels.get(""), true);
		rootingEnabled = intent.getBooleanExtra(Labels.get(""), true);
		checkSuFileMode = intent.getIntExtra(Labels.get(""), 0);
		waitForResult =intent.getBooleanExtra(Labels.get(""), false);
		resetAfterScan = intent.getBooleanExtra(Labels.get(""), false);
		skipPreCheck = intent.getBooleanExtra(Labels.get(""), false);
		allowCancel = intent.getBooleanExtra(Labels.get(""), true);
		showProgress = intent.getBooleanExtra(Labels.get(""), false);
		exitOnRoot = intent.getBooleanExtra(Labels.get(""), false);
		warnOnRoot = intent.getBooleanExtra(Labels.get(""), false);
		blockOnRoot = intent.getBooleanExtra(Labels.get(""), false);
		this.resultPath = intent.getStringExtra(Labels.get(""));
		showResult = intent.getBooleanExtra(Labels.get(""), true);
		scanSu = intent.getBooleanExtra(Labels.get(""), true);
		showNotice = intent.getBooleanExtra(Labels.get(""), true);
		showToast = intent.getBooleanExtra(Labels.get(""), true);
		showWarning = intent.getBooleanExtra(Labels.get(""), true);
		dualEngine = intent.getBooleanExtra(Labels.get(""), false);
		skipNative = intent.getBooleanExtra(Labels.get(""), false);
		useAll = intent.getBooleanExtra(Labels.get(""), true);
		silent = intent.getBooleanExtra(Labels.get(""), false);
		extraMessage = intent.getStringExtra(Labels.get(""));
		reportDevice = intent.getBooleanExtra(Labels.get(""), false);
		reportUrl = intent.getStringExtra(Labels.get(""));
		pauseEnabled = intent.getBooleanExtra(Labels.get(""), true);
		packageFilter = intent.getStringExtra(Labels.get(""));
		displayMode = intent.getIntExtra(Labels.get(""), 1);
		scanMode = intent.getIntExtra(Labels.get(""), 1);
		rootingDelay = intent.getIntExtra(Labels.get(""), 0);
		checkManager = intent.getBooleanExtra(Labels.get(""), false);

		this.savedVersion = intent.getStringExtra(Labels.get(""));

		if (this.savedVersion != null) {
			this.updater.saveVersion(this.savedVersion);
		}

		boolean useArm64 = false;
		Context context = this.getApplicationContext();

		// When CommonUtil.checkExtractNatvieLibsOption returns false the answer comes from
		// CommonUtil.isArm64; otherwise it depends on whether a named file exists in the app's
		// library directory.
		if (!CommonUtil.checkExtractNatvieLibsOption(this.getApplicationContext())) {
			useArm64 = CommonUtil.isArm64();
		} else {
			String path = CommonUtil.getLibraryDir(context) + Labels.get("");

			VLog.log(TAG, Labels.get("") + this.dualEngine);

			File file = new File(path);
			useArm64 = file.exists();
		}

		// A true result turns off both the dual engine and the native check, which overrides
		// whatever the intent asked for.
		if (useArm64) {
			this.dualEngine = false;
			this.checkNative = false;
			VLog.log(TAG, Labels.get(""));
		}

		// With both dual engine and skipNative requested, skipNative is cleared only when
		// pauseEnabled is already true; otherwise both stay as given.
		if (this.dualEngine && this.skipNative) {
			if (this.pauseEnabled) {
				this.pauseEnabled = true;
				this.skipNative = false;
			}
		}

		if (this.dualEngine) {
			Global.bDualEngine = true;
		}
		

		hideButton = intent.getBooleanExtra(Labels.get(""), false);
			
		Global.bShowToast = showToast;
		Global.bShowWarning = showWarning;

		VLog.log(TAG, Labels.get("") + this.checkEnabled);
		VLog.log(TAG, Labels.get("") + this.checkDevice);
		VLog.log(TAG, Labels.get("") + this.checkNative);
		VLog.log(TAG, Labels.get("") + this.rootingEnabled);
		VLog.log(TAG, Labels.get("") + this.checkSuFileMode);
		VLog.log(TAG, Labels.get("") + this.waitForResult);
		VLog.log(TAG, Labels.get("") + this.resetAfterScan);
		VLog.log(TAG, Labels.get("") + this.skipPreCheck);
		VLog.log(TAG, Labels.get("") + this.allowCancel);
		VLog.log(TAG, Labels.get("") + this.showProgress);
		VLog.log(TAG, Labels.get("") + this.showResult);
		VLog.log(TAG, Labels.get("") + this.scanSu);
		VLog.log(TAG, Labels.get("") + this.showNotice);
		VLog.log(TAG, Labels.get("") + this.showToast);
		VLog.log(TAG, Labels.get("") + this.showWarning);
		VLog.log(TAG, Labels.get("") + this.silent);
		VLog.log(TAG, Labels.get("") + this.extraMessage);
		VLog.log(TAG, Labels.get("") + this.integrityEnabled);

		// A null path becomes an empty string, so startResultLog never puts a null path into the
		// intent.
		if (this.resultPath == null || this.resultPath.equals("")) {
			this.resultPath = "";
		}

		if (this.hideButton) {
			this.scanButton.setVisibility(View.GONE);
		}

		// Rooting checks with no reaction chosen default to warning: rootingEnabled true with
		// exitOnRoot, warnOnRoot and blockOnRoot all false ends with warnOnRoot true, which lets
		// runScan's rooting branch run.
		if (this.rootingEnabled && !exitOnRoot && !warnOnRoot && !blockOnRoot) {
			warnOnRoot = true;
		}
		

		applyLabels();

		if (this.skipPreCheck) {
			this.scanTarget = "";
		} else {
			this.scanTarget = "";
		}

		resultKey = intent.getStringExtra(Labels.get(""));
		resultData = intent.getStringExtra(Labels.get(""));
		
		// When result data comes with the intent, it is stored under its key only if that key is
		// not already present, message 97 is posted, and no scan thread is started.
		if (resultData != null && !"".equals(resultData)) {	
			if (!dbManager.checkVList(resultKey))
				dbManager.insertVList("", resultKey, resultData, Labels.get(""));
			
			handler.sendEmptyMessage(97);
		} else {
			this.progressWheel = ((ProgressWheel)findViewById(getResourceId(Labels.get(""), Labels.get(""))));
			this.progressWheel.setText(Labels.get(""));
			
			// If another scan screen is already marked as running, the user is shown a toast and
			// the activity returns 1000 at once instead of starting a second ScanThread.
			if (CommonUtil.isRunFromScanActivity || CommonUtil.isRunFromBackgroundScanActivity) {
				Toast.makeText(this, getString(getResourceId(Labels.get(""), Labels.get(""))), Toast.LENGTH_SHORT).show();
				setResult(1000);
				finish();
				return;
			} else {
				new ScanThread(this).start();
			}
		}
	}

	/**
	 * Holds CommonUtil.checkRootLock for the whole body and releases it at the end. Messages 10
	 * and 11 bracket each update step, so the handler can show and clear progress around it.
	 */
	final void checkStatus()
	  {
	    CommonUtil.checkRootLock.lock();
	    VLog.log(TAG, Labels.get(""));
	    if ((this.checkEnabled) && (this.skipCheck)) {
	      this.handler.sendEmptyMessage(10);
	    }
	    
	    this.updater.setHandler(this.handler);
	    
	    if (this.dualEngine) {
	      this.handler.sendEmptyMessage(10);
	      
	      this.updater.isDownloading();
	      this.handler.sendEmptyMessage(11);
	    }
	    
	    // A missing network is only logged; message 11 is still sent, so the bracket opened by
	    // message 10 is closed either way.
	    if (this.updateNeeded) {
	      try {
	    	  this.updater.needsUpdate();
	      } catch (NetworkNotAvailableException e) {
	        e.printStackTrace();
	      }
	      this.handler.sendEmptyMessage(11);
	    }
	    
	    if (this.downloadRequested) {
	      try {
	    	  this.updater.updateIfNeeded();
	      } catch (NetworkNotAvailableException e) {
	        e.printStackTrace();
	      }
	      this.handler.sendEmptyMessage(11);
	    }
	    
	    if ((this.checkEnabled) && (this.skipCheck)) {
	      this.handler.sendEmptyMessage(11);
	    }
	    // Both status checks run only when skipCheck is false and checkEnabled is true. Each sends
	    // its own message (13 for the device check, 9 for the native check) when
	    // Util.getStatusCode differs from its expected label.
	    try {
	      if (!this.skipCheck) {
	        if ((this.checkEnabled) && (this.checkDevice)) {
	          if (!Util.getStatusCode().equals(Labels.get(""))) {
	        	  this.handler.sendEmptyMessage(13);
	          }
	        }
	        
	        if ((this.checkEnabled) && (this.checkNative)) {
	          if (!Util.getStatusCode().equals(Labels.get(""))) {
	        	  this.handler.sendEmptyMessage(9);
	          }
	        }
	      }
	    } catch (Exception e1) {
	      e1.printStackTrace();
	    }
	    
	    // Reached after the status checks even when they throw, because their exceptions are
	    // caught above.
	    CommonUtil.checkRootLock.unlock();
	    VLog.log(TAG, Labels.get(""));
	  }

	/**
	 * Adds three entries to the given map and returns that same map: the APK source path, its size
	 * in bytes read through the file channel, and the app label. Any failure is logged and the map
	 * comes back holding whatever entries were added before the exception.
	 */
	Map loadBaseInfo(Map infoMap)
	  {
	    String pname = (String)infoMap.get(Labels.get(""));
	    try
	    {
	      PackageManager pm = getPackageManager();
	      ApplicationInfo info = pm.getPackageInfo(pname, 0).applicationInfo;
	      infoMap.put(Labels.get(""), info.sourceDir);
	      
	      FileInputStream fis = new FileInputStream(info.sourceDir);
	      infoMap.put(Labels.get(""),
	        String.valueOf(fis.getChannel().size()));
	      infoMap.put(Labels.get(""),
	        info.loadLabel(getPackageManager()).toString());
	      
	      return infoMap;
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    
	    return infoMap;
	  }
	  /**
	   * Runs the scan from the pre-checks through to the end, sleeping in polling loops, so
	   * calling it on the main thread would freeze the UI. Each early return leaves a handler
	   * message as the only outcome.
	   */
	  final void runScan()
	  {
	    this.scanner = new SmartMedicScannerImpl(this);
	    
	    // Only on API 19 and above with checkManager set: a secure or an external display sends
	    // message 200 and stops before a listener is attached.
	    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (this.checkManager)) {
	      if (ManagerController.hasSecureDisplay(this)) {
	        VLog.log(TAG, Labels.get(""));
	        handler.sendEmptyMessage(200);
	        return;
	      }
	      if (ManagerController.hasExternalDisplay(this)) {
	        VLog.log(TAG, Labels.get(""));
	        handler.sendEmptyMessage(200);
	        return;
	      }
	    }
	    
	    this.scanner.setListener(new ScanListener(this));
	    this.scanner.setScanScope(this.scanTarget);
	    
	    VLog.log(TAG, Labels.get(""));
	    
	    // A failed integrity check sends message 92 and stops before any rooting check or scan.
	    if (!Util.verifyIntegrity(getApplicationContext(), true)) {
	      handler.sendEmptyMessage(92);
	      return;
	    } 

	    if (this.rootingEnabled && (this.exitOnRoot || this.warnOnRoot || this.blockOnRoot))
	    {
	      if (this.showProgress) {
	        handler.sendEmptyMessage(15);
	      }
	      // scanOnce writes details into this two-slot array; the first slot holds the package
	      // that the rooting result refers to.
	      String[] rootingInfo = new String[2];
	      SmartMedicJni.checkSUFile = this.checkSuFileMode;
	      SmartMedicJni.rooting_DelayExit = this.rootingDelay;
	      String findRooting = scanner.scanOnce(scanSu, rootingInfo);
	      // When Global.checkRootProcess is false, one specific result is rewritten to another
	      // label before it is judged.
	      if ((!Global.checkRootProcess) && (Labels.get("").equals(findRooting))) {
	        findRooting = Labels.get("");
	      }
	      if (Labels.get("").equals(findRooting)) {
	        this.rootingApp = rootingInfo[0];
	        if (Global.debug) Log.d(this.TAG, Labels.get("") + rootingInfo[0]);
	        // A missing or empty package leaves rootingApp empty. A package whose display name
	        // cannot be resolved changes findRooting to another label value.
	        if ((this.rootingApp == null) || this.rootingApp.equals("")) {
	          this.rootingApp = "";
	        } else {
	          this.rootingApp = CommonUtil.findRootingAppName(this, this.rootingApp);
	          if (this.rootingApp == null) {
	            findRooting = Labels.get("");
	          }
	        }
	      }
	      // findRooting must parse as an integer, or parseInt throws. Codes 3 and 4 have their own
	      // messages (94 and 93) and end the scan. Any other positive code is handled by mode,
	      // where exitOnRoot wins over warnOnRoot, and warnOnRoot wins over blockOnRoot.
	      if (Integer.parseInt(findRooting) > 0)
	      {
	        if (Integer.parseInt(findRooting) == 3) {
	          this.handler.sendEmptyMessage(94);
	          return;
	        }
	        if (Integer.parseInt(findRooting) == 4) {
	          this.handler.sendEmptyMessage(93);
	          return;
	        }
	        if (this.exitOnRoot) {
	          this.handler.sendEmptyMessage(98);
	        	return;
	        }
	        // In the warn and block cases scanDone is left false here, so the loop below holds the
	        // scan until something sets it to true.
	        if (this.warnOnRoot) {
	          this.handler.sendEmptyMessage(96);
	        } else if (this.blockOnRoot) {
	          this.handler.sendEmptyMessage(95);
	        }
	      } else {
	        this.scanDone = true;
	      }
	    } else {
	      this.scanDone = true;
	    }
	    // Block until scanning is allowed to continue
	    while (!this.scanDone) {
	      // Polls once a second; interruptions are ignored and the flag is simply checked again.
	      try {
	        Thread.sleep(1000L);
	      }
	      catch (Exception localException) {}
	    }
	    VLog.log(TAG, Labels.get(""));
	    // Message 5 is sent only when neither waitForResult nor resetAfterScan is set; in that
	    // case no scan is started below unless the scanner is paused.
	    if ((!this.waitForResult) && (!this.resetAfterScan)) {
	      this.handler.sendEmptyMessage(5);
	    }
	    this.startTime = System.currentTimeMillis();
	    if (Global.debug) Log.d(Labels.get(""), Labels.get("") + this.startTime);
	    // Only the waitForResult path starts a scan here: without the engine when dualEngine is
	    // off, otherwise with the engine after the scan mode is set.
	    if (this.waitForResult)
	    {
	      if (!this.dualEngine) {
	        this.scanner.startScanWithoutEngine();
	      } else {
	        this.scanner.setScanMode(this.scanMode);
	        
	        if (this.pauseEnabled) {
	          this.scanner.startScanWithEngine();
	          // Exits only when the scanner is not paused and no cancel is pending. For example,
	          // after showCancelDialog pauses the scan with cancelRequested true, this loop keeps
	          // sleeping in 500 ms steps; once cancelRequested is false again, the next pass
	          // resumes the paused scan.
	          while ((this.scanner.isPaused()) || (cancelRequested)) {
	            try
	            {
	              Thread.sleep(500L);
	            } catch (InterruptedException e) {
	              e.printStackTrace();
	            }
	            if ((this.scanner.isPaused()) && (!cancelRequested)) {
	              this.scanner.resumeScan();
	            }
	          }
	          
	          System.currentTimeMillis();
	        } else {
	          this.scanner.startScanWithEngine();
	        }
	      }
	    }
	    // On every path, waits in 500 ms steps while the scanner reports being paused before the
	    // optional risk scan.
	    while (this.scanner.isPaused())
	    {
	      try
	      {
	        Thread.sleep(500L);
	      } catch (InterruptedException e) {
	        e.printStackTrace();
	      }
	    }
	    
	    if (this.resetAfterScan) {
	      this.scanner.startRiskScan();
	    }
	  }
	  
	  /**
	   * Opens ResultLogActivity with the detection flag, the result path and the showResult
	   * option, and expects an answer under REQUEST_RESULT_LOG.
	   */
	  final void startResultLog(boolean anyDetects)
	  {
	    if (Global.debug) Log.d(this.TAG, Labels.get(""));
	    Intent nextIntent = new Intent(this, ResultLogActivity.class);
	    nextIntent.putExtra(Labels.get(""), anyDetects);
	    nextIntent.putExtra(Labels.get(""), this.resultPath);
	    nextIntent.putExtra(Labels.get(""), this.showResult);
	    
	    startActivityForResult(nextIntent, REQUEST_RESULT_LOG);
	  }
	  
	  /**
	   * Passes the result screen's result code straight on as this activity's result and closes,
	   * so the caller sees the code chosen there; other request codes are only logged.
	   */
	  public void onActivityResult(int reqCode, int resultCode, Intent data)
	  {
	    super.onActivityResult(reqCode, resultCode, data);
	    if (Global.debug) Log.d(this.TAG, Labels.get("") + resultCode);
	    if (Global.debug) Log.d(this.TAG, Labels.get("") + reqCode);
	    
	    if (reqCode == REQUEST_RESULT_LOG) {
	      setResult(resultCode);
	      finish();
	    }
	  }
	  
	  /**
	   * super is not called, so the back key neither finishes nor leaves this screen.
	   */
	  public void onBackPressed()
	  {
	    if (Global.debug) Log.d(this.TAG, Labels.get(""));
	  }
	  
	  protected void onDestroy()
	  {
	    if (this.confirmDialog != null) {
	      this.confirmDialog.dismiss();
	    }
	    if (this.progressDialog != null) {
	      this.progressDialog.dismiss();
	    }
	    
	    if (this.dialog != null) {
	      this.dialog.dismiss();
	    }
	    
	    // Closes the database but keeps the static reference, so a later onCreate reuses this same
	    // DBManager instead of calling getInstance again.
	    if(dbManager != null)
	    	dbManager.closeDatabase();
	    	
	    super.onDestroy();
	  }
	  
	  protected void onRestart()
	  {
	    if (Global.debug) Log.d("", Labels.get(""));
	    super.onRestart();
	  }
	  
	  protected void onResume()
	  {
		if (Global.debug) Log.d("", Labels.get(""));
		super.onResume();
	  }
	  
	  protected void onPause()
	  {
        if (Global.debug) Log.d("", Labels.get(""));
        super.onPause();
        
        // Passing zero for both animations removes the transition animation when the activity is
        // paused.
        overridePendingTransition(0, 0);
	  }
	  
	  protected void onStart()
	  {
	    if (Global.debug) Log.d("", Labels.get(""));
	    super.onStart();
	  }
	  
	  protected void onStop()
	  {
	    if (Global.debug) Log.d(this.TAG, Labels.get(""));
	    super.onStop();
	  }
	  
	  void logDeviceInfo() {
	    DisplayMetrics outMetrics = getBaseContext().getResources().getDisplayMetrics();
	    int device_width = outMetrics.widthPixels;
	    int device_height = outMetrics.heightPixels;
	    
	    if (Global.debug) Log.d(Labels.get(""), Labels.get("") + device_width + Labels.get("") + device_height);
	    
	    if (Global.debug) Toast.makeText(getBaseContext(), Labels.get("") + device_width + Labels.get("") + device_height, Toast.LENGTH_SHORT).show();
	  }

	  public void updateProgress() {
	    // The view is looked up on every call because onConfigurationChanged replaces the layout
	    // without rebinding progressWheel.
	    this.progressWheel = ((ProgressWheel)findViewById(getResourceId(Labels.get(""), Labels.get(""))));
	    // Float division followed by a scale. For example, 30 of 120 gives a fraction of 0.25,
	    // which is 90 degrees and 25 percent. With progressMax at zero the division yields NaN or
	    // infinity, which casts to 0 or Integer.MAX_VALUE.
	    float fraction = (float) this.progressValue / this.progressMax;
	    float degrees = fraction * 360.0F;
	    int percent = (int)(fraction * 100.0F);
	    if (Global.debug)  Log.d(TAG, percent + Labels.get(""));
	    if (Global.debug) Log.d(TAG, (float) this.progressValue + Labels.get(""));
	    if (Global.debug) Log.d(TAG, (float) this.progressMax + Labels.get(""));
	    this.progressWheel.setProgress(degrees);
	    this.progressWheel.setText(percent + Labels.get(""));
	  }
	
	  // The first argument is the resource type, the second the resource name
	  public int getResourceId(String type, String name)
	  {  
	      Resources mResources = getResources();  
	      // getIdentifier returns 0 when no resource with that type and name exists in this
	      // package.
	      return mResources.getIdentifier(name, type, getPackageName());  
	  }  
	 
	  /**
	   * Reads a resource from the class path of the given class, with a label prefix added to the
	   * name, and wraps the stream in a BitmapDrawable.
	   */
	  public static Drawable loadDrawable(Class cls, String name) {
		    InputStream istr = cls.getResourceAsStream(Labels.get("") + name);
		    return new BitmapDrawable(istr);
	  }
	  
	  /**
	   * Reloads the layout for the new orientation and rebinds the views and the button, because
	   * the old view objects belong to the replaced layout.
	   */
	  @Override
	  public void onConfigurationChanged(Configuration newConfig) {
	      super.onConfigurationChanged(newConfig);
	      if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
	          setContentView(getResourceId(Labels.get(""), Labels.get("")));
	      }else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	          setContentView(getResourceId(Labels.get(""), Labels.get("")));
	      }

	      if (Global.debug) Log.d(TAG, Labels.get("") + hideButton);
    		  	  
	      this.titleView = ((TextView)findViewById(getResourceId(Labels.get(""), Labels.get(""))));
	      this.messageView = ((TextView)findViewById(getResourceId(Labels.get(""), Labels.get(""))));
	      this.hintView = ((TextView)findViewById(getResourceId(Labels.get(""), Labels.get(""))));
	      this.labelView = ((TextView)findViewById(getResourceId(Labels.get(""), Labels.get(""))));
	      this.scanButton = ((Button)findViewById(getResourceId(Labels.get(""), Labels.get(""))));

	      this.scanButton.setEnabled(false);
	      this.scanButton.setFocusable(false);
	      this.scanButton.setClickable(false);
	      this.scanButton.setSoundEffectsEnabled(false);
	      // After a rotation the button gets a ScanCancelClickListener instead of the
	      // ScanClickListener set in onCreate, and it stays disabled as before.
	      this.scanButton.setOnClickListener(new ScanCancelClickListener(this));	
	      
	      if (this.hideButton) {
	        this.scanButton.setVisibility(View.GONE);
	      }
	  }	

	  /**
	   * Sets both cancel flags before the dialog opens, so runScan's pause loop stops resuming the
	   * scan while the user decides. The dialog cannot be dismissed by tapping outside it, so only
	   * the stop or continue listener ends it.
	   */
	  final void showCancelDialog() {
          this.userCancelled = true;
          cancelRequested = true;
	      if (Global.debug) Log.d(TAG, Labels.get(""));
	      // Pauses only a scanner that exists and has been marked as started; before that, the
	      // flags alone keep the scan from resuming.
	      if ((this.scanner != null) && (this.scanStarted)) {
	        if (Global.debug) Log.d(TAG, Labels.get("") + this.scanner);
	        if (Global.debug) Log.d(TAG, Labels.get("") + this.scanStarted);
	        this.scanner.pauseScan();
	      }
	      this.confirmDialog =
	        new AlertDialog.Builder(this)
	        .setTitle(getString(getResourceId(Labels.get(""), Labels.get(""))))
	        .setMessage(getString(getResourceId(Labels.get(""), Labels.get(""))))
	        .setCancelable(false)
	        .setPositiveButton(getString(getResourceId(Labels.get(""), Labels.get(""))), new ScanStopDialogListener(this))
	        .setNegativeButton(getString(getResourceId(Labels.get(""), Labels.get(""))), new ScanContinueDialogListener(this)).create();
	  
	      // Showing a dialog on an activity that is finishing would fail, so the dialog is shown
	      // only while the activity is still active.
	      if (!isFinishing())
	      {
	        if (this.confirmDialog != null) {
	          this.confirmDialog.show();
	        }
	      }
	  }
}

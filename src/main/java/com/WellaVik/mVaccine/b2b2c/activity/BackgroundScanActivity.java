package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.WellaVik.mVaccine.b2b2c.util.BannerCallback;
import com.WellaVik.mVaccine.b2b2c.util.BannerDownloadAsyncTask;
import com.WellaVik.mVaccine.b2b2c.util.BannerSlotManager;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.ConfigStringDecoder;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.DetectionSendThread;
import com.WellaVik.mVaccine.b2b2c.util.ExtraKeyDecoder;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.MainBannerAsyncTask;
import com.WellaVik.mVaccine.b2b2c.util.NotificationUtil;
import com.WellaVik.mVaccine.b2b2c.util.ScanNotifier;
import com.solrelia.smartmedic.ManagerController;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;
import com.solrelia.smartmedic.core.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public final class BackgroundScanActivity extends Activity implements BannerCallback {
    public static Toast currentToast = null;
    public static final int REQUEST_RESULT_LOG = 0x309;
    public static long waitUnitMs = 1000L;
    public static long waitMultiplier = 10L;
    private static final int RESULT_NOTIFICATION_ID = 0x1E240;
    private static final int SCAN_NOTIFICATION_ID = 0x3039;
    static ReentrantLock stateLock = new ReentrantLock();
    static DBManager dbManager;
    static BackgroundScanActivity current;
    static String LOG_TAG = "";
    boolean enableDetection;
    boolean scanSystem;
    public String warningMessage = "";
    public String errorMessage = "";
    public String infoMessage = "";
    public String dialogTitle = "";
    boolean resetFlag;
    private TextView nameText;
    private TextView currentText;
    private TextView totalText;
    private TextView localVersionText;
    private TextView updateText;
    private TextView checksumText;
    private AlertDialog resultDialog;
    private AlertDialog scanStartDialog;
    AlertDialog scanStopDialog;
    String notifyTag;
    private boolean startFlag;
    private ProgressDialog progressDialog;
    boolean progressActive = false;
    int totalCount;
    int currentCount;
    int maxCount;
    String appLabel;
    boolean updateNeeded = false;
    boolean downloadPending = false;
    boolean scannerActive = false;
    boolean scanOnStart;
    private boolean runFgOrBg;
    boolean runInBackground;
    public boolean forceRootAlert = false;
    boolean scanReady = false;
    boolean userCancelled = false;
    boolean dialogDismissed = false;
    int detectedCount;
    List detectedList;
    String resultFileName = "";
    public boolean resultSet = false;
    String rootingAppName = "";
    Map cachedInfo;
    NotificationManager notificationManager;
    ArrayList resultList;
    boolean autoScan;
    SmartMedicUpdater updater;
    SmartMedicScannerImpl scanner;
    private boolean rootAlert = false;
    private String vListKey;
    private boolean showExitConfirm = false;
    private String vListData;
    private boolean showCloseConfirm = false;
    private boolean showAbout = false;
    private boolean dualEngine = false;
    private ImageButton actionButton;
    boolean showProgress;
    private boolean backgroundEnabled = false;
    private boolean finishOnExit;
    String bannerUrl = "";
    int scanType = 1;
    private boolean showToastFlag = true;
    private boolean showWarningFlag = true;
    private boolean quietMode;
    private boolean verbose = false;
    private boolean delayedMessage = false;
    String scanCode;
    private String renewalPath = "";
    private boolean requireSecureDisplay;
    private int scanDepth = 1;
    private boolean renewal = false;
    private String updateVersion = "";
    private boolean notifyEnabled = true;
    boolean notifyFlag;
    private boolean skipNotify;
    private boolean showLoading = true;
    private boolean showAboutFlag = false;
    private int rootingDelayExit;
    private int checkSuMode;
    private ImageView progressImage;
    private boolean canGoBack = false;
    private BannerCallback bannerCallback;
    private boolean integrityCheck = true;
    boolean reportDevice = false;
    String reportUrl = "";
    boolean scanRootOption;
    boolean threatFound, systemThreat, packageThreat;
    final WeakActivityHandler handler = new WeakActivityHandler(this);

    public static Drawable loadDrawable(final Class clazz, final String imageName) {
        InputStream input = clazz.getResourceAsStream(new StringBuilder().insert(0, ConfigStringDecoder.getStringResource("")).append(imageName).toString());
        BitmapDrawable bmp = new BitmapDrawable(input);
        try {
            input.close();
            return bmp;
        } catch (IOException e) {
            e.printStackTrace();
            return bmp;
        }
    }

    private void dismissToast() {
        if (BackgroundScanActivity.currentToast != null) {
            BackgroundScanActivity.currentToast.cancel();
            BackgroundScanActivity.currentToast = null;
        }
    }

    private void setResultAndBroadcast(int resultCode) {
        setResult(resultCode);
        resultSet = true;

        if (!(Global.bBackgroundScan == 1 && Global.useBroadcast)) {
            return;
        }

        Intent broadcastIntent = new Intent();
        String action = ExtraKeyDecoder.getResourceKey("");
        broadcastIntent.setAction(action);
        broadcastIntent.putExtra(ConfigStringDecoder.getStringResource(""), resultCode);

        boolean found = false;
        PackageManager pm = getPackageManager();
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(broadcastIntent, 0);
        for (ResolveInfo info : receivers) {
            if (getPackageName().equalsIgnoreCase(info.activityInfo.applicationInfo.packageName)) {
                VLog.log(LOG_TAG, new StringBuilder().insert(0, ExtraKeyDecoder.getResourceKey("")).append(getPackageName()).append(ConfigStringDecoder.getStringResource("")).append(action).toString());
                VLog.log(LOG_TAG, new StringBuilder().insert(0, ExtraKeyDecoder.getResourceKey("")).append(info.activityInfo.applicationInfo.packageName).append(ConfigStringDecoder.getStringResource("")).append(info.activityInfo.name).toString());
                found = true;
                Intent receiverIntent = new Intent(broadcastIntent);
                receiverIntent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));
                sendBroadcast(receiverIntent);
            }
        }

        if (!found) {
            Intent fallbackIntent = new Intent();
            String fallbackAction = new StringBuilder().insert(0, getPackageName()).append(ExtraKeyDecoder.getResourceKey("")).toString();
            fallbackIntent.setAction(fallbackAction);
            fallbackIntent.putExtra(ConfigStringDecoder.getStringResource(""), resultCode);
            VLog.log(LOG_TAG, new StringBuilder().insert(0, ExtraKeyDecoder.getResourceKey("")).append(fallbackAction).toString());
            sendBroadcast(fallbackIntent);
        }
    }

    private int computeBannerIndex(int bannerCount) {
        int nextIndex = BannerSlotManager.getLastBannerIndex(getApplicationContext()) + 1;
        if (bannerCount - 1 < nextIndex) {
            return 0;
        }
        return nextIndex;
    }

    public void showScanStartDialog() {
        scanStartDialog = new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(getString(getResourceId(ConfigStringDecoder.getStringResource(""), ExtraKeyDecoder.getResourceKey(""))))
                .setCancelable(false)
                .create();
        if (!isFinishing() && scanStartDialog != null) {
            scanStartDialog.show();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Constants.product_version = "";
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        current = this;
        overridePendingTransition(0, 0);

        final Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        integrityCheck = intent.getBooleanExtra(ConfigStringDecoder.getStringResource(""), true);
        SmartMedic.integrityCheckEnabled = integrityCheck;

        try {
            SmartMedic.init(this);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        Log.d(LOG_TAG, new StringBuilder().insert(0, ExtraKeyDecoder.getResourceKey("")).append(SmartMedicJni.loaded).toString());
        if (!SmartMedicJni.loaded) {
            setResult(1000);
            finish();
            return;
        }
        if (BackgroundScanActivity.dbManager == null) {
            BackgroundScanActivity.dbManager = DBManager.getInstance(getApplicationContext(), ConfigStringDecoder.getStringResource(""), null, 1);
        }
        BackgroundScanActivity.dbManager.deleteVList();
        warningMessage = getString(getResourceId(ExtraKeyDecoder.getResourceKey(""), ConfigStringDecoder.getStringResource("")));
        errorMessage = getString(getResourceId(ExtraKeyDecoder.getResourceKey(""), ConfigStringDecoder.getStringResource("")));
        infoMessage = getString(getResourceId(ExtraKeyDecoder.getResourceKey(""), ConfigStringDecoder.getStringResource("")));
        dialogTitle = getString(getResourceId(ExtraKeyDecoder.getResourceKey(""), ConfigStringDecoder.getStringResource("")));
        dualEngine = intent.getBooleanExtra(ExtraKeyDecoder.getResourceKey(""), false);
        updater = new SmartMedicUpdaterImpl(this);
        showAbout = intent.getBooleanExtra(ConfigStringDecoder.getStringResource(""), false);

        if (showAbout && Global.bShowAbout == 1) {
            if (getResourceId(ExtraKeyDecoder.getResourceKey(""), ConfigStringDecoder.getStringResource("")) != 0) {
                setTheme(getResourceId(ExtraKeyDecoder.getResourceKey(""), ConfigStringDecoder.getStringResource("")));
            }
            setContentView(getResourceId(ExtraKeyDecoder.getResourceKey(""), ConfigStringDecoder.getStringResource("")));
            final TextView appNameText = (TextView) findViewById(getResourceId(ExtraKeyDecoder.getResourceKey(""), ConfigStringDecoder.getStringResource("")));
            final ImageView appIcon = (ImageView) findViewById(getResourceId(ExtraKeyDecoder.getResourceKey(""), ConfigStringDecoder.getStringResource("")));
            final RelativeLayout titleLayout = (RelativeLayout) findViewById(getResourceId(ExtraKeyDecoder.getResourceKey(""), ConfigStringDecoder.getStringResource("")));
            appNameText.setText(CommonUtil.getAppLable(getApplicationContext()));
            appIcon.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
            titleLayout.setOnClickListener(new BackPressClickListener(this));
            bannerCallback = this;
            VLog.log(LOG_TAG, new StringBuilder().insert(0, ExtraKeyDecoder.getResourceKey("")).append(CommonUtil.getConnectivityStatus(getApplicationContext())).toString());
            if (CommonUtil.getConnectivityStatus(getApplicationContext())) {
                new MainBannerAsyncTask(bannerCallback, getApplicationContext()).execute(0);
            }
            localVersionText = (TextView) findViewById(getResourceId(ConfigStringDecoder.getStringResource(""), ExtraKeyDecoder.getResourceKey("")));
            updateText = (TextView) findViewById(getResourceId(ConfigStringDecoder.getStringResource(""), ExtraKeyDecoder.getResourceKey("")));
            if (dualEngine) {
                checksumText = (TextView) findViewById(getResourceId(ConfigStringDecoder.getStringResource(""), ExtraKeyDecoder.getResourceKey("")));
                if (checksumText != null) {
                    checksumText.setText(new StringBuilder().insert(0, ConfigStringDecoder.getStringResource("")).append(updater.getDualEngineDate()).toString());
                }
            } else {
                checksumText = (TextView) findViewById(getResourceId(ExtraKeyDecoder.getResourceKey(""), ConfigStringDecoder.getStringResource("")));
                if (checksumText != null) {
                    checksumText.setVisibility(View.GONE);
                }
            }
            updateText.setText(new StringBuilder().insert(0, ExtraKeyDecoder.getResourceKey("")).append(updater.getPatternVersion()).toString());
            localVersionText.setText(new StringBuilder().insert(0, ConfigStringDecoder.getStringResource("")).append(updater.getLocalVersion()).toString());
            canGoBack = true;
        }

        startFlag = intent.getBooleanExtra(ExtraKeyDecoder.getResourceKey(""), false);
        showProgress = intent.getBooleanExtra(ConfigStringDecoder.getStringResource(""), true);
        enableDetection = intent.getBooleanExtra(ExtraKeyDecoder.getResourceKey(""), true);
        scanSystem = intent.getBooleanExtra(ConfigStringDecoder.getStringResource(""), true);
        autoScan = intent.getBooleanExtra(ExtraKeyDecoder.getResourceKey(""), true);
        checkSuMode = intent.getIntExtra(ConfigStringDecoder.getStringResource(""), 0);
        scanOnStart = intent.getBooleanExtra(ExtraKeyDecoder.getResourceKey(""), false);
        resetFlag = intent.getBooleanExtra(ConfigStringDecoder.getStringResource(""), false);
        runInBackground = intent.getBooleanExtra(ExtraKeyDecoder.getResourceKey(""), false);
        renewal = intent.getBooleanExtra(ConfigStringDecoder.getStringResource(""), false);
        renewalPath = intent.getStringExtra(ExtraKeyDecoder.getResourceKey(""));
        reportDevice = intent.getBooleanExtra(ConfigStringDecoder.getStringResource(""), false);
        reportUrl = intent.getStringExtra(ExtraKeyDecoder.getResourceKey(""));
        notifyFlag = intent.getBooleanExtra(ConfigStringDecoder.getStringResource(""), true);
        skipNotify = intent.getBooleanExtra(ExtraKeyDecoder.getResourceKey(""), false);
        quietMode = intent.getBooleanExtra(ConfigStringDecoder.getStringResource(""), false);
        forceRootAlert = intent.getBooleanExtra(ExtraKeyDecoder.getResourceKey(""), false);
        rootAlert = intent.getBooleanExtra(ConfigStringDecoder.getStringResource(""), false);
        showExitConfirm = intent.getBooleanExtra(ExtraKeyDecoder.getResourceKey(""), false);
        showCloseConfirm = intent.getBooleanExtra(ConfigStringDecoder.getStringResource(""), false);
        if (intent.getStringExtra(ExtraKeyDecoder.getResourceKey("")) != null) {
            warningMessage = intent.getStringExtra(ConfigStringDecoder.getStringResource(""));
        }
        if (intent.getStringExtra(ExtraKeyDecoder.getResourceKey("")) != null) {
            errorMessage = intent.getStringExtra(ConfigStringDecoder.getStringResource(""));
        }
        if (intent.getStringExtra(ExtraKeyDecoder.getResourceKey("")) != null) {
            infoMessage = intent.getStringExtra(ConfigStringDecoder.getStringResource(""));
        }
        notifyTag = intent.getStringExtra(ExtraKeyDecoder.getResourceKey(""));
        runFgOrBg = intent.getBooleanExtra(ConfigStringDecoder.getStringResource(""), false);
        scanRootOption = intent.getBooleanExtra(ExtraKeyDecoder.getResourceKey(""), true);
        finishOnExit = intent.getBooleanExtra(ConfigStringDecoder.getStringResource(""), true);
        dualEngine = intent.getBooleanExtra(ExtraKeyDecoder.getResourceKey(""), false);
        notifyEnabled = intent.getBooleanExtra(ConfigStringDecoder.getStringResource(""), true);
        showToastFlag = intent.getBooleanExtra(ExtraKeyDecoder.getResourceKey(""), true);
        showWarningFlag = intent.getBooleanExtra(ConfigStringDecoder.getStringResource(""), true);
        backgroundEnabled = intent.getBooleanExtra(ExtraKeyDecoder.getResourceKey(""), backgroundEnabled);
        bannerUrl = intent.getStringExtra(ConfigStringDecoder.getStringResource(""));
        scanType = intent.getIntExtra(ExtraKeyDecoder.getResourceKey(""), 1);
        scanDepth = intent.getIntExtra(ConfigStringDecoder.getStringResource(""), 1);
        rootingDelayExit = intent.getIntExtra(ExtraKeyDecoder.getResourceKey(""), 0);
        requireSecureDisplay = intent.getBooleanExtra(ConfigStringDecoder.getStringResource(""), false);
        updateVersion = intent.getStringExtra(ExtraKeyDecoder.getResourceKey(""));
        if (updateVersion != null) {
            updater.saveVersion(updateVersion);
        }
        verbose = intent.getBooleanExtra(ConfigStringDecoder.getStringResource(""), false);
        delayedMessage = intent.getBooleanExtra(ExtraKeyDecoder.getResourceKey(""), false);

        Context applicationContext = getApplicationContext();
        boolean arm64;
        if (!CommonUtil.checkExtractNatvieLibsOption(getApplicationContext())) {
            arm64 = CommonUtil.isArm64();
        } else {
            File libFile = new File(new StringBuilder().insert(0, CommonUtil.getLibraryDir(applicationContext)).append(ConfigStringDecoder.getStringResource("")).toString());
            VLog.log(LOG_TAG, new StringBuilder().insert(0, ExtraKeyDecoder.getResourceKey("")).append(dualEngine).toString());
            arm64 = libFile.exists();
        }
        if (arm64) {
            dualEngine = false;
            scanSystem = false;
            VLog.log(LOG_TAG, ConfigStringDecoder.getStringResource(""));
        }
        if (dualEngine) {
            backgroundEnabled = true;
        }
        if (Global.bBackgroundScan == -1) {
            if (backgroundEnabled) {
                Global.bBackgroundScan = 1;
            } else {
                Global.bBackgroundScan = 0;
            }
        }
        showAboutFlag = intent.getBooleanExtra(ExtraKeyDecoder.getResourceKey(""), true);
        intent.removeExtra(ConfigStringDecoder.getStringResource(""));
        if (Global.bShowAbout == -1) {
            if (showAboutFlag) {
                Global.bShowAbout = 1;
            } else {
                Global.bShowAbout = 0;
            }
            if (dualEngine) {
                Global.bDualEngine = true;
            }
        }
        showLoading = intent.getBooleanExtra(ExtraKeyDecoder.getResourceKey(""), true);
        Global.bShowToast = showToastFlag;
        Global.bShowWarning = showWarningFlag;

        if (Global.debug) {
            Log.d(LOG_TAG, new StringBuilder().insert(0, ConfigStringDecoder.getStringResource("")).append(showProgress).toString());
            Log.d(LOG_TAG, new StringBuilder().insert(0, ExtraKeyDecoder.getResourceKey("")).append(enableDetection).toString());
            Log.d(LOG_TAG, new StringBuilder().insert(0, ConfigStringDecoder.getStringResource("")).append(scanSystem).toString());
            Log.d(LOG_TAG, new StringBuilder().insert(0, ExtraKeyDecoder.getResourceKey("")).append(autoScan).toString());
            Log.d(LOG_TAG, new StringBuilder().insert(0, ConfigStringDecoder.getStringResource("")).append(checkSuMode).toString());
            Log.d(LOG_TAG, new StringBuilder().insert(0, ExtraKeyDecoder.getResourceKey("")).append(scanOnStart).toString());
            Log.d(LOG_TAG, new StringBuilder().insert(0, ConfigStringDecoder.getStringResource("")).append(resetFlag).toString());
            Log.d(LOG_TAG, new StringBuilder().insert(0, ExtraKeyDecoder.getResourceKey("")).append(runInBackground).toString());
            Log.d(LOG_TAG, new StringBuilder().insert(0, ConfigStringDecoder.getStringResource("")).append(notifyFlag).toString());
            Log.d(LOG_TAG, new StringBuilder().insert(0, ExtraKeyDecoder.getResourceKey("")).append(skipNotify).toString());
            Log.d(LOG_TAG, new StringBuilder().insert(0, ConfigStringDecoder.getStringResource("")).append(quietMode).toString());
            Log.d(LOG_TAG, new StringBuilder().insert(0, ExtraKeyDecoder.getResourceKey("")).append(runFgOrBg).toString());
            Log.d(LOG_TAG, new StringBuilder().insert(0, ConfigStringDecoder.getStringResource("")).append(scanRootOption).toString());
            Log.d(LOG_TAG, new StringBuilder().insert(0, ExtraKeyDecoder.getResourceKey("")).append(finishOnExit).toString());
            Log.d(LOG_TAG, new StringBuilder().insert(0, ConfigStringDecoder.getStringResource("")).append(notifyEnabled).toString());
            Log.d(LOG_TAG, new StringBuilder().insert(0, ExtraKeyDecoder.getResourceKey("")).append(showToastFlag).toString());
            Log.d(LOG_TAG, new StringBuilder().insert(0, ConfigStringDecoder.getStringResource("")).append(showWarningFlag).toString());
            Log.d(LOG_TAG, new StringBuilder().insert(0, ExtraKeyDecoder.getResourceKey("")).append(showToastFlag).toString());
            Log.d(LOG_TAG, new StringBuilder().insert(0, ConfigStringDecoder.getStringResource("")).append(showAbout).toString());
            Log.d(LOG_TAG, new StringBuilder().insert(0, ExtraKeyDecoder.getResourceKey("")).append(verbose).toString());
            Log.d(LOG_TAG, new StringBuilder().insert(0, ConfigStringDecoder.getStringResource("")).append(delayedMessage).toString());
            Log.d(LOG_TAG, new StringBuilder().insert(0, ExtraKeyDecoder.getResourceKey("")).append(showLoading).toString());
            Log.d(LOG_TAG, new StringBuilder().insert(0, ConfigStringDecoder.getStringResource("")).append(renewal).toString());
            Log.d(LOG_TAG, new StringBuilder().insert(0, ExtraKeyDecoder.getResourceKey("")).append(renewalPath).toString());
            Log.d(LOG_TAG, new StringBuilder().insert(0, ConfigStringDecoder.getStringResource("")).append(integrityCheck).toString());
            Log.d(LOG_TAG, new StringBuilder().insert(0, ExtraKeyDecoder.getResourceKey("")).append(reportDevice).toString());
        }

        if (notifyTag == null || notifyTag.equals("")) {
            notifyTag = "";
        }
        if (!showAbout && !ConfigStringDecoder.getStringResource("").equals(notifyTag)) {
            if (showLoading) {
                if (Global.bBackgroundScan == 1) {
                    showToastMessage(getResourceId(ExtraKeyDecoder.getResourceKey(""), ConfigStringDecoder.getStringResource("")), (int) (2 * BackgroundScanActivity.waitUnitMs));
                } else {
                    showToastMessage(getResourceId(ExtraKeyDecoder.getResourceKey(""), ConfigStringDecoder.getStringResource("")), (int) (BackgroundScanActivity.waitMultiplier * BackgroundScanActivity.waitUnitMs));
                }
            } else if (Global.bShowToast) {
                Toast.makeText(this, getString(getResourceId(ExtraKeyDecoder.getResourceKey(""), ConfigStringDecoder.getStringResource(""))), Toast.LENGTH_SHORT).show();
            }
            showScanNotification();
        } else {
            CommonUtil.isRunFgOrBg = runFgOrBg;
        }

        if (autoScan) {
            if (!rootAlert && !showExitConfirm && !showCloseConfirm) {
                showExitConfirm = true;
            }
            if (forceRootAlert) {
                rootAlert = true;
            }
        }

        if (runInBackground) {
            scanCode = "";
        } else {
            scanCode = "";
        }

        vListKey = intent.getStringExtra(ExtraKeyDecoder.getResourceKey(""));
        vListData = intent.getStringExtra(ConfigStringDecoder.getStringResource(""));
        if (vListData != null && !"".equals(vListData) && vListData.indexOf(ExtraKeyDecoder.getResourceKey("")) > -1) {
            if (!BackgroundScanActivity.dbManager.checkVList(vListKey)) {
                BackgroundScanActivity.dbManager.insertVList("", vListKey, vListData, ConfigStringDecoder.getStringResource(""));
            }
            handler.sendEmptyMessage(97);
            return;
        }
        if (Global.debug) {
            Log.d(LOG_TAG, new StringBuilder().insert(0, ExtraKeyDecoder.getResourceKey("")).append(Global.bShowAbout).toString());
            Log.d(LOG_TAG, new StringBuilder().insert(0, ConfigStringDecoder.getStringResource("")).append(CommonUtil.isRun).toString());
        }

        if (!CommonUtil.isRunFromScanActivity && !CommonUtil.isRunFromBackgroundScanActivity && !showAbout) {
            if (!autoScan && backgroundEnabled) {
                setResult(1000);
                finish();
            }
            try {
                new BgScanRunThread(this).start();
                return;
            } catch (OutOfMemoryError oom) {
                setResult(1000);
                finish();
                return;
            }
        }

        try {
            final PackageManager pm = getApplicationContext().getPackageManager();
            resultList = BackgroundScanActivity.dbManager.renewalVList(pm, BackgroundScanActivity.dbManager.getVList());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resultList != null && resultList.size() > 0) {
            handler.sendEmptyMessage(97);
            finish();
        }
        if (Global.bShowAbout == 0) {
            setResult(1000);
            finish();
            return;
        }

        if (!showAbout) {
            setResult(1000);
            finish();
        }
    }

    final void openResultLog() {
        final Intent intent = new Intent(this, ResultLogActivity.class);
        intent.putExtra(ConfigStringDecoder.getStringResource(""), notifyTag);
        intent.putExtra(ExtraKeyDecoder.getResourceKey(""), false);
        startActivityForResult(intent, REQUEST_RESULT_LOG);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RESULT_LOG) {
            setResult(resultCode);
            resultSet = true;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        VLog.log(LOG_TAG, ConfigStringDecoder.getStringResource(""));
        if (scanStopDialog != null) {
            scanStopDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (BackgroundScanActivity.dbManager != null) {
            BackgroundScanActivity.dbManager.closeDatabase();
        }
        super.onDestroy();
    }

    Map loadBaseInfo(final Map map) {
        final String packagename = (String) map.get(ConfigStringDecoder.getStringResource(""));
        try {
            final PackageManager pm = getPackageManager();
            final ApplicationInfo ai = pm.getPackageInfo(packagename, 0).applicationInfo;
            map.put(ExtraKeyDecoder.getResourceKey(""), ai.sourceDir);
            final FileInputStream fis = new FileInputStream(ai.sourceDir);
            final long size = fis.getChannel().size();
            map.put(ConfigStringDecoder.getStringResource(""), String.valueOf(size));
            map.put(ExtraKeyDecoder.getResourceKey(""), ai.loadLabel(getPackageManager()).toString());
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public void onBackPressed() {
        if (canGoBack)
            super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    final void startScanning() {
        scanner = new SmartMedicScannerImpl(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && requireSecureDisplay) {
            if (ManagerController.hasSecureDisplay(this)) {
                VLog.log(LOG_TAG, ConfigStringDecoder.getStringResource(""));
                handler.sendEmptyMessage(200);
                return;
            } else if (ManagerController.hasExternalDisplay(this)) {
                VLog.log(LOG_TAG, ExtraKeyDecoder.getResourceKey(""));
                handler.sendEmptyMessage(200);
                return;
            }
        }

        scanner.setListener(new BackgroundScanListener(this));
        scanner.setScanScope(scanCode);

        if (!scanOnStart && !resetFlag) {
            handler.sendEmptyMessage(5);
        }

        if (Global.bBackgroundScan == 1) {
            if (!resultSet) {
                setResult(1000);
            }
            finish();
        }

        if (scanOnStart) {
            if (dualEngine) {
                scanner.setScanMode(scanDepth);
                scanner.startScanWithEngine();
            } else {
                scanner.startScanWithoutEngine();
            }
        }
        if (resetFlag) {
            scanner.startRiskScan();
        }
    }

    void checkStatus(final boolean silent) {
        CommonUtil.checkRootLock.lock();
        VLog.log(LOG_TAG, new StringBuilder().insert(0, ConfigStringDecoder.getStringResource("")).append(silent).toString());
        if (showProgress && progressActive && !silent) {
            handler.sendEmptyMessage(10);
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        if (updateNeeded) {
            try {
                updater.needsUpdate();
            } catch (NetworkNotAvailableException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(11);
        }
        if (dualEngine && !silent) {
            if (enableDetection) {
                updater.isDownloading();
            }
        }
        if (downloadPending && !silent) {
            try {
                updater.updateIfNeeded();
            } catch (NetworkNotAvailableException e2) {
                e2.printStackTrace();
            }
            handler.sendEmptyMessage(11);
        }
        if (showProgress && progressActive && !silent) {
            handler.sendEmptyMessage(11);
        }

        try {
            if (!progressActive && showProgress && enableDetection && !silent && !Util.getStatusCode().equals(ExtraKeyDecoder.getResourceKey(""))) {
                handler.sendEmptyMessage(13);
            }

            if (!progressActive && showProgress && scanSystem && !silent && !Util.getStatusCode().equals(ConfigStringDecoder.getStringResource(""))) {
                handler.sendEmptyMessage(9);
            }
        } catch (Exception e) {
        }

        CommonUtil.checkRootLock.unlock();
        VLog.log(LOG_TAG, new StringBuilder().insert(0, ExtraKeyDecoder.getResourceKey("")).append(silent).toString());
    }

    private void launchBackgroundScan(final int category, final String message) {
        Intent intent = new Intent(this, BackgroundScan.class);
        intent.putExtra(ExtraKeyDecoder.getResourceKey(""), true);
        intent.putExtra(ConfigStringDecoder.getStringResource(""), notifyTag);
        intent.putExtra(ExtraKeyDecoder.getResourceKey(""), false);
        intent.putExtra(ConfigStringDecoder.getStringResource(""), verbose);
        intent.putExtra(ExtraKeyDecoder.getResourceKey(""), delayedMessage);
        intent.putExtra(ConfigStringDecoder.getStringResource(""), category);
        intent.putExtra(ExtraKeyDecoder.getResourceKey(""), message);
        if (category == 1200) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        ScanNotifier.handleScanIntent(this, intent);
    }

    boolean performScanCheck(final boolean silent) {
        if (!Util.verifyIntegrity(getApplicationContext(), true)) {
            if (!silent) {
                handler.sendEmptyMessage(92);
            }
            return false;
        }

        if (silent) {
            VLog.log(LOG_TAG, ExtraKeyDecoder.getResourceKey(""));
        }
        VLog.log(LOG_TAG, ConfigStringDecoder.getStringResource(""));
        scanner = new SmartMedicScannerImpl(this);
        scanner.setScanScope(scanCode);
        if (autoScan && (rootAlert || showExitConfirm || showCloseConfirm)) {
            final boolean donotNotify = skipNotify;
            VLog.log(LOG_TAG, ExtraKeyDecoder.getResourceKey(""));
            SmartMedicJni.checkSUFile = checkSuMode;
            SmartMedicJni.rooting_DelayExit = rootingDelayExit;
            String[] result = new String[2];
            String scanResult = scanner.scanOnce(scanRootOption, result);
            VLog.log(LOG_TAG, ConfigStringDecoder.getStringResource(""));
            if (!Global.checkRootProcess && ExtraKeyDecoder.getResourceKey("").equals(scanResult)) {
                scanResult = ConfigStringDecoder.getStringResource("");
            }
            if (ExtraKeyDecoder.getResourceKey("").equals(scanResult)) {
                rootingAppName = result[0];
                if (Global.debug) {
                    Log.d(LOG_TAG, new StringBuilder().insert(0, ConfigStringDecoder.getStringResource("")).append(result[0]).toString());
                }
                if (rootingAppName != null && !rootingAppName.equals("")) {
                    rootingAppName = CommonUtil.findRootingAppName(this, rootingAppName);
                    if (rootingAppName == null) {
                        scanResult = ExtraKeyDecoder.getResourceKey("");
                    }
                } else {
                    rootingAppName = "";
                }
            }
            VLog.log(LOG_TAG, ConfigStringDecoder.getStringResource(""));
            if (Integer.parseInt(scanResult) > 0) {
                if (Integer.parseInt(scanResult) == 3) {
                    if (!silent) {
                        handler.sendEmptyMessage(94);
                    }
                    return false;
                } else if (Integer.parseInt(scanResult) == 4) {
                    if (!silent) {
                        handler.sendEmptyMessage(93);
                    }
                    return false;
                } else {
                    if (rootAlert) {
                        if (!silent) {
                            handler.sendEmptyMessage(98);
                        }
                        return false;
                    } else if (showExitConfirm) {
                        if (silent) {
                            return false;
                        }
                        handler.sendEmptyMessage(96);
                    } else if (showCloseConfirm) {
                        if (silent) {
                            return false;
                        }
                        handler.sendEmptyMessage(95);
                    }
                }
            } else {
                scanReady = true;
            }
        } else {
            scanReady = true;
        }

        VLog.log(LOG_TAG, ExtraKeyDecoder.getResourceKey(""));
        while (!scanReady) {
            try {
                Thread.sleep(300L);
            } catch (Exception ignored) {
            }
        }
        VLog.log(LOG_TAG, ConfigStringDecoder.getStringResource(""));
        return true;
    }

    public void showScanStopDialog() {
        if (scanner != null && scannerActive) {
            scanner.pauseScan();
        }
        scanStopDialog = new AlertDialog.Builder(this)
                .setTitle(ConfigStringDecoder.getStringResource(""))
                .setMessage(ExtraKeyDecoder.getResourceKey(""))
                .setCancelable(false)
                .setPositiveButton(ConfigStringDecoder.getStringResource(""), new BgScanStopDialogListener(this))
                .setNegativeButton(ExtraKeyDecoder.getResourceKey(""), new BgScanContinueDialogListener(this))
                .create();
        if (!isFinishing() && scanStopDialog != null) {
            scanStopDialog.show();
        }
    }

    public void showScanResultDialog() {
        showResultNotification();
        resultDialog = new AlertDialog.Builder(this)
                .setTitle(getString(getResourceId(ExtraKeyDecoder.getResourceKey(""), ConfigStringDecoder.getStringResource(""))))
                .setMessage(getString(getResourceId(ExtraKeyDecoder.getResourceKey(""), ConfigStringDecoder.getStringResource(""))))
                .setCancelable(false)
                .setPositiveButton(ExtraKeyDecoder.getResourceKey(""), new BgScanOpenLogDialogListener(this))
                .setNegativeButton(ConfigStringDecoder.getStringResource(""), new BgScanCloseDialogListener(this))
                .create();
        if (Global.bBackgroundScan == 1) {
            Intent intent = new Intent(this, BackgroundScan.class);
            intent.putExtra(ExtraKeyDecoder.getResourceKey(""), notifyTag);
            intent.putExtra(ConfigStringDecoder.getStringResource(""), false);
            intent.putExtra(ExtraKeyDecoder.getResourceKey(""), verbose);
            intent.putExtra(ConfigStringDecoder.getStringResource(""), delayedMessage);
            ScanNotifier.handleScanIntent(this, intent);
        } else if (!isFinishing() && resultDialog != null) {
            resultDialog.show();
        }
    }

    @Override
    public void onSetBannerImage(final String bannerType, final List imageList) {
        if (imageList == null || imageList.size() < 1) {
            return;
        }
        if (bannerType.equals(ConfigStringDecoder.getStringResource(""))) {
            VLog.log(LOG_TAG, ExtraKeyDecoder.getResourceKey(""));
            final LinearLayout bannerContainer = (LinearLayout) findViewById(getResourceId(ConfigStringDecoder.getStringResource(""), ExtraKeyDecoder.getResourceKey("")));
            final LinearLayout bannerWrapper = (LinearLayout) findViewById(getResourceId(ConfigStringDecoder.getStringResource(""), ExtraKeyDecoder.getResourceKey("")));
            bannerContainer.setVisibility(View.VISIBLE);
            bannerWrapper.setVisibility(View.VISIBLE);
            if (BannerSlotManager.getBannerCount(getApplicationContext()) >= 1) {
                if (Global.mainBtmBanners.size() != imageList.size()) {
                    return;
                }
                int shownCount = 0;
                int index = computeBannerIndex(imageList.size());
                final int startIndex = index;
                do {
                    if (!CommonUtil.isBannerUrlPkgInstalled(getApplicationContext(), ((ConfigStringDecoder) Global.mainBtmBanners.get(index)).getBannerUrl())) {
                        Bitmap image = (Bitmap) imageList.get(index);
                        ConfigStringDecoder banner = (ConfigStringDecoder) Global.mainBtmBanners.get(index);
                        LinearLayout bannerInflated = (LinearLayout) getLayoutInflater().inflate(getResourceId(ConfigStringDecoder.getStringResource(""), ExtraKeyDecoder.getResourceKey("")), null);
                        TextView title1 = (TextView) bannerInflated.findViewById(getResourceId(ConfigStringDecoder.getStringResource(""), ExtraKeyDecoder.getResourceKey("")));
                        TextView title2 = (TextView) bannerInflated.findViewById(getResourceId(ConfigStringDecoder.getStringResource(""), ExtraKeyDecoder.getResourceKey("")));
                        shownCount++;
                        ImageView bannerImg = (ImageView) bannerInflated.findViewById(getResourceId(ConfigStringDecoder.getStringResource(""), ExtraKeyDecoder.getResourceKey("")));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            bannerImg.setClipToOutline(true);
                        }
                        title1.setText(banner.getTitle());
                        title2.setText(banner.getSubtitle());
                        bannerImg.setImageBitmap(image);
                        bannerInflated.setOnClickListener(new BannerClickListener(this, banner));
                        bannerContainer.addView(bannerInflated);
                    }
                    if (shownCount == 1) {
                        BannerSlotManager.setLastBannerIndex(getApplicationContext(), index);
                    }
                    if (shownCount >= BannerSlotManager.getBannerCount(getApplicationContext())) {
                        break;
                    }
                    index++;
                    if (index >= imageList.size()) {
                        index = 0;
                    }
                } while (index != startIndex);
                if (shownCount < 1) {
                    bannerContainer.setVisibility(View.GONE);
                    bannerWrapper.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showScanNotification() {
        String ntfTitle = getString(getResourceId(ExtraKeyDecoder.getResourceKey(""), ConfigStringDecoder.getStringResource("")));
        String ntfMessage = getString(getResourceId(ExtraKeyDecoder.getResourceKey(""), ConfigStringDecoder.getStringResource("")));
        String ntfTicker = getString(getResourceId(ExtraKeyDecoder.getResourceKey(""), ConfigStringDecoder.getStringResource("")));

        final Intent intent = new Intent(this, BackgroundScanActivity.class);
        intent.putExtra(ExtraKeyDecoder.getResourceKey(""), showProgress);
        intent.putExtra(ConfigStringDecoder.getStringResource(""), enableDetection);
        intent.putExtra(ExtraKeyDecoder.getResourceKey(""), scanSystem);
        intent.putExtra(ConfigStringDecoder.getStringResource(""), autoScan);
        intent.putExtra(ExtraKeyDecoder.getResourceKey(""), runInBackground);
        intent.putExtra(ConfigStringDecoder.getStringResource(""), scanOnStart);
        intent.putExtra(ExtraKeyDecoder.getResourceKey(""), resetFlag);
        intent.putExtra(ConfigStringDecoder.getStringResource(""), notifyFlag);
        intent.putExtra(ExtraKeyDecoder.getResourceKey(""), quietMode);
        intent.putExtra(ConfigStringDecoder.getStringResource(""), skipNotify);
        intent.putExtra(ExtraKeyDecoder.getResourceKey(""), showExitConfirm);
        intent.putExtra(ConfigStringDecoder.getStringResource(""), showCloseConfirm);
        intent.putExtra(ExtraKeyDecoder.getResourceKey(""), notifyEnabled);
        intent.putExtra(ConfigStringDecoder.getStringResource(""), backgroundEnabled);
        intent.putExtra(ExtraKeyDecoder.getResourceKey(""), dualEngine);
        intent.putExtra(ConfigStringDecoder.getStringResource(""), showLoading);
        intent.putExtra(ExtraKeyDecoder.getResourceKey(""), integrityCheck);
        intent.putExtra(ConfigStringDecoder.getStringResource(""), showAboutFlag);
        intent.putExtra(ExtraKeyDecoder.getResourceKey(""), true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (notifyEnabled) {
            String resType = ConfigStringDecoder.getStringResource("");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                resType = ExtraKeyDecoder.getResourceKey("");
            }
            VLog.log(LOG_TAG, new StringBuilder().insert(0, ConfigStringDecoder.getStringResource("")).append(Build.VERSION.SDK_INT).toString());

            Notification ntf = NotificationUtil.buildNotification(getApplicationContext(), pi, ntfTitle, ntfTicker, ntfMessage, getResourceId(ExtraKeyDecoder.getResourceKey(""), resType), verbose, quietMode);
            notificationManager = (NotificationManager) getSystemService(ConfigStringDecoder.getStringResource(""));
            notificationManager.notify(SCAN_NOTIFICATION_ID, ntf);
            notificationManager.cancel(RESULT_NOTIFICATION_ID);
        }
        if (delayedMessage) {
            handler.sendEmptyMessageDelayed(20, 2000L);
        }
    }

    private void showResultNotification() {
        String ntfTitle = getString(getResourceId(ConfigStringDecoder.getStringResource(""), ExtraKeyDecoder.getResourceKey("")));
        String ntfMessage = getString(getResourceId(ConfigStringDecoder.getStringResource(""), ExtraKeyDecoder.getResourceKey("")));
        String ntfTicker = getString(getResourceId(ConfigStringDecoder.getStringResource(""), ExtraKeyDecoder.getResourceKey("")));

        final Intent intent = new Intent(this, ResultLogActivity.class);
        if (resultList != null) {
            for (int i = 0; i < resultList.size(); i++) {
                loadBaseInfo((Map) resultList.get(i));
            }
        }
        intent.putExtra(ConfigStringDecoder.getStringResource(""), notifyTag);
        intent.putExtra(ExtraKeyDecoder.getResourceKey(""), false);
        intent.putExtra(ConfigStringDecoder.getStringResource(""), showProgress);
        intent.putExtra(ExtraKeyDecoder.getResourceKey(""), enableDetection);
        intent.putExtra(ConfigStringDecoder.getStringResource(""), scanSystem);
        intent.putExtra(ExtraKeyDecoder.getResourceKey(""), autoScan);
        intent.putExtra(ConfigStringDecoder.getStringResource(""), runInBackground);
        intent.putExtra(ExtraKeyDecoder.getResourceKey(""), scanOnStart);
        intent.putExtra(ConfigStringDecoder.getStringResource(""), resetFlag);
        intent.putExtra(ExtraKeyDecoder.getResourceKey(""), notifyFlag);
        intent.putExtra(ConfigStringDecoder.getStringResource(""), quietMode);
        intent.putExtra(ExtraKeyDecoder.getResourceKey(""), skipNotify);
        intent.putExtra(ConfigStringDecoder.getStringResource(""), showExitConfirm);
        intent.putExtra(ExtraKeyDecoder.getResourceKey(""), showCloseConfirm);
        intent.putExtra(ConfigStringDecoder.getStringResource(""), notifyEnabled);
        intent.putExtra(ExtraKeyDecoder.getResourceKey(""), verbose);
        intent.putExtra(ConfigStringDecoder.getStringResource(""), delayedMessage);
        intent.putExtra(ExtraKeyDecoder.getResourceKey(""), dualEngine);
        intent.putExtra(ConfigStringDecoder.getStringResource(""), backgroundEnabled);
        intent.putExtra(ExtraKeyDecoder.getResourceKey(""), notifyEnabled);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String resType = ConfigStringDecoder.getStringResource("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            resType = ExtraKeyDecoder.getResourceKey("");
        }
        final Notification ntf = NotificationUtil.buildNotification(getApplicationContext(), pi, ntfTitle, ntfTicker, ntfMessage, getResourceId(ConfigStringDecoder.getStringResource(""), resType), verbose, quietMode);
        notificationManager = (NotificationManager) getSystemService(ExtraKeyDecoder.getResourceKey(""));
        notificationManager.cancel(SCAN_NOTIFICATION_ID);
        notificationManager.notify(RESULT_NOTIFICATION_ID, ntf);
    }

    private void showToastMessage(final int resourceId, final int duration) {
        if (Global.debug) {
            Log.d(LOG_TAG, new StringBuilder().insert(0, ConfigStringDecoder.getStringResource("")).append(duration).toString());
        }
        try {
            if (BackgroundScanActivity.currentToast == null) {
                BackgroundScanActivity.currentToast = new Toast(getApplicationContext());
                final View toastView = LayoutInflater.from(getApplicationContext()).inflate(resourceId, null);
                BackgroundScanActivity.currentToast.setView(toastView);
                BackgroundScanActivity.currentToast.setGravity(Gravity.CENTER, 0, 0);
                BackgroundScanActivity.currentToast.setDuration(Toast.LENGTH_LONG);
                BackgroundScanActivity.currentToast.show();
            }
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        }
    }

    public void updateProgress() {
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) progressImage.getLayoutParams();
        if (metrics.widthPixels == 720) {
            params.width = (int) (((float) currentCount / maxCount) * 300.0f * metrics.density);
        } else if (metrics.widthPixels == 768) {
            params.width = (int) (((float) currentCount / maxCount) * 632 * metrics.density);
        } else if (Build.MODEL.contains(ConfigStringDecoder.getStringResource(""))) {
            params.width = (int) (((float) currentCount / maxCount) * 632 * metrics.density);
        } else if (Build.MODEL.contains(ExtraKeyDecoder.getResourceKey(""))) {
            params.width = (int) (((float) currentCount / maxCount) * 300.0f * metrics.density);
        } else if (metrics.widthPixels == 800) {
            params.width = (int) (((float) currentCount / maxCount) * 300.0f * metrics.density);
        } else {
            params.width = (int) (((float) currentCount / maxCount) * 232 * metrics.density);
        }
        progressImage.setLayoutParams(params);
    }

    public int getResourceId(final String type, final String name) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    @Override
    public void onExeBannerDownloadAsyncTask(final String param, final String extra) {
        if (bannerCallback == null) {
            bannerCallback = this;
        }
        VLog.log(LOG_TAG, ExtraKeyDecoder.getResourceKey(""));
        new BannerDownloadAsyncTask(getApplicationContext(), param, bannerCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, extra);
    }

    @Override
    public void onExeBannerDownloadAsyncTask(final String param, final String[] extra) {
        VLog.log(LOG_TAG, ExtraKeyDecoder.getResourceKey(""));
        if (bannerCallback == null) {
            bannerCallback = this;
        }
        new BannerDownloadAsyncTask(getApplicationContext(), param, bannerCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, extra);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    void processMessage(final Message msg) {
        switch (msg.what) {
            case 0:
                updateProgress();
                String ntfMessage = appLabel;
                if (ntfMessage == null) {
                    ntfMessage = "";
                } else if (ntfMessage.length() > 28) {
                    ntfMessage = new StringBuilder().insert(0, appLabel.substring(0, 10)).append(ConfigStringDecoder.getStringResource("")).append(appLabel.substring(appLabel.length() - 15)).toString();
                } else {
                    ntfMessage = appLabel;
                }
                nameText.setText(new StringBuilder().insert(0, ExtraKeyDecoder.getResourceKey("")).append(ntfMessage).toString());
                currentText.setText(new StringBuilder().insert(0, ConfigStringDecoder.getStringResource("")).append(currentCount).toString());
                totalText.setText(new StringBuilder().insert(0, ExtraKeyDecoder.getResourceKey("")).append(totalCount).toString());
                break;

            case 1:
                updateProgress();
                String ntfMessage2 = appLabel;
                if (ntfMessage2 == null) {
                    ntfMessage2 = "";
                } else if (ntfMessage2.length() > 28) {
                    ntfMessage2 = new StringBuilder().insert(0, appLabel.substring(0, 10)).append(ConfigStringDecoder.getStringResource("")).append(appLabel.substring(appLabel.length() - 15)).toString();
                } else {
                    ntfMessage2 = appLabel;
                }
                nameText.setText(new StringBuilder().insert(0, ExtraKeyDecoder.getResourceKey("")).append(ntfMessage2).toString());
                currentText.setText(new StringBuilder().insert(0, ConfigStringDecoder.getStringResource("")).append(currentCount).toString());
                break;

            case 10:
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(ConfigStringDecoder.getStringResource(""));
                if (!isFinishing() && progressDialog != null) {
                    progressDialog.show();
                }
                break;

            case 11:
                if (progressDialog != null && !isFinishing()) {
                    progressDialog.dismiss();
                }
                if (scanStartDialog != null && !isFinishing()) {
                    scanStartDialog.dismiss();
                }
                break;

            case 12:
                if (showLoading) {
                    Global.ToastMessage(getApplicationContext(), Global.MVACCINE_SHOW_LICENSE);
                } else {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(ExtraKeyDecoder.getResourceKey(""));
                    if (!isFinishing() && progressDialog != null) {
                        progressDialog.show();
                    }
                }
                break;

            case 13:
                Global.ToastMessage(getApplicationContext(), Global.MVACCINE_LATEST_PATTERN);
                break;

            case 14:
                Global.ToastMessage(getApplicationContext(), Global.MVACCINE_NETWORK_FAIL);
                break;

            case 15:
                Global.ToastMessage(getApplicationContext(), Global.MVACCINE_CHECK_RT);
                break;

            case 200:
                final String message = getString(getResourceId(ConfigStringDecoder.getStringResource(""), ExtraKeyDecoder.getResourceKey("")));
                final String title = getString(getResourceId(ConfigStringDecoder.getStringResource(""), ExtraKeyDecoder.getResourceKey("")));
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(getString(getResourceId(ConfigStringDecoder.getStringResource(""), ExtraKeyDecoder.getResourceKey(""))), new BgScanFinishFlagDialogListener(this))
                        .create();
                if (!isFinishing() && dialog != null) {
                    dismissToast();
                    dialog.show();
                } else if (isFinishing()) {
                    launchBackgroundScan(1250, message);
                }
                break;

            case 20:
                notificationManager = (NotificationManager) getSystemService(ConfigStringDecoder.getStringResource(""));
                if (notificationManager != null) {
                    notificationManager.cancel(SCAN_NOTIFICATION_ID);
                    notificationManager.cancel(RESULT_NOTIFICATION_ID);
                }
                break;

            default:
                switch (msg.what) {
                    case 2:
                        break;
                    case 3:
                        actionButton.setEnabled(true);
                        break;
                    case 4:
                        AlertDialog noticeDialog = new AlertDialog.Builder(this)
                                .setTitle(ExtraKeyDecoder.getResourceKey(""))
                                .setMessage(ConfigStringDecoder.getStringResource(""))
                                .setCancelable(false)
                                .setPositiveButton(ExtraKeyDecoder.getResourceKey(""), new DismissDialogListener(this))
                                .create();
                        if (!isFinishing() && noticeDialog != null) {
                            noticeDialog.show();
                        }
                        break;
                    case 5:
                        Global.ToastMessage(getApplicationContext(), Global.MVACCINE_CONFIG_NOT_SET);
                        setResult(1000);
                        dismissToast();
                        finish();
                        break;
                    case 6:
                        showScanStartDialog();
                        break;
                    case 9:
                        Global.ToastMessage(getApplicationContext(), Global.MVACCINE_LATEST_ENGINE);
                        break;
                    case 92:
                        String messageEnv = getString(getResourceId(ExtraKeyDecoder.getResourceKey(""), ConfigStringDecoder.getStringResource("")));
                        AlertDialog dialogEnv = new AlertDialog.Builder(this)
                                .setTitle(dialogTitle)
                                .setMessage(messageEnv)
                                .setCancelable(false)
                                .setPositiveButton(getString(getResourceId(ExtraKeyDecoder.getResourceKey(""), ConfigStringDecoder.getStringResource(""))), new ResultFinishListener(this))
                                .create();
                        if (!isFinishing() && dialogEnv != null) {
                            dismissToast();
                            dialogEnv.show();
                        } else if (isFinishing()) {
                            launchBackgroundScan(1240, messageEnv);
                        }
                        break;
                    case 93:
                        String finishMessage;
                        if (finishOnExit) {
                            finishMessage = new StringBuilder()
                                    .insert(0, rootingAppName)
                                    .append(ExtraKeyDecoder.getResourceKey(""))
                                    .append(getString(getResourceId(ConfigStringDecoder.getStringResource(""), ExtraKeyDecoder.getResourceKey(""))))
                                    .toString();
                        } else {
                            finishMessage = getString(getResourceId(ConfigStringDecoder.getStringResource(""), ExtraKeyDecoder.getResourceKey("")));
                        }
                        AlertDialog finishDialog = new AlertDialog.Builder(this)
                                .setTitle(dialogTitle)
                                .setMessage(finishMessage)
                                .setCancelable(false)
                                .setPositiveButton(getString(getResourceId(ConfigStringDecoder.getStringResource(""), ExtraKeyDecoder.getResourceKey(""))), new BgScanCloseFlagDialogListener(this))
                                .create();
                        if (!isFinishing() && finishDialog != null) {
                            dismissToast();
                            finishDialog.show();
                        } else if (isFinishing()) {
                            launchBackgroundScan(1200, finishMessage);
                        }
                        break;
                    case 94:
                        String detectedMessage = getString(getResourceId(ConfigStringDecoder.getStringResource(""), ExtraKeyDecoder.getResourceKey("")));
                        AlertDialog detectedDialog = new AlertDialog.Builder(this)
                                .setTitle(dialogTitle)
                                .setMessage(detectedMessage)
                                .setCancelable(false)
                                .setPositiveButton(getString(getResourceId(ConfigStringDecoder.getStringResource(""), ExtraKeyDecoder.getResourceKey(""))), new DetectedCloseListener(this))
                                .create();
                        if (!isFinishing() && detectedDialog != null) {
                            dismissToast();
                            detectedDialog.show();
                        } else if (isFinishing()) {
                            launchBackgroundScan(1200, detectedMessage);
                        }
                        break;
                    case 95:
                        AlertDialog infoDialog = new AlertDialog.Builder(this)
                                .setTitle(dialogTitle)
                                .setMessage(infoMessage)
                                .setCancelable(false)
                                .setPositiveButton(getString(getResourceId(ConfigStringDecoder.getStringResource(""), ExtraKeyDecoder.getResourceKey(""))), new ResultLockListener(this))
                                .create();
                        if (!isFinishing() && infoDialog != null) {
                            dismissToast();
                            infoDialog.show();
                        } else if (isFinishing()) {
                            launchBackgroundScan(1220, infoMessage);
                        }
                        break;
                    case 96:
                        AlertDialog threatDialog = new AlertDialog.Builder(this)
                                .setTitle(dialogTitle)
                                .setMessage(errorMessage)
                                .setCancelable(false)
                                .setPositiveButton(getString(getResourceId(ConfigStringDecoder.getStringResource(""), ExtraKeyDecoder.getResourceKey(""))), new ExitResultListener(this))
                                .setNegativeButton(getString(getResourceId(ConfigStringDecoder.getStringResource(""), ExtraKeyDecoder.getResourceKey(""))), new ThreatContinueListener(this))
                                .create();
                        if (!isFinishing() && threatDialog != null) {
                            dismissToast();
                            threatDialog.show();
                        } else if (isFinishing()) {
                            launchBackgroundScan(1210, errorMessage);
                        }
                        break;
                    case 97:
                        if (renewal && renewalPath != null && !renewalPath.equalsIgnoreCase("")) {
                            ArrayList renewedList = BackgroundScanActivity.dbManager.renewalVList(getPackageManager(), BackgroundScanActivity.dbManager.getVList());
                            DetectionSendThread sendThread = new DetectionSendThread(getApplicationContext(), renewalPath, renewedList);
                            sendThread.start();
                        }
                        dismissToast();
                        PackageManager pm = getApplicationContext().getPackageManager();
                        resultList = BackgroundScanActivity.dbManager.renewalVList(pm, BackgroundScanActivity.dbManager.getVList());
                        if (resultList == null || resultList.size() < 1) {
                            setResult(1000);
                            setResultAndBroadcast(1000);
                            finish();
                        } else {
                            showScanResultDialog();
                        }
                        break;
                    case 98:
                        AlertDialog warningDialog = new AlertDialog.Builder(this)
                                .setTitle(dialogTitle)
                                .setMessage(warningMessage)
                                .setCancelable(false)
                                .setPositiveButton(getString(getResourceId(ConfigStringDecoder.getStringResource(""), ExtraKeyDecoder.getResourceKey(""))), new BgScanExitDialogListener(this))
                                .create();
                        if (!isFinishing() && warningDialog != null) {
                            dismissToast();
                            warningDialog.show();
                        } else if (isFinishing()) {
                            launchBackgroundScan(1200, warningMessage);
                        }
                        break;
                    case 99:
                        setResult(1100);
                        finish();
                        break;
                }
                break;
        }
    }
}

package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import com.WellaVik.mVaccine.b2b2c.util.BannerSlotManager;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.ExtraKeyDecoder;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.NotificationUtil;
import com.WellaVik.mVaccine.b2b2c.util.ScanNotifier;
import com.strings.decoder.keys.Keys;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// The detected apps of the last scan: lists them, uninstalls the selected ones and hands the result on.
public final class ResultLogActivity extends Activity {
	static String TAG = "";
	/**
	 * Request code that marks uninstall results in onActivityResult.
	 */
	static final int REQUEST_UNINSTALL = 778;

	AlertDialog dialog;
	String notifyTag;
	NotificationManager notificationManager;
	boolean isCured = false;
	boolean rebootRequired = false;
	boolean resultOk = false;
	boolean showStart = false;
	List<Map<String, String>> resultLogs = new ArrayList<Map<String, String>>();
	private DBManager dbManager;

	public static Drawable loadDrawable(Class cls, String name) {
		return ScanActivity.loadDrawable(cls, name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		notifyTag = intent.getStringExtra(ExtraKeyDecoder.getResourceKey(""));
		showStart = intent.getBooleanExtra(ExtraKeyDecoder.getResourceKey(""), false);
		setContentView(getResourceId(ExtraKeyDecoder.getResourceKey(""), ExtraKeyDecoder.getResourceKey("")));
		dbManager = DBManager.getInstance(getApplicationContext(), ExtraKeyDecoder.getResourceKey(""), null, 1);
		// The list holds the database entries, checked against installed packages, followed by the
		// entries read from the local file.
		resultLogs = dbManager.renewalVList(getPackageManager(), dbManager.getVList());
		resultLogs.addAll(CommonUtil.localMapReadtoFile(getApplicationContext()));
		final ListView list = (ListView) findViewById(getResourceId(ExtraKeyDecoder.getResourceKey(""), ExtraKeyDecoder.getResourceKey("")));
		list.setAdapter(new ResultLogAdapter(this, this, getResourceId(ExtraKeyDecoder.getResourceKey(""), ExtraKeyDecoder.getResourceKey("")), resultLogs));
		findViewById(getResourceId(ExtraKeyDecoder.getResourceKey(""), ExtraKeyDecoder.getResourceKey(""))).setOnClickListener(new ResultLogCureClickListener(this));
		findViewById(getResourceId(ExtraKeyDecoder.getResourceKey(""), ExtraKeyDecoder.getResourceKey(""))).setOnClickListener(new ResultLogButtonClickListener(this));
	}

	/**
	 * Looks up by name in this package; getIdentifier returns 0 when nothing matches. The
	 * arguments come here as (type, name), the reverse of getIdentifier's order.
	 */
	public int getResourceId(String type, String name) {
		return getResources().getIdentifier(name, type, getPackageName());
	}

	// asks the package installer to remove each selected app
	void cureApp() {
		// One uninstall request per matching entry, all with the same request code, so each comes
		// back separately to onActivityResult.
		for (Map<String, String> item : resultLogs) {
			if ("".equals(item.get(Keys.getKey("")))) {
				Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + item.get(BannerSlotManager.unscramble(""))));
				startActivityForResult(intent, REQUEST_UNINSTALL);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_UNINSTALL) {
			int before = resultLogs.size();
			// Rebuilt from the database alone, without the local-file entries added in onCreate;
			// isCured is true when the new list is shorter than the old one.
			resultLogs = dbManager.renewalVList(getPackageManager(), dbManager.getVList());
			isCured = resultLogs.size() < before;
		}
	}

	void setResultAndBroadcasting(int resultCode) {
		setResult(resultCode);
		if (Global.useBroadcast)
			ScanNotifier.sendActionBroadcast(this, resultCode);
	}

	void sendBroadcastMessage(String action) {
		// setPackage limits delivery to receivers in this app.
		sendBroadcast(new Intent(action).setPackage(getPackageName()));
	}

	void showIsCureDialog() {
		dialog = new AlertDialog.Builder(this)
				.setMessage(getString(getResourceId(ExtraKeyDecoder.getResourceKey(""), ExtraKeyDecoder.getResourceKey(""))))
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new ResultLogDialogListener(this))
				.setNegativeButton(android.R.string.cancel, new ResultLogCancelListener(this))
				.create();
		// Showing a dialog on a finishing activity can fail on a dead window, so it is skipped
		// then.
		if (!isFinishing())
			dialog.show();
	}

	// the detection notification, which opens this screen again
	void runResultLogNotification() {
		ScanNotifier.notifyResult(getApplicationContext());
	}

	// the ongoing notification of the mini scan
	void runStartNotification() {
		Intent intent = new Intent(this, BackgroundScanActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing BackgroundScanActivity to the front instead
		// of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_IMMUTABLE is required from Android 12 (S) on; FLAG_UPDATE_CURRENT refreshes an
		// existing PendingIntent with request code 0.
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notificationManager = (NotificationManager) getSystemService(ExtraKeyDecoder.getResourceKey(""));
		// Reusing Global.MESSAGE_ID replaces the previous notification instead of adding another.
		notificationManager.notify(Global.MESSAGE_ID, NotificationUtil.buildNotification(getApplicationContext(), pi,
				getString(getResourceId(ExtraKeyDecoder.getResourceKey(""), ExtraKeyDecoder.getResourceKey(""))),
				getString(getResourceId(ExtraKeyDecoder.getResourceKey(""), ExtraKeyDecoder.getResourceKey(""))),
				getString(getResourceId(ExtraKeyDecoder.getResourceKey(""), ExtraKeyDecoder.getResourceKey(""))),
				getResourceId(ExtraKeyDecoder.getResourceKey(""), ExtraKeyDecoder.getResourceKey("")), false, false));
	}
}

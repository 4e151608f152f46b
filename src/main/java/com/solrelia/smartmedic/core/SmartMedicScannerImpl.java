/*
 * Scans installed Android packages for root status, malware and permission risk, and reports
 * results through an OnScanListener. A native bridge (SmartMedicJni) does root and file checks,
 * and an antivirus SDK engine rescans APKs that the native check passes. The constructor maps
 * package names to APK paths and registers the native callback. During a native scan, each
 * file-end event either forwards the native verdict or, while checkCleanWithEngine is set, rescans
 * the APK with the engine. Permission scans score each listed package from AppDao rows, waiting on
 * lock while paused. The scanning, paused and currentTarget flags are shared between caller
 * threads and the native callback, and only paused is guarded.
 */
package com.solrelia.smartmedic.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bitdefender.antimalware.BDAVException;
import com.bitdefender.antimalware.BDAVSDK;
import com.bitdefender.antimalware.BDAVScanner;
import com.bitdefender.antimalware.Updater;
import com.dalleria.mvaccine.crypto.SecretStore;
import com.dalleria.mvaccine.crypto.BerCodec;
import com.dalleria.mvaccine.crypto.BigNumber;
import com.solrelia.smartmedic.OnScanListener;
import com.solrelia.smartmedic.SmartMedicScanner;
import com.solrelia.smartmedic.VLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SmartMedicScannerImpl implements SmartMedicScanner
{
	/** Maximum number of parallel scanner threads. */
	public static final int MAX_THREADS = 100;

	/** Whether a scan is running. */
	boolean scanning;
	/** Whether the installed-app scan is paused. */
	boolean paused;
	/** Stops the installed-app scan loop when set. */
	boolean cancelled;
	/**
	 * Engine handle, null until loadEngine or startScanWithEngine succeeds; the callback and
	 * single-package scans load it lazily when null.
	 */
	BDAVSDK antivirusSdk;
	Context context;
	/**
	 * Source of per-permission rows (score and access category) used by computeRiskScore.
	 */
	AppDao appDao;
	/** Describes the scope of the current scan. */
	String currentTarget;
	Updater updater;
	/** Whether the antivirus engine is used in addition to the native check. */
	boolean enabled;
	/**
	 * Total reported by the native CB_START event, forwarded to onProgress.
	 */
	int scanCount;
	/** Package currently being scanned. */
	String currentPackage;
	long lastScanTime;
	/** Selects which native scan is started. */
	String scanScope = "";
	/**
	 * Monitor for paused: scanInstalledApps waits on it, and setPaused(false) notifies it.
	 */
	Object lock = new Object();
	/**
	 * May be null; every call site checks it before use.
	 */
	OnScanListener listener;
	/** Whether packages reported clean by the native scan are checked by the antivirus engine. */
	boolean checkCleanWithEngine = false;
	/** 1 = skip system applications. */
	int scanMode = 0;
	SmartMedicJni jni;
	int progressTotal;

	/** Number of slots in the result buffer. */
	final int slotCount = 2;
	int pendingCount = 0;
	int errorCount = 0;
	int phase = 1;
	/**
	 * Shared result buffer of slotCount entries passed to the native root check by
	 * checkRootThenScan and the one-argument checkRootWithRetries; scan() uses a fresh array
	 * instead.
	 */
	String[] retryResults = new String[slotCount];
	PackageManager packageManager;
	/**
	 * Package name to APK sourceDir, filled once at construction; packages installed later are
	 * absent, so lookups fall back to getPackageInfo where the code provides one.
	 */
	Map packageSourceDirs = null;
	/**
	 * allThreadsIdle treats null slots as idle; dispatchToThread reads slots without a null check.
	 */
	BDScanThread[] scanThreads = new BDScanThread[MAX_THREADS];
	/** Answers of the last pre-scan root check: the device passed, and no rooting package was named. */
	boolean systemClean = true;
	/**
	 * Set by scan() from the first result slot: true when that slot is null or empty.
	 */
	boolean packageClean = true;

	public SmartMedicScannerImpl(Context context) 
	{
		if (Constants.debug) 
			Log.d("", SecretStore.decode(""));

		this.context = context;
		scanning = false;
		paused = false;
		cancelled = false;
		appDao = new AppDao();
		enabled = true;

		// Built eagerly so the native callback can resolve APK paths without calling
		// initPackageMap.
		packageSourceDirs = new HashMap();
		packageManager = this.context.getApplicationContext().getPackageManager();

		// Any failure while listing apps is swallowed, leaving the map partial or empty.
		try {
			List appInfos = packageManager.getInstalledApplications(0);
			for(Iterator i = appInfos.iterator(); i.hasNext();)
			{
				ApplicationInfo appInfo = (ApplicationInfo) i.next();
				packageSourceDirs.put(appInfo.packageName, appInfo.sourceDir);
			}
		}catch(Exception e)
		{

		}

		// Native events arrive in this order per file: CB_FILE_START names the package and
		// CB_FILE_END carries its verdict; CB_START gives the total and CB_END ends the run.
		jni = new SmartMedicJni(this.context.getApplicationContext(), new SmartMedicJni.Callback()
			{
				@Override
				public void onLog(int type, String message)
				{
				}

				@Override
				public void onEvent(int event, String data)
				{
					// A null payload skips per-file handling, but CB_END is still processed below.
					if (data != null)
					{
						if (event == SmartMedicJni.CB_START)
						{
							// A non-numeric payload throws NumberFormatException out of the
							// callback.
							scanCount = Integer.parseInt(data);
							if (listener != null) {
								listener.onProgress("", scanCount);
							}
						}else if(event == SmartMedicJni.CB_FILE_START)
						{
							// Remembered for the following CB_FILE_END, which carries no package
							// name of its own.
							currentPackage = data;
						}else if(event == SmartMedicJni.CB_FILE_END)
						{
							String detectedName = "";

							// A non-empty payload is the native detection and is passed through
							// unchanged.
							if(data.length() > 0)
							{
								if(listener != null) {
									listener.onResult(currentPackage, data);
								}

							}else {
								// The engine rescans only files the native check passed, and only
								// while checkCleanWithEngine is set; otherwise onResult gets the
								// fixed literal verdict.
								if(checkCleanWithEngine) {
									String fullPath = (String) packageSourceDirs.get(currentPackage);
									// When the APK path is unknown, no onResult is sent for this
									// package.
									if (fullPath != null) {

										// If loading fails, antivirusSdk stays null and
										// detectedName keeps its initial value, so the plain
										// verdict is sent.
										if (antivirusSdk == null) {
											loadEngine();
										}

										if (Constants.debug) {
											Log.d("", BigNumber.decode("") + antivirusSdk);
										}

										if (antivirusSdk != null) {
											// With scanMode 1, system apps skip the engine:
											// detectedName becomes null and falls to the plain
											// report. If the package lookup fails, no engine scan
											// runs.
											if (scanMode == 1) {

												PackageManager packageManager = context.getApplicationContext().getPackageManager();

												PackageInfo packageInfo = null;
												try {
													packageInfo = packageManager.getPackageInfo(currentPackage, 0);
												} catch (PackageManager.NameNotFoundException e) {
													e.printStackTrace();
												}

												if (packageInfo != null) {
													if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
														detectedName = null;
													} else {
														try {
															if (Constants.debug) {
																Log.d("", BerCodec.decode("") + fullPath);
															}
															detectedName = antivirusSdk.scanFile(fullPath);
															if (Constants.debug) {
																Log.d("", BigNumber.decode("") + detectedName);
															}
														} catch (BDAVException e) {
															if (Constants.debug) {
																e.printStackTrace();
															}
														}
													}
												}
											} else {
												try {
													if (Constants.debug) {
														Log.d("", BerCodec.decode("") + fullPath);
													}
													detectedName = antivirusSdk.scanFile(fullPath);
													if (Constants.debug) {
														Log.d("", BigNumber.decode("") + detectedName);
													}
												} catch (BDAVException e) {
													if (Constants.debug) {
														e.printStackTrace();
													}
												}
											}
										}

										// A non-empty engine name is reported behind a decoded
										// prefix; a null or empty name gives the plain verdict.
										if((detectedName != null) && !detectedName.equals("")) {
											if(listener != null) listener.onResult(currentPackage, BerCodec.decode("") + detectedName);
										}else if(listener != null) {
											listener.onResult(currentPackage, "");
										}
									}
								}else if(listener != null) {
									listener.onResult(currentPackage, "");
								}
							}
						}
					}

					// Handled even when data is null, because it sits outside the null check.
					if (event == SmartMedicJni.CB_END)
					{
						// 모든 스캔 스레드가 완전히 종료된 후 결과를 보고
						while (!allThreadsIdle())
						{
							try {
								Thread.sleep(100);
								if(Constants.debug) {
									Log.d("", BigNumber.decode(""));
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						// The date defaults to now. In the branch below, the native DB log
						// supplies it and scanning is cleared.
						String dateStr = Util.getCurrentDate();
						if ("".equals(currentTarget))
						{
							dateStr = jni.lastDbLog();
							setScanning(false);
						}
						// The target is cleared before onFinished, so the listener sees no active
						// target.
						setCurrentTarget(null);

						if (listener != null)
							listener.onFinished(dateStr);

						return;
					}
				}

			});
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * Only 1 changes behaviour (system apps skip the engine); any other value scans every package.
	 */
	public void setScanMode(int mode)
	{
		this.scanMode = mode;
	}

	/** {@inheritDoc} */
	@Override
	public void startRiskScan()
	{
		// Runs synchronously on the caller's thread; scanning is true only for the duration of the
		// permission scan.
		setScanning(true);
		setCurrentTarget("");
		scanInstalledApps();
		setCurrentTarget(null);
		setScanning(false);
	}

	/** {@inheritDoc} */
	@Override
	public boolean loadEngine()
	{
		// A disabled engine reports success without loading anything, so callers also check
		// antivirusSdk for null.
		if (! enabled)
			return true;

		String filesDir = context.getApplicationContext().getFilesDir().getPath();
		String licenseFile = filesDir + SecretStore.decode("");
		File f = new File(licenseFile);

		String cacheDir = context.getApplicationContext().getCacheDir().getAbsolutePath();
		try
		{
			// Each successful call replaces the previous engine instance with a new one.
			antivirusSdk = Util.createBdavSdk(licenseFile, cacheDir);
			return true;
		}
		catch (UnsatisfiedLinkError e)
		{
			e.printStackTrace();
			return false;
		}
		catch (BDAVException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean destroyEngine() 
	{
		// With no engine loaded, a fresh BDAVSDK is created just to call destroy. The result is
		// false only when destroy throws BDAVException.
		if(antivirusSdk == null)
		{
			antivirusSdk = new BDAVSDK();
		}

		try {
			antivirusSdk.destroy();
			return true;
		} catch (BDAVException e) {
			e.printStackTrace();
		}

		return false;
	}

	void setCurrentTarget(String s)
	{
		this.currentTarget = s;
	}

	void setPaused(boolean paused)
	{
		// Holding lock makes notifyAll legal; only resuming wakes the waiter in scanInstalledApps.
		synchronized (lock)
		{
			this.paused = paused;

			if (!this.paused) 
			{
				try {
					lock.notifyAll();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void checkRootThenScan(boolean allInstalledPackages)
	{
		// Continues only when scanOnce returns null; any non-null native response ends the method
		// with no scan.
		String ret = this.scanOnce(allInstalledPackages, retryResults);
		if (ret != null)
			return;

		setScanning(true);
		setCurrentTarget("");
		startNativeScan();
		setCurrentTarget("");
		scanInstalledApps();
		setCurrentTarget(null);
		setScanning(false);
	}

	/**
	 * Starts the native scan, with options when a scan scope is set.
	 */
	void startNativeScan()
	{
		// While scanScope keeps its initial value, checkAllDefault runs; any other value uses
		// checkAll with fixed flags.
		if ("".equals(scanScope))
		{
			jni.checkAllDefault();
		}else
		{
			jni.checkAll(false, true);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setScanScope(String scope)
	{
		this.scanScope = scope;
	}

	void setScanning(boolean scanning)
	{
		this.scanning = scanning;
	}

	/**
	 * Computes a permission risk score for each package to scan and reports it. Waits while
	 * the scan is paused.
	 */
	void scanInstalledApps()
	{
		List packages = collectPackagesToScan();
		// Progress total is the package count, sent once before scoring starts.
		if (listener != null)
			listener.onProgress("", packages.size());

		float score;
		// cancelled is rechecked before each package, so setting it stops the loop between
		// packages.
		for (int i = 0; (i < packages.size()) && (! cancelled); i++)
		{
			synchronized (lock)
			{
				// Waits at most once per package; an interrupt is logged and scanning continues.
				if (paused) 
				{
					try 
					{
						lock.wait();
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
				}
			}

			String packageName = (String) packages.get(i);
			// A failure on one package, such as a missing package or a bad score string, is logged
			// and that package is skipped.
			try {
				score = computeRiskScore(packageName);
				if (listener != null)
					listener.onRisk(packageName, score);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// Sent even when the loop was cancelled early.
		if (listener != null)
			listener.onFinished("");
	}

	/**
	 * Creates a scanner and hands the package to a free scanner thread.
	 *
	 * @param packageName package to scan
	 */
	private void queueScan(String packageName, String listenerLabel, int phase)
	{
		try 
		{
			// Each queued package gets its own scanner instance; if creation throws, the package
			// is dropped.
			BDAVScanner scanner = antivirusSdk.createScanner();
			dispatchToThread(packageName, scanner, listenerLabel, phase);
		} catch (BDAVException e)
		{
			e.printStackTrace();
		} 
	}

	/**
	 * Finds a free scanner thread and starts it on the given package.
	 */
	private void dispatchToThread(String packageName, BDAVScanner scanner, String listenerLabel, int phase)
	{
		// First fit: the lowest-index thread with zero pending work gets the package. When all are
		// busy, the loop sleeps 100 ms and retries without limit.
		while (true)
		{
			for (int i = 0; i < MAX_THREADS; i++)
			{
				if (scanThreads[i].pendingCount() == 0)
				{
					scanThreads[i].enqueue(packageName, scanner, listenerLabel, phase, listener);

					if(Constants.debug) {
						Log.d("", SecretStore.decode("") + i + SecretStore.decode("") + listenerLabel);
					}

					return;
				}
			}

			// All threads are busy; wait before retrying.
			try 
			{
				Thread.sleep(100);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * @return {@code true} when no scanner thread is busy
	 */
	boolean allThreadsIdle()
	{
		for (int i = 0; i < MAX_THREADS; i++)
		{
			if (scanThreads[i] != null)
			{
				if (scanThreads[i].pendingCount() != 0)
					return false;
			}
		}
		return true;
	}

	List collectPackagesToScan()
	{
		List packageNames = new ArrayList();
		List excluded = loadExcludedPackages();
		PackageManager pm = context.getPackageManager();

		List packages = pm.getInstalledPackages(0);
		boolean isExcluded;

		// Initial scope: every installed package whose sourceDir lacks the decoded prefix and is
		// not in the exclusion list. Each package is checked linearly against that list.
		if ("".equals(scanScope))
		{
			for (int i = 0; i < packages.size(); i++)
			{
				PackageInfo packageInfo = (PackageInfo) packages.get(i);
				if (! packageInfo.applicationInfo.sourceDir.startsWith(SecretStore.decode("")))
				{
					isExcluded = false;
					for (int j = 0; j < excluded.size(); j++)
						if (packageInfo.packageName.equals(excluded.get(j)))
						{
							isExcluded = true;
							break;
						}

					if (! isExcluded)
						packageNames.add(packageInfo.packageName);
				}
			}
			return packageNames;
		}

		if ("".equals(scanScope))
		{
			ActivityManager activityManager = (ActivityManager) context.getSystemService(SecretStore.decode(""));
			List processes = activityManager.getRunningAppProcesses();
			// Used as a set, so a package shared by several processes is listed once.
			HashMap runningPackages = new HashMap();
			for (int i = 0; i < processes.size(); i++)
			{
				ActivityManager.RunningAppProcessInfo processInfo = (ActivityManager.RunningAppProcessInfo) processes.get(i);
				if (processInfo.pkgList != null)
				{
					for (int k = 0; k < processInfo.pkgList.length; k++)
					{
						runningPackages.put(processInfo.pkgList[k], processInfo.pkgList[k]);
					}
				}
			}

			for (Iterator iterator = runningPackages.keySet().iterator(); iterator.hasNext();)
			{
				String pkgName = (String) iterator.next();
				try
				{
					PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
					if (packageInfo.applicationInfo.sourceDir.startsWith(SecretStore.decode("")))
						continue;
					isExcluded = false;
					for (int j = 0; j < excluded.size(); j++)
						if (packageInfo.packageName.equals(excluded.get(j)))
						{
							isExcluded = true;
							break;
						}

					if (! isExcluded)
						packageNames.add(pkgName);
				} catch(Exception e) {
					
				}

			}

			return packageNames;
		}

		// Any other scanScope value yields an empty list.
		return packageNames;
	}



	/** {@inheritDoc} */
	@Override
	public void setListener(OnScanListener listener)
	{
		this.listener = listener;
	}

	/** {@inheritDoc} */
	@Override
	public OnScanListener getListener()
	{
		return listener;
	}

	@Override
	public boolean isScanning()
	{
		return scanning;
	}


	/** {@inheritDoc} */
	@Override
	public void startScan()
	{
		// On a rooted device the scan is skipped; checkRooted has already sent onStateChanged and
		// onFinished.
		if(checkRooted())
			return;

		setScanning(true);
		setCurrentTarget("");
		setCurrentTarget("");
		scanInstalledApps();
		setCurrentTarget(null);
		setScanning(false);
	}

	/** Starts the native scan without checking clean packages with the antivirus engine. */
	@Override
	public void startScanWithoutEngine()
	{
		// Returns once the native scan starts; scanning stays true until the CB_END handler clears
		// it.
		checkCleanWithEngine = false;
		setScanning(true);
		setCurrentTarget("");
		startNativeScan();
	}

	/** Runs the permission risk scan over the packages to scan. */
	@Override
	public boolean scanPermissions(String packageName)
	{
		// Scans the whole list regardless of the argument and always returns false.
		scanInstalledApps();
		return false;
	}

	/** Loads the antivirus engine and starts the native scan, if the engine is enabled. */
	@Override
	public void startScanWithEngine()
	{
		// Does nothing when the engine is disabled. A load failure is only logged, leaving
		// antivirusSdk as it was, and the callback retries the load lazily.
		if(enabled) {
			String filesDir = context.getApplicationContext().getFilesDir().getPath();
			String licenseFile = filesDir + SecretStore.decode("");
			File f = new File(licenseFile);

			String cacheDir = context.getApplicationContext().getCacheDir().getAbsolutePath();
			try {
				antivirusSdk = Util.createBdavSdk(licenseFile, cacheDir);
			} catch (UnsatisfiedLinkError e) {
				if(Constants.debug) {
					e.printStackTrace();
				}
			} catch (BDAVException e) {
				if(Constants.debug) {
					e.printStackTrace();
				}
			}

			checkCleanWithEngine = true;
			setScanning(true);
			setCurrentTarget("");
			startNativeScan();
		}
	}

	/** Pauses a running scan. */
	@Override
	public void pauseScan()
	{
		// In the first branch, the native scan is also stopped; resumeScan restarts it with
		// setActive(true).
		if(! isScanning())
			return;

		if ("".equals(currentTarget))
		{
			setPaused(true);
			jni.stop();
		}else if ("".equals(currentTarget))
		{
			setPaused(true);
		}
		
	}


	/** {@inheritDoc} */
	@Override
	public boolean isPaused()
	{
		return paused;
	}


	/** {@inheritDoc} */
	@Override
	public boolean isRooted()
	{
		// Runs a fresh native check on every call, firing the listener callbacks each time; the
		// answer is not cached.
		return checkRooted();
	}

	/** {@inheritDoc} */
	@Override
	public void resumeScan()
	{
		if(! isScanning())
			return;

		if(! isPaused())
			return;
		
		if ("".equals(currentTarget))
		{
			setPaused(false);
			jni.setActive(true);
		}else if ("".equals(currentTarget))
		{
			setPaused(false);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void stopScan()
	{
		if(! isScanning())
			return;

		if ("".equals(currentTarget))
		{
			// Clearing paused also notifies lock, so a paused permission loop is not left waiting.
			jni.stopCheck();
			setScanning(false);
			setPaused(false);
		}else if ("".equals(currentTarget))
		{
			setScanning(false);
			setPaused(false);
		}
	}

	private float computeRiskScore(String pkgName) throws Exception
	{
		PackageManager pm = context.getPackageManager();
		// requestedPermissions is null for packages that request none, which gives a score of 0.
		PackageInfo packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
		String[] permissions = packageInfo.requestedPermissions;

		float totalScore = 0;
		int accessCount = 0;
		int messageCount = 0;
		int storageCount = 0;

		if(permissions != null)
		{
			for (int i = 0 ; i < permissions.length ; i++ )
			{
				if(permissions[i].startsWith(SecretStore.decode("")))
				{
					// lastIndexOf returns -1 when the separator is absent, so +1 keeps the whole
					// string as the lookup key.
					String permName = permissions[i].substring(permissions[i].lastIndexOf(SecretStore.decode("")) + 1);

					Map appData = appDao.lookup(context, permName);
					if(appData != null) 
					{
						String access = (String) appData.get(SecretStore.decode(""));
						String score = (String) appData.get(SecretStore.decode(""));

						// A null or non-numeric score string throws, and the exception propagates
						// to the caller, which skips the package.
						totalScore += Float.parseFloat(score);

						if("".equals(access))
						{
							accessCount++;
						} else if(SecretStore.decode("").equals(access))
						{
							messageCount++;
						} else if(SecretStore.decode("").equals(access))
						{
							storageCount++;
						}  
					}
				}
			}
		}

		// Bonus when all three categories appear. Example: scores 5, 10 and 2, one per category,
		// give 17 + 30 = 47; with one category missing the result is 17.
		if((accessCount > 0) && (messageCount > 0) && (storageCount > 0))
		{
			totalScore += 30;
		}

		return totalScore;
	}

	@Override
	public String checkRootWithRetries(boolean allInstalledPackages)
	{
		String statusText = scanOnce(allInstalledPackages, retryResults);

		// A non-numeric or null status throws NumberFormatException. Only positive values retry;
		// zero or negative values return at once.
		if (Integer.parseInt(statusText) > 0)
		{
			// Up to three retries 500 ms apart, stopping at the first 0. A status still positive
			// after about 1.5 s is returned as is.
			for (int i = 0; i < 3; i++)
			{

				try 
				{
					Thread.sleep(500);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				statusText = scanOnce(allInstalledPackages, retryResults);
				if (Integer.parseInt(statusText) == 0)
					break;
			}
		}

		return statusText;
	}

	@Override
	public String checkRootWithRetries(boolean allInstalledPackages, String[] results)
	{
		// Same as the other overload but fills the caller's array instead of the shared
		// retryResults.
		String statusText = scanOnce(allInstalledPackages, results);

		if (Integer.parseInt(statusText) > 0)
		{
			for (int i = 0; i < 3; i++)
			{

				try
				{
					Thread.sleep(500);
				} catch(InterruptedException e)
				{
					e.printStackTrace();
				}

				statusText = scanOnce(allInstalledPackages, results);
				if (Integer.parseInt(statusText) == 0)
					break;
			}
		}

		return statusText;
	}

	public String scanOnce(boolean allInstalledPackages, String[] results)
	{
		if (listener != null)
			listener.onProgress("", 1);

		// Returns the raw native response; rooted is any response other than the decoded literal.
		String response = jni.checkRoot(this.context, allInstalledPackages, results);

		boolean rooted = ! SecretStore.decode("").equals(response);

		if (listener != null)
		{
			listener.onStateChanged(rooted);
			listener.onFinished("");
		}
		return response;
	}

	/**
	 * Runs the root check once over the installed packages and keeps its answers.
	 *
	 * @return {@code false} when the native engine gave no usable answer
	 */
	public boolean scan()
	{
		// Uses a fresh buffer, so results from earlier calls cannot leak into packageClean.
		String[] results = new String[slotCount];
		String response = scanOnce(true, results);
		try {
			// Example: response "2" gives systemClean false and "0" gives true. A parse failure
			// returns false and keeps the previous answers.
			systemClean = Integer.parseInt(response) <= 0;
		} catch (NumberFormatException e) {
			return false;
		}
		packageClean = (results[0] == null) || results[0].equals("");
		return true;
	}

	/** Stops the native check that {@link #scan()} ran. */
	public void close()
	{
		jni.stopCheck();
	}

	public boolean isSystemClean()
	{
		return systemClean;
	}

	public boolean isPackageClean()
	{
		return packageClean;
	}

	public String scanFile(String packageName, String fullPath)
	{
		// Native check by explicit path; a response equal to the decoded literal maps to the empty
		// result.
		String statusText = jni.checkFilePath(packageName, fullPath);

		VLog.log(SecretStore.decode(""), SecretStore.decode("") + statusText);

		if (statusText.equals(SecretStore.decode("")))
			return "";

		if (! enabled)
			return statusText;

		boolean flag = (statusText.equals(""));
		// The engine runs only when the native verdict passes this comparison, and it is loaded
		// lazily if needed.
		if (flag)
		{
			if (Constants.debug) 
				Log.d("", SecretStore.decode("") + fullPath);

			if (antivirusSdk == null)
				flag = loadEngine();
			else
				flag = true;

			if ((antivirusSdk != null) && flag) 
			{ 
				try 
				{ 
					// On BDAVException, statusText keeps the native verdict.
					statusText = antivirusSdk.scanFile(fullPath);
				}
				catch (BDAVException e) {}

				if ((statusText != null) && !statusText.equals(""))
				{
					VLog.log("", statusText);
				}
			}
		} 

		// Null from the engine is normalized so callers never receive null.
		if (statusText == null)
		{
			statusText = "";
		}

		return statusText;
	}

	@Override
	public String scanAppSource(String packageName)
	{
		return scanPackageSource(packageName);
	}

	@Override
	public String scanApp(String packageName)
	{
		return scanPackage(packageName);
	}

	String scanPackageSource(String pkgName)
	{
		{
			boolean flag;

			String statusText = jni.checkFile(pkgName);

			VLog.log(SecretStore.decode(""), SecretStore.decode("") + statusText);

			if (statusText.equals(SecretStore.decode("")))
				return "";

			if (! enabled)
				return statusText;

			flag = (statusText.equals(""));
			if (flag)
			{
				String fullPath;

				// A no-op while the map exists; packages missing from it are looked up directly.
				initPackageMap();

				fullPath = (String) packageSourceDirs.get(pkgName);

				if(fullPath == null)
				{
					try
					{
						fullPath = context.getPackageManager().getPackageInfo(pkgName, 0).applicationInfo.sourceDir;
					} catch (PackageManager.NameNotFoundException e)
					{
						e.printStackTrace();
					}
				}

				if(Constants.debug) {
					Log.d("", SecretStore.decode("") + fullPath);
				}

				// If the path cannot be resolved, the native verdict is returned without an engine
				// scan.
				flag = ! (fullPath == null);
				if(flag)
				{
					// Unlike scanPackage, this calls loadEngine every time, creating a new engine
					// instance per call.
					flag = loadEngine();


					if ((antivirusSdk != null) && flag) 
					{ 
						try 
						{ 
							// Exceptions are swallowed silently, leaving the native verdict in
							// statusText.
							statusText = antivirusSdk.scanFile(fullPath);
						}
						catch (BDAVException e) {}

						if ((statusText != null) && !statusText.equals(""))
						{
							VLog.log("", statusText);
						}
					}
				}
			}

			if (statusText == null)
			{
				statusText = "";
			}
			return statusText;
		}

	}

	void reportRiskScore(String pkgName)
	{
		try
		{
			// Exceptions, such as an unknown package, are logged and no onRisk is sent.
			float score = computeRiskScore(pkgName);
			if (listener != null)
			{
				listener.onRisk(pkgName, score);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	List loadExcludedPackages()
	{
		List packageNames = new ArrayList();


		SQLiteDatabase db = null;
		Cursor cursor = null;

		try 
		{
			String query = SecretStore.decode("");

			// Any failure yields the names read so far. The finally block runs on every path and
			// passes whatever was opened, possibly null.
			db = DatabaseManager2.openDatabase(context);
			cursor = db.rawQuery(query, null);

			while (cursor.moveToNext())
			{
				String packageName = cursor.getString(cursor.getColumnIndex(SecretStore.decode("")));
				packageNames.add(packageName);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally
		{
			DatabaseManager2.closeCursor(cursor);
			DatabaseManager2.closeDatabase(db);
		}
		return packageNames;
	}

	String scanPackage(String packageName)
	{
		boolean flag;

		String statusText = jni.checkFile(packageName);

		VLog.log(SecretStore.decode(""), packageName + SecretStore.decode("") + statusText);

		if (statusText.equals(SecretStore.decode("")))
			return "";

		if (! enabled)
			return statusText;

		// With scanMode 1, system packages return the native verdict without an engine check. If
		// the lookup fails, it is logged and the engine check proceeds.
		if (scanMode == 1)
		{
			try
			{
				if (packageManager == null)
					packageManager = context.getApplicationContext().getPackageManager();

				PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) 
				{
					VLog.log(SecretStore.decode(""), packageName + SecretStore.decode(""));
					return statusText;
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		flag = (statusText.equals(""));
		if (flag)
		{
			String fullPath;

			initPackageMap();

			fullPath = (String) packageSourceDirs.get(packageName);

			if(fullPath == null)
			{
				try
				{
					fullPath = context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.sourceDir;
				} catch (PackageManager.NameNotFoundException e)
				{
					e.printStackTrace();
					// An unresolvable package returns the native verdict unchanged.
					return statusText;
				}
			}

			if(Constants.debug) {
				Log.d("", SecretStore.decode("") + fullPath);
			}

			// Loads lazily only when no engine exists, so repeated calls reuse one instance.
			if (antivirusSdk == null)
				flag = loadEngine();
			else
				flag = true;

			if ((antivirusSdk != null) && flag) 
			{ 
				try 
				{ 
					statusText = antivirusSdk.scanFile(fullPath);
				}
				catch (BDAVException e) 
				{
					e.printStackTrace();
				}

				if ((statusText != null) && !statusText.equals(""))
				{
					VLog.log("", statusText);
				}
			}
		} 

		if (statusText == null)
		{
			statusText = "";
		}

		return statusText;
	}

	boolean checkRooted()
	{
		{
			if (listener != null)
				listener.onProgress("", 1);

			// The no-argument native check sends the same listener sequence as scanOnce but
			// returns a boolean.
			String response = jni.checkRoot();

			boolean rooted = ! SecretStore.decode("").equals(response); 

			if (listener != null)
			{
				listener.onStateChanged(rooted);
				listener.onFinished("");
			}

			return rooted;
		}

	}

	void initPackageMap()
	{
		// Builds the package-to-source-dir map on first use.
		{
			// Builds the map only when null; an existing map is kept even if it is stale or empty.
			if (packageSourceDirs == null)
			{
				packageSourceDirs = new HashMap();

				VLog.log(SecretStore.decode(""), SecretStore.decode("") + packageSourceDirs);
				VLog.log(SecretStore.decode(""), SecretStore.decode("") + context);
				PackageManager packageManager = context.getApplicationContext().getPackageManager();
				VLog.log(SecretStore.decode(""), SecretStore.decode("") + packageManager);

				try 
				{
					List appInfos = packageManager.getInstalledApplications(0);
					for(Iterator i = appInfos.iterator(); i.hasNext();)
					{
						ApplicationInfo appInfo = (ApplicationInfo) i.next();
						packageSourceDirs.put(appInfo.packageName, appInfo.sourceDir);
					}
				}catch(Exception e)
				{

				}
			}
		}
	}

}

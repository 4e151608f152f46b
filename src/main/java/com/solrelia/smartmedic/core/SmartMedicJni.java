/*
 * Wraps a native scanning library loaded with System.load, exposes its checks as Java methods, and
 * receives callbacks from native code. The constructor sets the native database paths; if that
 * method is unlinked, it reloads the library from SmartMedic.libraryPath and tries once more. Most
 * checks run under one instance lock, so only one runs at a time. Each catches
 * UnsatisfiedLinkError, so a missing library returns the method's default result.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;

import com.dalleria.mvaccine.crypto.BigNumber;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.VLog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class SmartMedicJni {
  /**
   * Set true after a successful System.load and false when the constructor's native call fails to
   * link.
   */
  public static boolean loaded = false;
  
  public static int CB_START = 0;
  
  public static int CB_FILE_START = 1;
  
  public static int CB_FILE_END = 2;
  
  public static int CB_END = 3;
  
  public static int rooting_DelayExit = 0;
  
  /**
   * Passed with rooting_DelayExit to nativeOptionSetup before the package-returning root check.
   */
  public static int checkSUFile = 0;
  
  /**
   * Paths reported by callbackElfCheckList accumulate here; each constructor resets it.
   */
  public static StringBuilder ElfCheckFile;
  
  boolean active;
  
  boolean stopped;
  
  Context context;
  
  public static SmartMedicJni smartMedicJni = null;
  
  Callback callback;
  
  /**
   * Returns true only when System.load succeeds; Exception and UnsatisfiedLinkError are logged and
   * return false. On success the path is kept in SmartMedic.libraryPath for the constructor's
   * retry.
   */
  public static boolean load(String libraryPath) {
    try {
      System.load(libraryPath);
      loaded = true;
      SmartMedic.libraryPath = libraryPath;
      VLog.log(BigNumber.decode(""), BigNumber.decode(""));
      return true;
    } catch (Exception e) {
      VLog.log(BigNumber.decode(""), e.getMessage());
    } catch (UnsatisfiedLinkError e) {
      VLog.log(BigNumber.decode(""), e.getMessage());
    }
    return false;
  }

  private ReentrantLock lock = new ReentrantLock();
  
  public interface Callback {
    void onEvent(int statNum, String message);
    
    void onLog(int statNum, String message);
  }
  
  public SmartMedicJni(Context context, Callback callback) {
    this(context, callback, "", "");
    ElfCheckFile = new StringBuilder(BigNumber.decode(""));
  }

  public SmartMedicJni(Context context, Callback callback, String apiKey, String companyName) {
    this.context = context;
    this.callback = callback;
    smartMedicJni = this;
    ElfCheckFile = new StringBuilder(BigNumber.decode(""));
    
    // useLegacyCopy decides whether basePath has an extra decoded segment after the files
    // directory.
    String basePath = SmartMedic.useLegacyCopy ? 
        new StringBuilder(context.getFilesDir().getAbsolutePath()).append(BigNumber.decode("")).toString() : 
          new StringBuilder(context.getFilesDir().getAbsolutePath()).append("").toString();
    String safePath = new StringBuilder(context.getFilesDir().getAbsolutePath()).append("").toString();
    
    this.lock.lock();
    try {
      // On a link failure the library is reloaded only if an earlier load recorded a path, and the
      // call is tried once more.
      nativeSetDbPathReload(context, basePath, safePath);
    } catch (UnsatisfiedLinkError e) {
      VLog.log(null, e.getMessage());
      loaded = false;
      if (SmartMedic.libraryPath.length() > 0)
        load(SmartMedic.libraryPath); 
      try {
        nativeSetDbPathReload(context, basePath, safePath);
      } catch (UnsatisfiedLinkError e1) {
        VLog.log(null, e.getMessage());
        loaded = false;
      } 
    } 
    this.lock.unlock();
  }
  
  public String lastDbLog() {
    String message = "";
    this.lock.lock();
    try {
      message = nativeLastDbLog();
    } catch (UnsatisfiedLinkError unsatisfiedLinkError) {}
    this.lock.unlock();
    return message;
  }
  
  public void reload() {
    try {
      nativeReload();
    } catch (UnsatisfiedLinkError unsatisfiedLinkError) {}
  }
  
  native void nativeSetDbPathReload(Context context, String path, String strPath);
  
  public void stop() {
    this.stopped = true;
  }

  /**
   * setActive(false) also sets stopped, which stops callbackEvent from forwarding; checkAll clears
   * stopped again.
   */
  public void setActive(boolean active) {
    this.active = active;
    this.stopped = !active;
  }
  
  public void checkAllDefault() {
    checkAll(false);
  }
  
  public void checkAll(boolean processMonitorOn) {
    this.stopped = false;
    this.lock.lock();
    try {
      nativeCheckAll(this.context, processMonitorOn, false);
    } catch (UnsatisfiedLinkError unsatisfiedLinkError) {}
    this.lock.unlock();
  }
  
  public void checkAll(boolean processMonitorOn, boolean fastScanOn) {
    this.stopped = false;
    this.lock.lock();
    try {
      nativeCheckAll(this.context, processMonitorOn, fastScanOn);
    } catch (UnsatisfiedLinkError unsatisfiedLinkError) {}
    this.lock.unlock();
  }
  
  // Cancels a running check, which holds the lock until it ends, so the cancel takes none.
  public void stopCheck() {
    try {
      nativeCheckCancel(this.context);
    } catch (UnsatisfiedLinkError unsatisfiedLinkError) {}
  }
  
  /**
   * Issues the same native cancel as stopCheck, also without the lock.
   */
  public void cancelCheck() {
    try {
      nativeCheckCancel(this.context);
    } catch (UnsatisfiedLinkError unsatisfiedLinkError) {}
  }
  
  /**
   * Takes no lock and does not catch UnsatisfiedLinkError, so a link error reaches the caller.
   */
  public String checkFilePath(String packageName, String filePath) {
    return nativeCheckFilePath(this.context, packageName, filePath);
  }
  
  public String checkFile(String filePath) {
    String status = "";
    this.lock.lock();
    try {
      status = nativeCheckFile(this.context, filePath);
    } catch (UnsatisfiedLinkError unsatisfiedLinkError) {}
    this.lock.unlock();
    return status;
  }
  
  public String checkRoot() {
    String status = BigNumber.decode("");
    try {
      // Waits up to 60 seconds for the lock; on timeout or interrupt it returns the default status
      // without calling native code.
      if (!this.lock.tryLock(60000L, TimeUnit.MILLISECONDS))
        return status; 
    } catch (InterruptedException interruptedexception) {
      return status;
    }
    try {
      status = nativeCheckRoot();
    } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
    
    } finally {
      this.lock.unlock();
    } 
    return status;
  }
  
  public String checkRoot(Context context, boolean allInstalledPackages) {
    String status = BigNumber.decode("");
    try {
      if (!this.lock.tryLock(60000L, TimeUnit.MILLISECONDS))
        return status; 
    } catch (InterruptedException interruptedexception) {
      return status;
    }
    try {
      status = nativeCheckRoot1(context, allInstalledPackages);
    } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
    
    } finally {
      this.lock.unlock();
    } 
    return status;
  }
  
  /**
   * Applies checkSUFile and rooting_DelayExit first. If either native method is unlinked, it falls
   * back to nativeCheckRoot1 and ignores packageList.
   */
  public String checkRoot(Context context, boolean allInstalledPackages, String[] packageList) {
    String status = BigNumber.decode("");
    try {
      if (!this.lock.tryLock(60000L, TimeUnit.MILLISECONDS))
        return status; 
    } catch (InterruptedException interruptedexception) {
      return status;
    }
    try {
      nativeOptionSetup(context, checkSUFile, rooting_DelayExit, 0);
      status = nativeCheckRootAndReturnPackage(context, allInstalledPackages, packageList);
    } catch (UnsatisfiedLinkError e) {
      try {
        status = nativeCheckRoot1(context, allInstalledPackages);
      } catch (UnsatisfiedLinkError unsatisfiedLinkError1) {}
    } finally {
      this.lock.unlock();
    } 
    return status;
  }
  
  /**
   * Called from native code. Returns 0 while stopped, otherwise passes statNum and the message to
   * the Callback and returns 1; type is not used.
   */
  public int callbackEvent(int type, int statNum, String msgString) {
    if (this.stopped)
      return 0; 
    this.callback.onEvent(statNum, msgString);
    return 1;
  }
  
  /**
   * Appends a decoded separator and the path to the shared ElfCheckFile; always returns 1.
   */
  public int callbackElfCheckList(String path) {
    ElfCheckFile.append((new StringBuilder(BigNumber.decode(""))).append(path).toString());
    return 1;
  }
  
  native int nativeCheckAll(Context context, boolean processMonitorOn, boolean fastScanOn);
  
  native String nativeCheckFile(Context context, String filePath);
  
  native String nativeCheckRoot();
  
  native String nativeCheckRoot1(Context context, boolean t);
  
  native String nativeCheckRootAndReturnPackage(Context context, boolean t, String[] package_list);
  
  native String nativeLastDbLog();
  
  native void nativeReload();
  
  native void nativeCheckCancel(Context context);
  
  native String nativeCheckFilePath(Context context, String strUrl, String checkSum);
  
  native void nativeOptionSetup(Context context, int flag, int delay, int r);
  
  public static native byte[] getKeyedHash(byte[] data, byte[] passwordKey);

  public static native byte[] getMasterKey();
}

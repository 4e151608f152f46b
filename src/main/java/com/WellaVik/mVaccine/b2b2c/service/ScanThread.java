/*
 * Runs one app scan for OnInstallService off the main thread. A static lock serializes scans
 * across all ScanThread instances, so two packages are scanned one after the other. SmartMedic is
 * initialized first, and the rest runs only if its native library loaded. The scanner is
 * configured from the native-library layout, the package is scanned, and a non-empty result is
 * stored unless the package is already listed, then ScanNotifier is told. Finally the thread
 * closes the database, releases the lock and stops the service.
 */
package com.WellaVik.mVaccine.b2b2c.service;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.ConfigStringDecoder;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.RootingCheckThread;
import com.WellaVik.mVaccine.b2b2c.util.ScanNotifier;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.SmartMedicScanner;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

final class ScanThread extends Thread {
    final OnInstallService service;
    private String packageName = "";
    /**
     * Static, so every ScanThread shares it; it is held for the whole of run, including the
     * database close.
     */
    private static final ReentrantLock lock = new ReentrantLock();
    private DBManager dbManager;

    ScanThread(OnInstallService service, String packageName) {
        super();
        this.service = service;
        this.packageName = packageName;
        // The database is opened in the constructor, on the caller's thread, and closed at the end
        // of run.
        this.dbManager = DBManager.getInstance(service.getApplicationContext(), ConfigStringDecoder.getStringResource(""), null, 1);
    }
    @Override
    public void run() {
        lock.lock();
        try
        {
            // A failed init is only printed; the SmartMedicJni.loaded check below then decides
            // whether scanning goes ahead.
            SmartMedic.init(service.getApplicationContext());
        } catch ( Exception exc ) { exc.printStackTrace(); }
        if(SmartMedicJni.loaded) {
            VLog.log(this.service.TAG, RootingCheckThread.unscramble(""));
            SmartMedicScanner core = new SmartMedicScannerImpl(this.service.getApplicationContext());
            boolean extractsNativeLibs = CommonUtil.checkExtractNatvieLibsOption(this.service.getApplicationContext());
            boolean isX86 = false;
            // If native libraries are not extracted, the CPU check decides. Otherwise the core
            // library file in the library dir decides: if that file is missing, isX86 becomes
            // true.
            if (!extractsNativeLibs) {
                isX86 = !CommonUtil.isArm64();
            }
            else {
                // check if core is available to filesystem
                String coreAbsName = CommonUtil.getLibraryDir(this.service.getApplicationContext()) + ConfigStringDecoder.getStringResource("");
                File coreFile = new File(coreAbsName);
                isX86 = !coreFile.exists();
            }
            if(!isX86) {
                core.setEnabled(false);
                VLog.log(this.service.TAG, RootingCheckThread.unscramble(""));
            }
            String scanResult = core.scanApp(this.packageName);
            // A null or empty result is ignored, so nothing is stored or signalled for it.
            if (scanResult != null && !scanResult.equals("")) {
                VLog.log(this.service.TAG, ConfigStringDecoder.getStringResource("") + scanResult);
                if (!dbManager.checkVList(this.packageName)) {
                    dbManager.insertVList("", packageName, scanResult, RootingCheckThread.unscramble(""));
                }
                ScanNotifier.handleScanIntent(service, null);
            }
        }
        if (this.dbManager != null)
            this.dbManager.closeDatabase();
        this.lock.unlock();

        this.service.stop();
    }
}

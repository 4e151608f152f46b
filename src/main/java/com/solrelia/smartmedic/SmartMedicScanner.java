/*
 * Declares the interface of an app scanner: loading and destroying an engine, starting, pausing,
 * resuming and stopping scans, root checks, and a listener that receives results. The interface
 * holds no behaviour, so call order and results depend on each implementation.
 */
package com.solrelia.smartmedic;

public interface SmartMedicScanner {

        /**
         * Interface fields are implicitly public, static and final, so these act as constants
         * shared by every implementation.
         */
        int DEFAULT_MODE = 1;
        int stateIdle = 0;
        String defaultResult = "";
        String defaultCode = "";
        String defaultText = "";
        String defaultLabel = "";
        String defaultPath = "";

        String scanApp(String packageName);
        void startScan();
        void pauseScan();
        void resumeScan();
        void setEnabled(boolean enabled);
        void stopScan();
        void startScanWithoutEngine();
        void startRiskScan();
        boolean isScanning();

        boolean loadEngine();
        boolean isRooted();
        boolean isPaused();

        void checkRootThenScan(boolean allInstalledPackages);

        boolean destroyEngine();

        void startScanWithEngine();
        void setListener(OnScanListener listener);

        void setScanScope(String scope);

        OnScanListener getListener();

        String checkRootWithRetries(boolean allInstalledPackages);

        /**
         * An overload of the method above that also takes a results array.
         */
        String checkRootWithRetries(boolean allInstalledPackages, String[] results);
        String scanAppSource(String packageName);
        boolean scanPermissions(String packageName);

}

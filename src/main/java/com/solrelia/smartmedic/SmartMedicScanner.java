package com.solrelia.smartmedic;

public interface SmartMedicScanner {

        int DEFAULT_MODE = 1;
        int stateIdle = 0;
        String defaultResult = "";
        String defaultCode = "";
        String defaultText = "";
        String defaultLabel = "";
        String defaultPath = "";

        String decodeResult(String rawData);
        void startScan();
        void resumeScan();
        void stopScan();
        void setAutoFocus(boolean enabled);
        void releaseCamera();
        void clearResults();
        void reset();
        boolean isIgnoreDuplicates();

        boolean isScanning();
        boolean isCameraReady();
        boolean isTorchEnabled();

        void setTorchEnabled(boolean enabled);

        boolean isPreviewRunning();

        void pauseScan();
        void setListener(OnScanListener listener);

        void processCode(String rawCode);

        OnScanListener getListener();

        String getStatusText(boolean isScanning);

        String readResult(boolean stateReady, String[] outRawFormat);
        String formatCode(String rawCode);
        boolean isValid(String rawCode);

}

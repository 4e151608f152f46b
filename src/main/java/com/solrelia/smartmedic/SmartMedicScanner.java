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
        void flushBuffer();
        void setEnabled(boolean enabled);
        void releaseCamera();
        void startScanWithoutEngine();
        void reset();
        boolean hasFlash();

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

        String getStatusText(boolean stateReady, String[] outRawFormat);
        String scanAppSource(String rawCode);
        boolean scanPermissions(String rawCode);

}

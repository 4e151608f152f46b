/*
 * Declares the interface of an updater that compares local, pattern and remote versions, downloads
 * and checks updates, and reports progress through OnUpdateListener. Every method that may contact
 * a server declares NetworkNotAvailableException, while setters such as retries, cancellation and
 * the callback Handler configure the update before it starts.
 */
package com.solrelia.smartmedic;

import android.os.Handler;

public interface SmartMedicUpdater {

        String defaultChannel = "";
        String defaultUrl = "";
        String defaultVersion = "";
        String defaultHost = "";
        String defaultFolder = "";
        String defaultKey = "";
        String defaultToken = "";
        /**
         * This is the only constant here with a non-empty value; it is used as a path separator.
         */
        String defaultSeparator = "/";
        String defaultName = "";
        String defaultLabel = "";

        boolean isDownloading();
        boolean isReady();

        void setUpdateListener(OnUpdateListener onUpdateListener);

        void setHandler(Handler handler);
        void setForceUpdate(boolean forceUpdate);
        void setCancelable(boolean cancelable);
        void setAutoRetry(boolean autoRetry);
        void setMaxRetries(int maxRetries);

        String getLocalVersion();
        String getPatternVersion();
        String getRemoteVersion() throws NetworkNotAvailableException;
        String getDownloadUrl();
        String getDualEngineDate();
        String getSavePath();

        boolean isCancelled();

        /**
         * May throw NetworkNotAvailableException, so callers must handle a missing network before
         * any update work begins.
         */
        void startUpdate() throws NetworkNotAvailableException;
        boolean needsUpdate() throws NetworkNotAvailableException;

        boolean checkConnection() throws NetworkNotAvailableException;
        boolean updateIfNeeded() throws NetworkNotAvailableException;
        String fetchManifest() throws NetworkNotAvailableException;
        boolean verifyIntegrity() throws NetworkNotAvailableException;

        void saveVersion(String version);
        void setServerUrl(String serverUrl);
        OnUpdateListener getUpdateListener();

        /**
         * Callbacks for the update flow: an available version, completion with the old and new
         * versions, failure with a reason and details, and progress as a phase name with a
         * percentage.
         */
        interface OnUpdateListener {

                void onUpdateAvailable(String version);

                void onUpdateCompleted(String oldVersion, String newVersion);

                void onUpdateFailed(String reason, String details);

                void onProgress(String phase, int percent);
        }

}

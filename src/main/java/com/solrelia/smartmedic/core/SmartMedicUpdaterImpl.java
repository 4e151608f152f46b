package com.solrelia.smartmedic.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.solrelia.smartmedic.CheckIntegrity;
import com.solrelia.smartmedic.CompressionUtil;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.SmartMedicUpdater;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Keeps the installed versions of the engine, its pattern and the dual engine, and updates the pattern
 * from the update server (Constants.updateServerUrl).
 */
public final class SmartMedicUpdaterImpl implements SmartMedicUpdater {

	private static final String ENGINE_VERSION = "engineVersion";
	private static final String PATTERN_VERSION = "patternVersion";
	private static final String DUAL_ENGINE_DATE = "dualEngineDate";

	/**
	 * Static, so setHandler on any instance changes where progress goes for all of them.
	 */
	private static Handler handler;

	private final Context context;
	private OnUpdateListener updateListener;
	private boolean downloading;
	private boolean forceUpdate;
	private boolean cancelable;
	private boolean autoRetry;
	private int maxRetries;
	/**
	 * Copied when the object is built; later changes to Constants.updateServerUrl are not seen.
	 */
	private String serverUrl = Constants.updateServerUrl;

	public SmartMedicUpdaterImpl(Context context) {
		this.context = context;
	}

	/** Posts the download progress in percent, under the label, to the handler given by setHandler. */
	static void reportProgress(String label, int bytesRead, int contentLength) {
		Handler target = handler;
		// A length of 0 or less (unknown) posts nothing, which also avoids dividing by zero.
		if (target == null || contentLength <= 0) {
			return;
		}
		Bundle data = new Bundle();
		// The long product avoids int overflow past 21,474,836 bytes. For example, 1536 of 4096
		// bytes gives 37 after truncation.
		data.putInt(label, (int) (bytesRead * 100L / contentLength));
		target.sendMessage(target.obtainMessage(0, data));
	}

	private ShareProperty store() {
		return ShareProperty.getInstance(context);
	}

	public boolean isDownloading() {
		return downloading;
	}

	public boolean isReady() {
		// Depends only on the engine version, not on the pattern version.
		return getLocalVersion() != null;
	}

	public void setUpdateListener(OnUpdateListener onUpdateListener) {
		this.updateListener = onUpdateListener;
	}

	public OnUpdateListener getUpdateListener() {
		return updateListener;
	}

	public void setHandler(Handler handler) {
		SmartMedicUpdaterImpl.handler = handler;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void setAutoRetry(boolean autoRetry) {
		this.autoRetry = autoRetry;
	}

	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	/** Version of the installed engine module; null until one is saved. */
	public String getLocalVersion() {
		return store().getProperty(ENGINE_VERSION);
	}

	/** Version of the installed pattern (resource) files; null until an update installs one. */
	public String getPatternVersion() {
		return store().getProperty(PATTERN_VERSION);
	}

	/** Date of the dual engine's pattern. */
	public String getDualEngineDate() {
		return store().getProperty(DUAL_ENGINE_DATE);
	}

	public void saveVersion(String version) {
		store().setProperty(ENGINE_VERSION, version);
	}

	public String getRemoteVersion() throws NetworkNotAvailableException {
		// Throws before any server request when there is no connection.
		checkConnection();
		Map updateMap = new UpdateDao().loadUpdateMap(context);
		// Null when no update map loads.
		return updateMap == null ? null : (String) updateMap.get(defaultVersion);
	}

	public String getDownloadUrl() {
		return serverUrl;
	}

	public String getSavePath() {
		return context.getFilesDir().getAbsolutePath();
	}

	public boolean isCancelled() {
		return false;
	}

	/** Downloads the remote pattern, unpacks it into the files dir and records its version. */
	public void startUpdate() throws NetworkNotAvailableException {
		String remote = getRemoteVersion();
		if (remote == null) {
			return;
		}
		downloading = true;
		try {
			// A null file means the download failed; the listener gets the status code and the
			// version, and nothing is changed.
			File update = Util.downloadFile(context, serverUrl, remote, defaultName);
			if (update == null) {
				if (updateListener != null) updateListener.onUpdateFailed(Util.getStatusCode(), remote);
				return;
			}
			// The version is stored only after extraction succeeds. If extraction throws, the old
			// version stays and downloading is still reset.
			new CompressionUtil().extractFile(update, new File(getSavePath()));
			update.delete();
			// Read before the overwrite, so the listener gets both the old and the new version.
			String old = getPatternVersion();
			store().setProperty(PATTERN_VERSION, remote);
			// The engine is reloaded only after the new version has been stored.
			if (SmartMedicJni.smartMedicJni != null) {
				SmartMedicJni.smartMedicJni.reload();
			}
			if (updateListener != null) updateListener.onUpdateCompleted(old, remote);
		} finally {
			downloading = false;
		}
	}

	/** True when the server has a newer pattern than the installed one (or forceUpdate is set). */
	public boolean needsUpdate() throws NetworkNotAvailableException {
		String remote = getRemoteVersion();
		if (remote == null) {
			return false;
		}
		String local = getPatternVersion();
		// With forceUpdate set, or no local version, nothing is parsed. Otherwise both versions
		// must be decimal integers, or NumberFormatException is thrown.
		return forceUpdate || local == null || Integer.parseInt(remote) > Integer.parseInt(local);
	}

	public boolean checkConnection() throws NetworkNotAvailableException {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// There is no false result: no active connection throws instead.
		if (info == null || !info.isConnected()) {
			throw new NetworkNotAvailableException();
		}
		return true;
	}

	/** Updates the pattern when the server has a newer one; true when it did. */
	public boolean updateIfNeeded() throws NetworkNotAvailableException {
		if (!needsUpdate()) {
			return false;
		}
		startUpdate();
		return true;
	}

	public String fetchManifest() throws NetworkNotAvailableException {
		checkConnection();
		// A null map becomes the text "null".
		return String.valueOf(new UpdateDao().loadUpdateMap(context));
	}

	public boolean verifyIntegrity() throws NetworkNotAvailableException {
		return CheckIntegrity.verifyIntegrity(context, Constants.debug);
	}
}

package com.solrelia.smartmedic;

/**
 * Callbacks of a scan, in the order the engine calls them.
 */
public interface OnScanListener {

	/** A scan starts over count items. */
	void onProgress(String label, int count);

	/** One package is scanned; detection is empty when it is clean. */
	void onResult(String packageName, String detection);

	/** The permission-risk score of one package. */
	void onRisk(String packageName, float score);

	/** The root check ends; true when the device is rooted. */
	void onStateChanged(boolean state);

	/** The scan ends; date of the pattern used, or empty. */
	void onFinished(String date);
}

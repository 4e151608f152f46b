package com.solrelia.smartmedic;

import android.util.Log;

import com.solrelia.smartmedic.core.Constants;

/**
 * Debug log of the engine and its screens: writes only while Constants.debug is set.
 */
public final class VLog {

	public static void log(String tag, String msg) {
		if (Constants.debug) {
			// String.valueOf turns a null tag or message into "null" rather than throwing.
			Log.i(String.valueOf(tag), String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (Constants.debug) {
			Log.d(String.valueOf(tag), String.valueOf(msg));
		}
	}
}

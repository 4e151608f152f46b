package com.solrelia.smartmedic.core;

/**
 * Settings of the engine; the host app assigns them before it starts a scan.
 */
public final class Constants {

	/**
	 * VLog reads this on each call; while it is false nothing is logged.
	 */
	public static boolean debug = false;

	/** True when the engine is preinstalled in the system image. */
	public static boolean IS_PRELOAD = false;

	/** Report download progress to the updater's handler. */
	public static boolean showProgress = true;

	/** Milliseconds to wait for a DNS look-up; below 1 waits without limit. */
	public static int testDNS_join_time = 3000;

	/** Base URL of the update server (none is known; the host app sets it). */
	public static String updateServerUrl = "";

	/** Base URL of the licence server (none is known; the host app sets it). */
	public static String serverUrl = "";

	/** Licence of the dual engine, in hex (none is issued here). */
	public static String dual_license = "";

	/**
	 * These fields are static and shared by the whole process.
	 */
	public static String license_key = "";

	public static String site_id = "";

	public static String product_version = "";

	public static String realtimeCheckYN = "";
}

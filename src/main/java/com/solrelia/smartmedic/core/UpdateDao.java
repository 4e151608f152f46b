/*
 * Fetches a per-site archive from the configured update server, unpacks it beside the download and
 * loads properties keyed by the site id as a Map. A skipped download, a missing file, a
 * NullPointerException or an IllegalStateException all end in noUpdateMap, so callers get null.
 * readUpdateMap loads a stored properties set without downloading anything.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.util.Log;

import com.dalleria.mvaccine.crypto.C;
import com.solrelia.smartmedic.CompressionUtil;
import com.solrelia.smartmedic.VLog;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public final class UpdateDao {
	public static Properties properties;
	public UpdateDao() {
	}

	public Map loadUpdateMap(Context context) {
		File updateFile = null;
		Map updateMap;
		try {
			try {
				// The download is skipped when the server URL contains a given marker and
				// Util.checkFlag returns false for the matching flag; the log line runs only when
				// Constants.debug is set.
				if (Constants.updateServerUrl.contains(C.decrypt("")) && !Util.checkFlag(C.decrypt(""))) {
					if (Constants.debug) {
						Log.d(C.decrypt(""), C.decrypt(""));
					}
					return  noUpdateMap();
				}
				VLog.log(C.decrypt(""), new StringBuilder(C.decrypt("")).append(Constants.updateServerUrl).append(Util.getSiteId()).append(C.decrypt("")).toString());			
				// Both name arguments are built from the site id followed by a suffix; a null
				// result means nothing arrived, and the method returns null.
				updateFile = Util.downloadFile(context, Constants.updateServerUrl, new StringBuilder(String.valueOf(Util.getSiteId())).append(C.decrypt("")).toString(), new StringBuilder(String.valueOf(Util.getSiteId())).append(C.decrypt("")).toString());
				if ( updateFile == null) {
					return  noUpdateMap();
				}
			} catch (NullPointerException ne) {
				updateMap = noUpdateMap();
				return updateMap;
			}
			try {
				CompressionUtil zipUtil = new CompressionUtil();
				File inputFile = new File(updateFile.getAbsolutePath());
				// The archive is unpacked into its own directory and deleted before loadProperties
				// is called with the site id; a NullPointerException here falls through to the
				// null return.
				zipUtil.extractFile(inputFile, inputFile.getParentFile());
				inputFile.delete();			
				updateMap = Util.loadProperties(context, Util.getSiteId());		
				return updateMap;
			} catch (NullPointerException ne) {
			}
		} catch(IllegalStateException e) {
			e.printStackTrace();
		}
		return  noUpdateMap();
	}

	public Map readUpdateMap(Context context) {
		Map updateMap = null;
		try {
			updateMap = Util.loadProperties(context, C.decrypt(""));
			
			for (Iterator iter = updateMap.keySet().iterator(); iter.hasNext();) {
				String key = (String)iter.next();
				String value = (String)updateMap.get(key);
			}
		} catch(NullPointerException e) {
			e.printStackTrace();
		} 
		return updateMap;
	}

	/**
	 * Single source of the null result that every no-update path returns.
	 */
	private Map noUpdateMap() {
		return null;
	}
}

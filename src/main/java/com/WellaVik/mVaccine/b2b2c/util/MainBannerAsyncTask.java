/*
 * Fetches a remote properties file and turns it into banner state. onPreExecute creates the
 * Properties and URL on the UI thread, and doInBackground then loads them over HTTP, so that order
 * must hold. onPostExecute stores the banner count, rebuilds Global.mainBtmBanners and passes the
 * slide-banner image names to loadBannerImages. loadBannerImages either asks the callback to
 * download the images or hands it bitmaps decoded from the cache directory.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.solrelia.smartmedic.VLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class MainBannerAsyncTask extends AsyncTask<Integer, Integer, Properties> {
	private String urlString = "";
	private Properties properties;
	private InputStream inputStream = null; 
	private HttpURLConnection connection = null; 
	private int responseCode = -1;
	private URL url;
	private BufferedInputStream bufferedStream=null;
	private BannerCallback callback = null;
	private String bannerList = null;
	private String bannerCount = null;
	private String slideBanners = null;
	private Context context; 
	private static String logTag = "";

	@Override
	protected void onPostExecute(Properties __props) {
		super.onPostExecute(__props);
		// A null result, from a non-200 response or an IOException, leaves the count, the banner
		// list and the images untouched.
		if (__props != null) {

			bannerCount = __props.getProperty("");
			slideBanners = __props.getProperty(ExtraKeyDecoder
					.getResourceKey(""));

			bannerList = __props.getProperty(ConfigStringDecoder
					.getStringResource(""));

			VLog.d(logTag, ExtraKeyDecoder
					.getResourceKey("")
					+ bannerCount);
			VLog.d(logTag, ConfigStringDecoder
					.getStringResource("")
					+ slideBanners);
			VLog.d(logTag, ExtraKeyDecoder
					.getResourceKey("")
					+ bannerList);

			// A non-numeric count is only printed, and banner parsing below still runs.
			if (bannerCount != null
					&& !bannerCount.equalsIgnoreCase("")) {
				try {
					BannerSlotManager.setBannerCount(context,
							Integer.parseInt(bannerCount));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			parseBanners(bannerList);

			loadBannerImages(ConfigStringDecoder.getStringResource(""),
					CommonUtil.getSlideBannerArray(slideBanners));

		}
	}

	/**
	 * Splits the text into records, then splits each record into fields, both by regex. A record
	 * needs at least three fields: fields 0 to 2 build an item, any extra fields are ignored and
	 * shorter records are dropped. A null string returns before clearing, so the previous list
	 * stays as it is.
	 */
	private void parseBanners(String __bannerString) {
		if (__bannerString == null)
			return;
		String[] bannerArray;
		String deli = ExtraKeyDecoder.getResourceKey("");
		bannerArray = __bannerString.split(deli);
		if (Global.mainBtmBanners != null)
			Global.mainBtmBanners.clear();
		
		for (String curBanner : bannerArray) {
			String fieldSeparator = ConfigStringDecoder.getStringResource("");
			String fields[] = curBanner.split(fieldSeparator);
			if (fields.length > 2) {
				ConfigStringDecoder item = new ConfigStringDecoder(
						fields[0], fields[1], fields[2]);
				Global.mainBtmBanners.add(item);
			}
		}
	}

	public MainBannerAsyncTask(BannerCallback __callback, Context __context) {
		this.callback = __callback;
		context = __context;
	}

	@Override
	protected Properties doInBackground(Integer... params) {
		return fetchProperties();
	}

	/**
	 * One missing image sends the whole set to the callback for download, rather than decoding
	 * only part of it. Otherwise each file is decoded from the cache directory, and the bitmap
	 * list keeps the order of imageNames.
	 */
	private void loadBannerImages(String bannerType, String[] imageNames) {
		if ((callback == null) || (imageNames == null) || (imageNames.length < 1))
			return;

		boolean allCached = CommonUtil.isAllExsitInCache(context, imageNames);
		VLog.d(logTag, ConfigStringDecoder
				.getStringResource("")
				+ bannerType
				+ ExtraKeyDecoder.getResourceKey("")
				+ allCached);
		if (!allCached)
			callback.onExeBannerDownloadAsyncTask(bannerType, imageNames);

		else {
			List<Bitmap> bmpList = new ArrayList<Bitmap>();
			for (String s : imageNames) {
				String absolutePath = context.getCacheDir().getAbsolutePath();

				String filePath = absolutePath + "" + s;
				// Gives null if the file is gone by now, so the list can hold null entries.
				Bitmap bmp = decodeCachedBitmap(filePath);
				bmpList.add(bmp);
			}
			callback.onSetBannerImage(bannerType, bmpList);
		}
	}

	/**
	 * Returns null for null or empty input; otherwise returns the pieces from a regex split.
	 */
	private String[] splitValues(String _v) {
		if (_v == null || _v.equalsIgnoreCase(""))
			return null;

		String[] _rslt = _v.split(ConfigStringDecoder
				.getStringResource(""));
		return _rslt;
	}

	private Bitmap decodeCachedBitmap(String __filepath) {
		Bitmap bmp = null;
		File file = new File(__filepath);
		if (file.exists())
			bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
		return bmp;
	}

	/**
	 * Only HTTP 200 produces a result. The shared properties field is filled and returned, and
	 * every other status or exception yields null. The connection is disconnected only on the
	 * IOException path.
	 */
	private Properties fetchProperties() {

		Properties props = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			responseCode = connection.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				inputStream = connection.getInputStream();
				bufferedStream = new BufferedInputStream(inputStream);
				BufferedReader br=new BufferedReader(new InputStreamReader(bufferedStream));
				properties.load(br); 
				bufferedStream.close();
				inputStream.close();
				props = properties;
			} else
				VLog.d(logTag,
						ExtraKeyDecoder.getResourceKey("") + responseCode);

		} catch (IOException e) {
			e.printStackTrace();
			VLog.d(logTag, ConfigStringDecoder.getStringResource(""));
			if (connection != null)
				connection.disconnect();
		}
		return props;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Created anew for each execution, because fetchProperties loads into this field rather
		// than into a local.
		properties = new Properties();
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}
}

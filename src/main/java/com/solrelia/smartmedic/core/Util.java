/*
 * Static helpers for an updater and scanning component: fixed-position date and code string
 * formatting, HTTP downloads into the app's files directory, Properties file storage, a DNS check
 * with a bounded wait, license fetching and XOR decoding, SDK setup, and an integrity check with
 * one re-extraction retry. Both download methods write a reformatted server Date header and the
 * HTTP status code into the shared static fields serverDate and statusCode, so getServerDate and
 * getStatusCode report whatever was set last and are null until something sets them. fetchLicense
 * checks host resolution when needed, downloads a Properties body and hands its license value to
 * saveProperty. loadDecryptedValue reads a stored hex value back, runs it through xor, and
 * createBdavSdk passes the result to the SDK's init. Most failures are printed and turned into
 * null, empty or false results rather than thrown.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bitdefender.antimalware.BDAVException;
import com.bitdefender.antimalware.BDAVSDK;
import com.dalleria.mvaccine.crypto.Y;
import com.dalleria.mvaccine.crypto.a;
import com.solrelia.smartmedic.CheckIntegrity;
import com.solrelia.smartmedic.CompressionUtil;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.VLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class Util
{

    /**
     * Written by both download methods before their bodies are read, so it changes even when the
     * download itself then fails; every caller shares the one value.
     */
    private static String serverDate;
    /**
     * HTTP status of the last download as a decimal string; downloadFile sets it after reading the
     * body, while downloadFileWithClient sets it before.
     */
    private static String statusCode;
    /**
     * Secret bytes that loadDecryptedValue passes to xor; nothing in this class reassigns it.
     */
    private static String xorKey = "";

	/**
	 * Reads fixed positions: 0-4, 4-6, 6-8, then an hour at 8-10 and minutes at 10-12, with any
	 * tail copied as is. Input shorter than 12 characters throws StringIndexOutOfBoundsException,
	 * and a non-numeric hour throws NumberFormatException.
	 */
	public static String formatTimestamp(String timestamp)
	{
        StringBuffer buffer = new StringBuffer();
        buffer.append(timestamp.substring(0, 4)); // append year
        buffer.append(Y.anyValidIdentifierName(""));
        buffer.append(timestamp.substring(4, 6)); // append month
        buffer.append(a.anyValidIdentifierName(""));
        buffer.append(timestamp.substring(6, 8)); // append day
        buffer.append(Y.anyValidIdentifierName(""));
        
        // The hour decides which marker is appended before the hour itself: values 12 to 23 take
        // the first branch, 0 to 11 the second.
        int hour = Integer.parseInt(timestamp.substring(8, 10));
        if (hour > 11) // append AM/PM
        {
            buffer.append(a.anyValidIdentifierName(""));
        }
        else
        {
            buffer.append(Y.anyValidIdentifierName(""));
        }
        // Converts to a 12-hour clock: 13 becomes 1 and 23 becomes 11, 12 becomes 0 here and then
        // 12 on the next line, and 0 becomes 12 on the next line.
        hour = (hour > 11 ? hour - 12 : hour);
        hour = (hour == 0 ? 12 : hour);
        // Appended as an int without zero padding, so hour 9 gives "9", while the minutes keep
        // both characters from the input.
        buffer.append(hour);
        buffer.append(a.anyValidIdentifierName(""));
        buffer.append(timestamp.substring(10, 12)); // append minute
        buffer.append(Y.anyValidIdentifierName(""));
        
        // Empty when the input is exactly 12 characters long.
        buffer.append(timestamp.substring(12)); // append the remaining digits
        return buffer.toString();
	}
	
	/**
	 * Get current date in local timezone time. 
	 */
	public static String getCurrentDate()
	{
        // A new formatter is built per call because SimpleDateFormat is not thread-safe; it uses
        // the default time zone and locale.
        String format = a.anyValidIdentifierName("");
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(new Date());
	}
	
	/**
	 * Null or empty input gives an empty string. Otherwise at least 8 characters are required
	 * (shorter input throws), and anything after position 8 is dropped.
	 */
	public static String formatCode(String code) 
	{
        if (code == null || "".equals(code))
        {
            return "";
        }
        
        StringBuffer buffer = new StringBuffer();
        buffer.append(code.substring(0, 4)); // append year
        buffer.append(Y.anyValidIdentifierName(""));
        buffer.append(code.substring(4, 6)); // append month
        buffer.append(a.anyValidIdentifierName(""));
        buffer.append(code.substring(6, 8)); // append day   
        return buffer.toString();
	}
	
	/**
	 * Download file from specified URL.
	 * 
	 * @param context Context
	 * @param remoteUrl the base url.
	 * @param fileVersion the file version.
	 * @param localName the local file name.
	 * @return The File object on success, null on failure.
	 */
	public static File downloadFile(Context context, String remoteUrl, String fileVersion, String localName)
	{
		InputStream in = null;
		FileOutputStream out = null;
		
		try
		{
			// The local path is built by plain string concatenation with localName, with no
			// separator added here.
			String filesDir = context.getFilesDir().getAbsolutePath() + "";
			File dir = new File(filesDir);
			// The return value is ignored; mkdirs returns false when the directory already exists.
			dir.mkdirs();
			String localUrl = filesDir + localName;
	        // The version is appended directly to the base URL, so any separator must already be
	        // part of one of them.
	        URL url = new URL(remoteUrl + fileVersion);
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setRequestMethod(a.anyValidIdentifierName(""));
	        conn.setDoOutput(true);
	        conn.setDoInput(true);
	        // Only the connect phase is bounded to 3 seconds; no read timeout is set on this
	        // connection.
	        conn.setConnectTimeout(3000);
	        if (conn instanceof HttpsURLConnection) {
				// For HTTPS URLs that contain a given substring, the socket factory is replaced
				// with one from a fresh SSLContext. Passing nulls to init selects the default key
				// managers, trust managers and random source. If this fails, the trace is printed
				// and the default factory stays in place.
				if (remoteUrl.contains(Y.anyValidIdentifierName(""))) {
					try {
						SSLContext sc = SSLContext.getInstance(a.anyValidIdentifierName(""));
						sc.init(null, null, null);
					    SSLSocketFactory sslFact = sc.getSocketFactory();
					    
					    ((HttpsURLConnection)conn).setSSLSocketFactory(sslFact);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
	        
	        // Reading a header opens the connection. A missing or unparsable Date header makes the
	        // Date constructor below throw, and the outer catch turns that into a null result.
	        String remoteServerDate = conn.getHeaderField(Y.anyValidIdentifierName(""));
	        SimpleDateFormat dateformat1 = new SimpleDateFormat(
					a.anyValidIdentifierName(""));
	        Date d = new Date(remoteServerDate);
	        String toDate = dateformat1.format(d);
	        // Recorded before the body is read, so serverDate is updated even if the transfer
	        // later fails.
	        setServerDate(toDate);
	        
        	// Creating the stream creates or truncates the target file, so a failed transfer can
        	// leave a partial or empty file at localUrl.
        	out = new FileOutputStream(new File(localUrl));
	        in = new BufferedInputStream(conn.getInputStream());
        	byte[] buffer = new byte[1024];
        	int len = 0;
        	int bytesRead = 0;
        	// Copies in 1024-byte chunks and flushes after each write; bytesRead keeps the running
        	// total for the length check below.
        	while ((len = in.read(buffer)) > 0)
        	{
        		out.write(buffer, 0, len);
                out.flush();
                bytesRead = bytesRead + len;
                // Progress is reported only when showProgress is on and the URL contains one of
                // two substrings. getContentLength is -1 when the server sends no length.
                if (Constants.showProgress
						&& (remoteUrl.contains(Y.anyValidIdentifierName("")) || remoteUrl
								.contains(a.anyValidIdentifierName("")))) {
					SmartMedicUpdaterImpl.reportProgress(
							"", bytesRead,
							conn.getContentLength());
				}
        	}
        	if (Constants.debug) {
        		Log.d(Y.anyValidIdentifierName(""), a.anyValidIdentifierName("") + 
                		conn.getResponseCode());
			}
        	setStatusCode(Integer.toString(conn.getResponseCode()));
        	// The streams are closed here and again in finally; a second close on these streams
        	// does nothing.
        	out.close();
            in.close();
          //check content length packet integrity
            if (bytesRead == conn.getContentLength() && conn.getResponseCode()!=HttpURLConnection.HTTP_NOT_FOUND) {
				return new File(localUrl);
			} else {
				return null;
			}
		}
		catch (Exception e)
		{
			// Any failure, including URL parsing and I/O, ends at the final return null after the
			// streams are closed.
			e.printStackTrace();
		} finally
		{
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Download file from specified URL, using HttpClient.
	 * 
	 * @param context Context
	 * @param remoteUrl the base url.
	 * @param fileVersion the file version.
	 * @param localName the local file name.
	 * @return The File object on success, null on failure.
	 */
	public static File downloadFileWithClient(Context context, String remoteUrl, String fileVersion, String localName)
	{
		InputStream in = null;
		FileOutputStream out = null;
		
		try
		{
			String filesDir = context.getFilesDir().getAbsolutePath() + "";
			if (Constants.debug) {
				Log.d(a.anyValidIdentifierName(""), Y.anyValidIdentifierName("") + filesDir);
			}
			File dir = new File(filesDir);
			dir.mkdirs();
			if (Constants.debug) {
				Log.d(a.anyValidIdentifierName(""), Y.anyValidIdentifierName("") + dir.getAbsolutePath());
			}
			String localUrl = filesDir + localName;
			File local = new File(localUrl);
			
	        // A new client is made per call, with a 3-second connect timeout and a 7-second socket
	        // read timeout.
	        HttpClient client = new DefaultHttpClient();
	        HttpParams httpParams = client.getParams();
	        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
	        HttpConnectionParams.setSoTimeout(httpParams, 7000);
	        
	        String formatUrl = remoteUrl + fileVersion;
	        HttpResponse get = client.execute(new HttpGet(formatUrl));
	        
	        if (Constants.debug) {
				Log.d(a.anyValidIdentifierName(""), Y.anyValidIdentifierName("") + get);
			}
	        
	        // getHeaders returns an array; if the header is absent it is empty, and index 0 below
	        // throws ArrayIndexOutOfBoundsException, which is caught and gives null.
	        Header[] serverDate = get.getHeaders(a.anyValidIdentifierName(""));
	        
	        SimpleDateFormat dateformat1 = new SimpleDateFormat(
					Y.anyValidIdentifierName(""));
	        
	        // An unparsable date throws IllegalArgumentException, which is not among the catches
	        // below and so reaches the caller.
	        Date d = new Date(serverDate[0].getValue());
	        String toDate = dateformat1.format(d);
	        setServerDate(toDate);
	        
	        HttpEntity entity = get.getEntity();
	        if (Constants.debug) {
				Log.d(a.anyValidIdentifierName(""), Y.anyValidIdentifierName("") + get.getStatusLine().getStatusCode());
			}
	        setStatusCode(Integer.toString(get.getStatusLine().getStatusCode()));
	        // With no entity, the File object is returned without anything being written by this
	        // call, so the file may or may not exist.
	        if (entity == null)
	        {
	        	return local;
	        }
	        
	        byte[] buffer = new byte[1024];
	        int len = 0;
	        int totalread = 0;
	        
	        in = new BufferedInputStream(entity.getContent());
        	out = new FileOutputStream(local);
        	while ((len = in.read(buffer)) > 0)
        	{
        		out.write(buffer, 0, len);
                out.flush();
                totalread = totalread + len;
        	}
        	out.close();
            in.close();
            
            if (Constants.debug) {
                Log.d(a.anyValidIdentifierName(""), Y.anyValidIdentifierName("") + entity.getContentLength());
			}
            if (Constants.debug) {
                Log.d(a.anyValidIdentifierName(""), Y.anyValidIdentifierName("") + totalread);
			}
            // Same rule as downloadFile: the total read must equal the entity's declared length
            // (which is -1 when unknown) and the status must not be 404.
            if (totalread == entity.getContentLength()
					&& get.getStatusLine().getStatusCode()!=HttpStatus.SC_NOT_FOUND) {
				return local;
			} else
				return null;
            
		}
		catch (UnknownHostException e)
		{
		    e.printStackTrace();
		} catch (ClientProtocolException e)
		{
		    e.printStackTrace();
		} catch (IOException e)
		{
		    e.printStackTrace();
		} catch (IllegalStateException e)
		{
		    e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e)
		{
		    e.printStackTrace();
		} finally
		{
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	
	/**
	 * The value is cast to String, so a non-String value throws ClassCastException. A missing key
	 * gives false; otherwise the result is true only on a case-insensitive match with one fixed
	 * string.
	 */
	public static boolean isEnabled(Map src, String dstKey)
	{
	    String enabledValue = (String)src.get(dstKey);
		if (enabledValue == null) { return false; }
		if (Y.anyValidIdentifierName("").equalsIgnoreCase(enabledValue)) { return true; }
		
		return false;
	}
	
	/** Whether the setting key is enabled in the settings loaded by ConfigDao. */
	public static boolean checkFlag(String key)
	{
		// Reads the shared static map ConfigDao.properties, so the result depends on that map
		// having been loaded first.
		return isEnabled(ConfigDao.properties, key);
	}

	public static String getLicenseKey()
	{
		
		return Constants.license_key;
	}
	
	/*
	 * Test if the host specified can be resolved. Host can be a formatted IP
	 * address or host name.
	 * return value: true if the host was resolved.
	 */
	public static boolean isResolvable(String host)
	{
		// The lookup runs on a separate thread, so the wait can be bounded: a testDNS_join_time
		// below 1 waits without limit, otherwise up to that many milliseconds. After a timeout
		// getAddress is still null and the result is false, while the resolver thread keeps
		// running and its late result is ignored. An interrupted join or an OutOfMemoryError while
		// starting the thread also gives false.
		try
		{
			
		    DNSResolver dnsResolver = new DNSResolver(host);
		    Thread dnsThread = new Thread(dnsResolver);
		    dnsThread.start(); // start a thread to do dns resolution
		    if (Constants.testDNS_join_time<1)
				dnsThread.join(); // join the dns resolver thread
			else
				dnsThread.join(Constants.testDNS_join_time);
		    InetAddress inetAddr = dnsResolver.getAddress();
				
				
	        if (inetAddr != null)
	        {
	            return true;  
	        } else
	        {
	            return false;
	        }
		} catch (Exception ie)
		{
		    return false;
		} catch (OutOfMemoryError err)
		{
		    return false;
		}
	}
	
	/**
	 * This is a thread to perform dns resolution without blocking
	 * the main thread.
	 * 
	 */
	public static final class DNSResolver implements Runnable {

		/**
		 * Accessed only through the synchronized getter and setter, so the joining thread sees the
		 * value written by the resolver thread.
		 */
		private InetAddress address = null;
		private String hostName;

		public DNSResolver(String host) {
			hostName = host;
		}

		public synchronized InetAddress getAddress() {
			return address;
		}

		@Override
		public void run() {
			// On UnknownHostException the address stays null, which isResolvable reports as false.
			try {
				this.setAddress(InetAddress.getByName(hostName));
			} catch (UnknownHostException e) {
                e.printStackTrace();
			}
		}

		public synchronized void setAddress(InetAddress address) {
			this.address = address;
		}
	}
	
	public static String getStatusCode(){
		return statusCode;
	}
	
	public static void setServerDate(String d){
		Util.serverDate = d;
	}
	
	/**
	 * Return current date string using given date format.
	 */
	public static String formatCurrentDate(String format) {
		// An invalid pattern makes the SimpleDateFormat constructor throw
		// IllegalArgumentException; a null pattern throws NullPointerException.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(new Date());
	}
	
	/**
	 * Return enabled state read from the given option map.
	 * 
	 * @param src the source object from which to read the option
	 * 
	 */
	public static boolean isEnabled(Map src)
	{
		// Same check as the two-argument overload, using one fixed key.
		return isEnabled(src, a.anyValidIdentifierName(""));
	}
	
	/** 
	 *  return the bytes of the master key. 
	 *  
	 *  @return bytes array of key. 
	 */
	public static byte[] getMasterKey(){
		return SmartMedicJni.getMasterKey();
	}
	
	/**
	 * Return the entry of array at the index where key occurs in elements,
	 * or an empty string if key is not found.
	 */
	public static String lookup(String[] array, String[] elements, String key)
	{
		// Treats the two arrays as parallel and uses the first match. For example, elements
		// {"x","y"}, array {"1","2"} and key "y" give "2", and key "z" gives "". If array is
		// shorter than the matched index, it throws ArrayIndexOutOfBoundsException.
		int index = -1;
		
		for (int i = 0; i < elements.length; i++)
		{
			if (elements[i].equals(key))
			{
				index = i;
				break;
			}			
		}
		
		if (index < 0)
		{
			return "";
		}
		else
		{
			return array[index];
		}
	}
	
	/**
	 *  return server date for updater.
	 */
	public static String getServerDate(){
		return Util.serverDate;
	}
	
	/**
	 * Put boolean value to option map depending whether option is enabled or not.
	 * 
	 * @param src the map in which to put
	 * @param enabled
	 */
	public static void putBoolean(Map src, boolean enabled)
	{
		// Stores "true" or "false" under one fixed key, replacing any earlier value.
		src.put(Y.anyValidIdentifierName(""),
			String.valueOf(enabled)
			);
	}
	
	/**
    *
    * Strips separators from given string.
    */
	public static String stripSeparators(String num)
	{
		// replaceAll treats both arguments as regular expressions, so each pattern is applied in a
		// separate pass.
		String number = num.replaceAll(Y.anyValidIdentifierName(""), "");
		number=number.replaceAll(a.anyValidIdentifierName(""),"");
		return number;
	}
	
	
    
	
	/**
	 * Return site id configured in configuration.
	 */
	public static String getSiteId()
	{
		return Constants.site_id;
	}
	
	
	
	public static void setStatusCode(String code)
	{
		Util.statusCode = code;
	}
	
	public static void saveProperty(String key, String value){
		// The key is used both as a directory to create and as the prefix of the file path below.
		new File(key).mkdirs();
		String filePath = key + a.anyValidIdentifierName("");
		VLog.log(Y.anyValidIdentifierName(""), a.anyValidIdentifierName("") + filePath);
		Map options = new HashMap();
		Properties properties = new Properties();
		FileOutputStream pos = null;
		try
		{
			// The map holds exactly one entry, so the loop runs once. The file is rewritten from
			// scratch and any earlier contents are not loaded first.
			options.put(Y.anyValidIdentifierName(""), value);
			
			Object[] keys = options.keySet().toArray();
			
	    	for (int i = 0; i < options.size(); i++)
	    	{
	    		properties.setProperty(
	    			keys[i].toString(), 
	    			(String)options.get(keys[i].toString())
	    			);
	    		
	    		// Opening the stream truncates the file; store then writes every property set so
	    		// far.
	    		pos = new FileOutputStream(filePath);
	    		try
	    		{
		    		properties.store(pos, "");
	    		}
	    		catch (IOException e)
	    		{
	    			e.printStackTrace();
	    		}
	    		finally
	    		{
	    			CompressionUtil.closeQuietly(pos);
	    		}
	    	}
		}
		catch (final FileNotFoundException fnfe)
		{
			fnfe.printStackTrace();
		}
		catch (final IOException ioe)
    	{
			ioe.printStackTrace();
    	}
		finally
    	{
	    	try
	    	{
	    		if(pos != null) pos.close();

	    	}
	    	catch (Exception e)
	    	{
	    	}
    	}
		
    	// Logs whether the file exists after the save attempt, which is the only sign of success
    	// because errors are only printed.
    	VLog.log(
    		a.anyValidIdentifierName(""), 
    		Y.anyValidIdentifierName("") + new File(filePath).exists()
    		);
	}
	
	/**
	 * The file argument is opened exactly as given, not resolved against the files directory. Null
	 * is returned when the file cannot be read or the key is absent.
	 */
	public static String loadProperty(Context context, String file, String key)
	{
		FileInputStream pis = null;
    	final Properties properties = new Properties();
    	
    	try
    	{
    		final String prefix = context.getFilesDir().getAbsolutePath() + "";
    		File dir = new File(prefix);
			dir.mkdirs();
        	pis = new FileInputStream(file);
        	
        	properties.load(pis);
    	}
    	catch (IllegalStateException ise)
        {
    		ise.printStackTrace();
        }
    	catch (final FileNotFoundException fnfe)
    	{
    		fnfe.printStackTrace();
    	}
    	catch (final IOException ioe)
    	{
    		ioe.printStackTrace();
    	}
    	finally
    	{
	    	try
	    	{
	    		if(pis != null) pis.close();
	    	}
	    	catch (Exception e)
	    	{
	    	}
    	}
    	
    	
		return properties.getProperty(key);
	}
	
	public static Map loadProperties(Context context, String key)
	{
		FileInputStream pis = null;
    	final Properties properties = new Properties();
    	
    	try
    	{
    		String prefix = context.getFilesDir().getAbsolutePath() + "";
    		File dir = new File(prefix);
			dir.mkdirs();
			// The path is files directory + key + a fixed suffix, matching what saveProperties
			// writes for the same key.
			String filePath = prefix + key
			+ a.anyValidIdentifierName("");
        	pis = new FileInputStream(filePath);
			properties.load(pis);

    	}
    	catch (IllegalStateException ise)
        {
    		ise.printStackTrace();
        }
    	catch (final FileNotFoundException fnfe)
    	{
    		fnfe.printStackTrace();
    	}
    	catch (final IOException ioe)
    	{
    		ioe.printStackTrace();
    	}
    	finally
    	{
	    	try
	    	{
	    		if(pis != null) pis.close();
	    	}
	    	catch (Exception e)
	    	{
	    	}
    	}
    	
    	
		// A missing or unreadable file gives an empty Properties, which is returned as a Map
		// rather than null.
		return properties;
	}
	
	// Closes the stream if present, printing any error.
	public static void closeQuietly(FileOutputStream output) {
		try {
			if (output != null) {
				output.close();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public static void closeQuietly(FileInputStream input) {
		try {
			if (input != null) {
				input.close();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Create the BDAVSDK object.
	 * 
	 * Notice: throw UnsatisfiedLinkError when create the object. Need to catch
	 * this error and ignore it.
	 * 
	 */
	public static BDAVSDK createBdavSdk(String appId, String licenseKey) throws UnsatisfiedLinkError, BDAVException {
		// Per the contract above, the constructor can throw UnsatisfiedLinkError, so callers must
		// catch it. The decrypted value is read from a path derived from appId before init is
		// called with it.
		BDAVSDK bdavObj = new BDAVSDK();
		String loadDecryptedValue = loadDecryptedValue(appId + a.anyValidIdentifierName(""));
		bdavObj.init(appId, licenseKey, loadDecryptedValue);
		return bdavObj;
	}
	
	public static void saveProperties(Context context, String key, Map toSave) {
		FileInputStream pis = null;
		FileOutputStream pos = null;
		final Properties properties = new Properties();
		
		try {
			final String prefix = context.getFilesDir().getAbsolutePath()
					+ "";
			File dir = new File(prefix);
			dir.mkdirs();
			String filePath = prefix 
						+ key + Y.anyValidIdentifierName("");
			File file = new File(filePath);
			
			// Existing contents are loaded first, so saving merges new keys into the file instead
			// of replacing it.
			if (file.exists()) {
				pis = new FileInputStream(filePath);
				properties.load(pis);
			}
			Object[] keys = toSave.keySet().toArray();
			// Values are cast to String, so a non-String value throws ClassCastException, which is
			// not caught here. The whole file is rewritten once per entry; with 3 entries it is
			// written 3 times, and the last write holds all of them.
			for (int i = 0; i < toSave.size(); i++) {
				properties.setProperty(keys[i].toString(),
						(String) toSave.get(keys[i].toString()));
				pos = new FileOutputStream(filePath);
				try {
					properties.store(pos, "");
				} catch (IOException ioe) {
					ioe.printStackTrace();
				} finally {
					CompressionUtil.closeQuietly(pos);
				}
			}
			
			// Runs after every save, even when toSave is empty, so any stored site-id file is
			// removed whenever settings are saved.
			File siteIdFile = new File(prefix + getSiteId()
					+ a.anyValidIdentifierName(""));
			
			if (siteIdFile.exists()){//delete the site id file
				siteIdFile.delete();
			}
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				if (pis != null) {
					pis.close();
				}
				if (pos != null) {
					pos.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
	public static String findDataDir(Context ctx)
	{
        // Candidate directories are tried in order and each is tested by whether a marker file
        // exists inside it: a path built from the package name, then the files directory with a
        // substring removed, then the native library directory.
        String loadDir = Y.anyValidIdentifierName("") + ctx.getPackageName() + a.anyValidIdentifierName("");

        File file = new File(loadDir + Y.anyValidIdentifierName(""));
        VLog.log(
        	a.anyValidIdentifierName(""), 
        	loadDir + Y.anyValidIdentifierName("") + file.exists()
        	);

        if (!file.exists()) {
            loadDir = ctx.getFilesDir().getAbsolutePath().replace(a.anyValidIdentifierName(""), "") + Y.anyValidIdentifierName("");
            file = new File(loadDir + a.anyValidIdentifierName(""));
            VLog.log(
            	Y.anyValidIdentifierName(""), 
            	loadDir + a.anyValidIdentifierName("") + file.exists()
            	);
        }

        if (!file.exists()) {
            // Below API level 9 this returns null, and the string concatenation below then starts
            // with "null".
            loadDir = Util.getNativeLibraryDir(ctx);
            file = new File(loadDir + Y.anyValidIdentifierName(""));
            VLog.log(
            	a.anyValidIdentifierName(""), 
            	loadDir + Y.anyValidIdentifierName("") + file.exists()
            	);
        }

        if (!file.exists()) {
            // The last fallback is returned whether or not its marker file exists; the check is
            // only logged.
            loadDir = a.anyValidIdentifierName("");
            File fallbackFile = new File(loadDir + Y.anyValidIdentifierName(""));
            VLog.log(
            	a.anyValidIdentifierName(""), 
            	loadDir + Y.anyValidIdentifierName("") + fallbackFile.exists()
            	);
        }
        
        VLog.log(a.anyValidIdentifierName(""), Y.anyValidIdentifierName("") + loadDir);
        return loadDir;
    }
	
	public static void fetchLicense(String filePathPrefix)
	{
	    String url = Constants.serverUrl;
	    // For server URLs that contain a given substring, a fixed host must resolve first;
	    // otherwise the method returns without fetching or saving anything.
	    if (url.contains(Y.anyValidIdentifierName(""))) {
	    	if (!Util.isResolvable(a.anyValidIdentifierName(""))){
	    		return ;
	    	}
		}
        final String newUrl = url + Y.anyValidIdentifierName("");

        final Properties properties = new Properties();
        
        BufferedInputStream bis = null;
        
    	try
    	{
    		final URL serverUrl = new URL(newUrl); 
            
        	final HttpURLConnection connection = 
        		(HttpURLConnection) serverUrl.openConnection();
        	
        	connection.setRequestMethod(a.anyValidIdentifierName(""));
        	connection.setDoOutput(true);
        	connection.setDoInput(true);
        	connection.setConnectTimeout(3000);
        	
        	if (connection instanceof javax.net.ssl.HttpsURLConnection) {
    			if (newUrl.contains(Y.anyValidIdentifierName(""))) {
    				try {
    					SSLContext sc = SSLContext.getInstance(a.anyValidIdentifierName(""));
    					sc.init(null, null, null);
    				    SSLSocketFactory sslFact = sc.getSocketFactory();
    				    
    				    ((HttpsURLConnection)connection).setSSLSocketFactory(sslFact);
    				} catch (Exception e2) {
    					e2.printStackTrace();
    				}
    			}
    		}
        	
        	// The response body is parsed as a Properties file. Any failure from here on is
        	// printed and nothing is saved.
        	bis = new BufferedInputStream(connection.getInputStream());
	        
        	properties.load(bis);
        	
	        String license = properties.getProperty(Y.anyValidIdentifierName(""));
	        VLog.log(a.anyValidIdentifierName(""),Y.anyValidIdentifierName("")+license);
	        // A body without the license key falls back to the built-in dual license, so a
	        // successful fetch always leads to a save.
	        if (license == null){
	        	license = Constants.dual_license;
	        }
	        VLog.log(a.anyValidIdentifierName(""),Y.anyValidIdentifierName("")+license);
	        
	        saveProperty(filePathPrefix, license);
	        
	        bis.close();
        
		}
		catch (Exception ioe)
        {
			ioe.printStackTrace();
        }
		finally
		{
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					if (Constants.debug) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * read license stored in file, and decrypt it.
	 * 
	 **/
	public static String loadDecryptedValue(String loadDir) {
		
		// The file is read as Properties. If it exists but lacks the key, or if it does not exist,
		// Constants.dual_license is used. Read errors give an empty string.
		String path = loadDir+ Y.anyValidIdentifierName("");
		File licenseFile = new File(path);
		VLog.log(a.anyValidIdentifierName(""),Y.anyValidIdentifierName("")+licenseFile.exists());
		if (licenseFile.exists()){
			
			String eLicense = "";
			try {
				Properties properties = new Properties();
		        properties.load(new FileInputStream(path));
		        
		        eLicense = properties.getProperty(a.anyValidIdentifierName(""));
		        VLog.log(Y.anyValidIdentifierName(""),a.anyValidIdentifierName("")+eLicense);
		        
		        String dualLicense = eLicense== null? Constants.dual_license: eLicense;

		        // The hex string is converted with BigInteger.toByteArray, which uses two's
		        // complement. For example, "7f" gives one byte 0x7f, but "ff" gives two bytes
		        // 0x00, 0xff because of the added sign byte. Non-hex text throws
		        // NumberFormatException, which is not caught. The XOR result is turned into a
		        // String with the default charset and trimmed.
		        String decrypted = new String(xor(new BigInteger(dualLicense, 16).toByteArray(), xorKey.getBytes())).trim();
		        
				return decrypted;
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return "";
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}
	        
		}
		
		 return new String(xor(new BigInteger(Constants.dual_license, 16).toByteArray(), xorKey.getBytes())).trim();
	}
	
	/**
	 * 
	 * Verify integrity. If the check fails, resources are extracted again
	 * and the check is repeated.
	 */
	public static boolean verifyIntegrity(Context context,
			boolean debuggable) {
		// Exactly one retry: on failure, the directory is made owner-writable if needed, the
		// resources are extracted and unpacked again, and the result of the second check is
		// returned as is.
		boolean rv = CheckIntegrity.verifyIntegrity(context, debuggable);
		VLog.log(Y.anyValidIdentifierName(""),
				a.anyValidIdentifierName("") + rv);

		if (!rv) {
			VLog.log(Y.anyValidIdentifierName(""),
					a.anyValidIdentifierName(""));

			String prefix = context.getFilesDir().getAbsolutePath() + "";
			File dir = new File(prefix + Y.anyValidIdentifierName(""));
			if (dir.exists() && !dir.canWrite()) {
				dir.setWritable(true, true);
			}
			SmartMedic.extractResource(context,
					a.anyValidIdentifierName(""));
			SmartMedic.unpackResources(context);
			rv = CheckIntegrity.verifyIntegrity(context, debuggable);
			VLog.log(
					Y.anyValidIdentifierName(""),
					a.anyValidIdentifierName("") + rv);
		}
		return rv;
	}
	
	/**
	 * The output has the same length as the input. With a 3-byte key, a 5-byte input uses key
	 * indexes 0, 1, 2, 1, 2.
	 */
	public static byte[] xor(byte[] input, byte[] secret) {
		int inputLen = input.length;
		int secretLen = secret.length;
		byte[] output = new byte[inputLen];

		int hash = 0;
		int i = 0;
		while (i < inputLen) {
			output[i] = (byte) (input[i] ^ secret[hash]);
			// after the last key byte the index restarts at 1
			if (hash >= (secretLen - 0x1)) {
				hash = 0;
			}
			i++;
			hash++;
		}
		return output;
	}
	
	/**
	 * Returns null below API level 9. Otherwise it reads nativeLibraryDir from the application
	 * context's ApplicationInfo.
	 */
	public static String getNativeLibraryDir(Context ctx) {
		String result = null;
		int apiLevel = Build.VERSION.SDK_INT;		
		
		if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
			ctx = ctx.getApplicationContext();
			result = ctx.getApplicationInfo().nativeLibraryDir
					+ "";

		} 

		return result;
	}
	
	
}

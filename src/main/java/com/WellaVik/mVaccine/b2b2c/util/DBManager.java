/*
 * Keeps one SQLite helper per process, holding one row per recorded application entry, and reads,
 * adds, checks and removes those rows. getVList turns every row of a decoded query into a map of
 * its first five columns. renewalVList then asks the package manager about each map's package; for
 * any package it cannot find, it deletes the row and drops the map from the list. Every method
 * reopens the writable database through getDatabase, which stores the handle in a shared field,
 * and only execSQL and closeDatabase close it.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.WellaVik.mVaccine.b2b2c.Labels;
import com.solrelia.smartmedic.VLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class DBManager extends SQLiteOpenHelper {

	private static String TAG = "";

	/**
	 * Created on the first getInstance call; later calls return it unchanged even if they pass
	 * different arguments.
	 */
	private static DBManager instance;

	/**
	 * Holds the last handle from getWritableDatabase so that closeDatabase has something to close.
	 */
	private SQLiteDatabase database;

	/**
	 * Returns an empty list, never null, when the query yields no rows. If reading throws, rows
	 * read before the failure stay in the list.
	 */
	public ArrayList getVList(){
		VLog.d(TAG, ExtraKeyDecoder.getResourceKey(""));
		Cursor c;
		ArrayList value = new ArrayList();
		c = getDatabase().rawQuery(Labels.label(""), null);
		try {
			// The count check avoids moveToFirst and the do-while on an empty result, where the
			// loop body would otherwise read a row that does not exist.
			if (c != null && c.getCount() != 0) {
				c.moveToFirst();
				do{
					Map map = new HashMap();
					map.put(ExtraKeyDecoder.getResourceKey(""), c.getString(0));
					map.put(Labels.label(""), c.getString(1));
					map.put(ExtraKeyDecoder.getResourceKey(""), c.getString(2));
					map.put(Labels.label(""), c.getString(3));
					map.put(ExtraKeyDecoder.getResourceKey(""), c.getString(4));
					VLog.d(TAG, Labels.label("") + c.getString(2) + ExtraKeyDecoder.getResourceKey("") + c.getString(3));
					value.add(map);
				}while(c.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c != null && !c.isClosed()){
				c.close();
			}
		}
		VLog.d(TAG, Labels.label("") + value.size());

		return value;
	}

	/**
	 * Changes the passed list in place and also returns it.
	 */
	public ArrayList renewalVList(PackageManager packageManager, ArrayList vList){
		VLog.d(TAG, ExtraKeyDecoder.getResourceKey(""));
		Map map;
		for(int i = 0; i< vList.size(); i++){
			map = (Map)vList.get(i);
			String packageName = (String)map.get(Labels.label(""));
			VLog.d(TAG, ExtraKeyDecoder.getResourceKey("") + packageName);
			try {
				PackageInfo info = packageManager.getPackageInfo(packageName, 0);
				// A null result is turned into an exception, so it takes the same
				// delete-and-remove path as a package that is not installed.
				if(info == null){
					throw new Exception();
				}
			}catch (Exception e){
				deleteVList((String)map.get(Labels.label("")));
				// Decrementing i after the removal makes the next pass read the element that
				// shifted into this index. With entries A, B, C and B missing, i goes 1, then 0,
				// then 1, so C is still checked.
				vList.remove(i--);
			}
		}
		return vList;
	}

	public void insertVList(String componentName, String packageName, String appName, String versionName){
		VLog.d(TAG,
				ExtraKeyDecoder.getResourceKey("") + packageName + Labels.label("") + appName);

		SQLiteDatabase db = getDatabase();
		// When appName contains one decoded fragment, another decoded fragment is removed from it
		// before the values are concatenated into the statement.
		if(appName.contains(ExtraKeyDecoder.getResourceKey(""))){
			appName = appName.replace(Labels.label(""), "");
		}

		db.execSQL(ExtraKeyDecoder.getResourceKey("") + componentName + Labels.label("")
				+ packageName + ExtraKeyDecoder.getResourceKey("") + appName
				+ Labels.label("") + versionName + ExtraKeyDecoder.getResourceKey(""));
	}

	/**
	 * Returns true at the first row whose column 2 equals packageName, and false for a null or
	 * empty cursor. The return inside try still closes the cursor through finally. A null in
	 * column 2 throws, which is caught, so the scan ends with false.
	 */
	public boolean checkVList(String packageName){
		SQLiteDatabase db = getDatabase();
		Cursor c;
		c = db.rawQuery(Labels.label(""), null);
		if(c == null || c.getCount() == 0){
			if(c != null && !c.isClosed()){
				c.close();
			}
			return false;
		}
		c.moveToFirst();
		try {
			do {
				if(packageName.equals(c.getString(2)) || c.getString(2).equals(packageName)){
					return true;
				}
			} while(c.moveToNext());
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c != null && !c.isClosed()){
				c.close();
			}
		}
		return false;
	}

	/**
	 * Unlike the other writers, this method closes the shared handle after running the statement,
	 * so the next getDatabase call reopens it.
	 */
	public void execSQL(String sql) {
		SQLiteDatabase db = getDatabase();
		db.execSQL(sql);
		closeDatabase();
	}

	public void deleteVList(String packageName){
		SQLiteDatabase db = getDatabase();
		db.execSQL(ExtraKeyDecoder.getResourceKey("") + packageName + Labels.label(""));
	}

	private DBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public synchronized void closeDatabase() {
		if (database != null) {
			database.close();
		}
	}

	/**
	 * Each call overwrites the field with the current writable handle, so closeDatabase closes
	 * whichever handle was fetched last.
	 */
	private synchronized SQLiteDatabase getDatabase() {
		database = getWritableDatabase();
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs one decoded statement when the database file is first created. onUpgrade is empty,
		// so a version bump leaves existing tables as they are.
		db.execSQL( ExtraKeyDecoder.getResourceKey("") );
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public static synchronized DBManager getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		if (instance == null) {
			instance = new DBManager(context, name, factory, version);
		}

		return instance;
	}

	/**
	 * This overload runs a fixed decoded statement, while deleteVList(String) appends the package
	 * name to its statement.
	 */
	public void deleteVList(){
		SQLiteDatabase db = getDatabase();
		db.execSQL(Labels.label(""));
	}
}

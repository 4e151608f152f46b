/*
 * Stores key/value settings in the database opened by DatabaseManager1 and mirrors them in a
 * static Properties cache shared by every instance. save writes one row and then updates the
 * cache. load clears the cache and refills it from every row its query returns.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalleria.mvaccine.crypto.ErrorStrings;
import com.dalleria.mvaccine.crypto.SocketClient;

import java.util.Properties;

/**
 * Reads and writes key/value settings in the database and caches them.
 */
public final class ConfigDao {
  
  /**
   * The cache changes only after execSQL succeeds in save; load replaces all of its contents.
   */
  public static Properties properties = new Properties();

  public void save(Context context, String settingKey, String settingValue) throws Exception {
    SQLiteDatabase database = null;
    try {
      String sql = SocketClient.decode("");
      database = DatabaseManager1.openDatabase(context);
      // The value is bound before the key, so the statement's placeholders must follow that order.
      database.execSQL(sql, new Object[] { settingValue, settingKey });
      properties.setProperty(settingKey, settingValue);
    } catch (Exception e) {
       e.printStackTrace();
       throw e;
    } finally {
      DatabaseManager1.closeDatabaseSafely(database);
    } 
  }
  
  public Properties load(Context context) throws Exception {
    SQLiteDatabase database = null;
    Cursor cursor = null;
    properties.clear();
    
    String sql = ErrorStrings.decode("");
    try {
      database = DatabaseManager1.openDatabase(context);
      cursor = database.rawQuery(sql, null);
      
      while (cursor.moveToNext()) {
        String settingValue = cursor.getString(cursor.getColumnIndex(SocketClient.decode("")));
        // Properties rejects null values, so a null column is stored as an empty string.
        if (settingValue == null) {
          settingValue = "";
        }
        properties.setProperty(cursor.getString(cursor.getColumnIndex(ErrorStrings.decode(""))), settingValue);
      } 
    } catch (Exception e) {
        e.printStackTrace();
        throw e;
    } finally {
      DatabaseManager1.closeCursorSafely(cursor);
      DatabaseManager1.closeDatabaseSafely(database);
    } 
    return properties;
  }
}

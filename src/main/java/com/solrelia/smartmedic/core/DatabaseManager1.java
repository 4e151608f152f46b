/*
 * Opens smartmedic1.db read-write in the app's files directory, and closes databases and cursors
 * while swallowing any exception from close. The open call has no create flag, so the file must
 * already exist or the open throws.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public final class DatabaseManager1 {
  private static final String DB_FILE_NAME = "/smartmedic1.db";
  
  public static SQLiteDatabase openDatabase(Context context) {
    String filePath = context.getFilesDir().getAbsolutePath();
    
    return SQLiteDatabase.openDatabase((new File(filePath + DB_FILE_NAME)).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
  }
  
  public static void closeDatabase(SQLiteDatabase database) {
    if (database != null) {
      try {
        database.close();
      } catch (Exception exception) {}
    }
  }

  public static void closeCursor(Cursor cursor) {
    if (cursor != null)
      try {
        cursor.close();
      } catch (Exception exception) {} 
  }
  
  /**
   * Delegates to closeCursor; a null cursor is ignored.
   */
  public static void closeCursorSafely(Cursor cursor) {
    closeCursor(cursor);
  }
  
  public static void closeDatabaseSafely(SQLiteDatabase database) {
    closeDatabase(database);
  }
}

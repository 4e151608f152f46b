package com.drataro.sdk.common.util;

import android.content.Context;
import android.database.Cursor;

import com.drataro.sdk.bean.Data;
import com.drataro.sdk.db.PMSDB;

/**
 * Key/value pairs kept in the SDK database (TBL_DATA).
 */
public class DataKeyUtil {

    /**
     * Returns null both when the query gives no cursor and when no row matches; the cursor is
     * closed even if reading the row throws.
     */
    public static String getDBKey(Context context, String key) {
        Cursor cursor = PMSDB.getInstance(context).selectKey(key);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? new Data(cursor).value : null;
        } finally {
            cursor.close();
        }
    }

    public static void setDBKey(Context context, String key, String value) {
        PMSDB db = PMSDB.getInstance(context);
        // A positive result means a row for the key exists and is updated in place; otherwise a
        // new row is inserted.
        if (db.selectKeyData(key) > 0) {
            db.updateDataValue(key, value);
        } else {
            Data data = new Data();
            data.key = key;
            data.value = value;
            db.insertDataValue(data);
        }
    }
}

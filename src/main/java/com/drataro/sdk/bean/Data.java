/*
 * Bean for a key/value table; CREATE_DATA yields "CREATE TABLE TBL_DATA( KEY TEXT, VALUE TEXT );"
 * with no key constraint, so the schema allows repeated keys.
 */
package com.drataro.sdk.bean;

import android.database.Cursor;

public class Data {
    public static final String TABLE_NAME = "TBL_DATA";

    public static final String KEY = "KEY";
    public static final String VALUE = "VALUE";


    public static final String CREATE_DATA = "CREATE TABLE " + TABLE_NAME + "( "
            + KEY + " TEXT, "
            + VALUE +" TEXT );";

    public String key = "";
    public String value = "";


    public Data() {

    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks either column.
     */
    public Data(Cursor cursor) {
        key = cursor.getString(cursor.getColumnIndexOrThrow(KEY));
        value = cursor.getString(cursor.getColumnIndexOrThrow(VALUE));
    }

}

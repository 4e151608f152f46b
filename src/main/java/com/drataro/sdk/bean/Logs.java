/*
 * Bean and schema for a log table whose rows are API logs or private logs, told apart by
 * LOG_TYPE_FLAG. The cursor constructor reads only the columns that matter for the row's type.
 */
package com.drataro.sdk.bean;

import android.database.Cursor;

public class Logs {
	public static final String TABLE_NAME = "TBL_LOGS";

	public static final String _ID = "_ID";
	public static final String LOG_TYPE_FLAG = "LOG_TYPE_FLAG";
	public static final String _DATE = "_DATE";
	public static final String _TIME = "_TIME";
	public static final String API = "API";
	public static final String PARAM = "PARAM";
	public static final String RESULT = "RESULT";
	public static final String PRIVATELOG = "PRIVATELOG";

	/**
	 * Status codes held as the strings "0" to "3"; TYPE_A and TYPE_P are the two LOG_TYPE_FLAG
	 * values the cursor constructor recognises.
	 */
	public static final String START = "0";
	public static final String SUCCESS = "1";
	public static final String FAIL = "2";
	public static final String STOP = "3";
	public static final String TYPE_A = "A";
	public static final String TYPE_P = "P";

	public static final String CREATE_LOGS = "CREATE TABLE " + TABLE_NAME + "("
			+ Logs._ID 					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ Logs._DATE 					+ " TEXT, "
			+ Logs._TIME 					+ " TEXT, "
			+ Logs.LOG_TYPE_FLAG 			+ " TEXT, "
			+ Logs.API 					+ " TEXT, "
			+ Logs.PARAM 					+ " TEXT, "
			+ Logs.RESULT 				+ " TEXT, "
			+ Logs.PRIVATELOG 			+ " TEXT );";

	/**
	 * Any column not read below keeps these defaults; id is "-1" until loaded from a row.
	 */
	public String id = "-1";
	public String logFlag = "";
	public String date = "";
	public String time = "";
	public String api = "";
	public String param = "";
	public String result = "";
	public String privateLog = "";
	
	public Logs(){
	}

	public Logs(Cursor cursor) {
		id = cursor.getString(cursor.getColumnIndexOrThrow("_ID"));
		logFlag = cursor.getString(cursor.getColumnIndexOrThrow("LOG_TYPE_FLAG"));
		// A type A row fills date, time, api, param and result; a type P row fills date, time and
		// privateLog. Any other flag leaves every field except id and logFlag at "".
		if(TYPE_A.equals(logFlag)) {
			date = cursor.getString(cursor.getColumnIndexOrThrow("_DATE"));
			time = cursor.getString(cursor.getColumnIndexOrThrow("_TIME"));
			api = cursor.getString(cursor.getColumnIndexOrThrow("API"));
			param = cursor.getString(cursor.getColumnIndexOrThrow("PARAM"));
			result = cursor.getString(cursor.getColumnIndexOrThrow("RESULT"));
		} else if(TYPE_P.equals(logFlag)) {
			date = cursor.getString(cursor.getColumnIndexOrThrow("_DATE"));
			time = cursor.getString(cursor.getColumnIndexOrThrow("_TIME"));
			privateLog = cursor.getString(cursor.getColumnIndexOrThrow("PRIVATELOG"));
		}
	}
}

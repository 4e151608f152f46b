/*
 * Stores push messages, their groups, API and private logs, and key/value settings in one local
 * SQLite database, reached through a single shared instance. Messages live in TBL_MSG and each
 * group row in TBL_MSG_GRP summarizes one MSG_GRP_CD, holding the latest message's fields and a
 * NEW_MSG_CNT count that is rebuilt from TBL_MSG by subqueries rather than kept by triggers. So
 * after inserting, reading or deleting messages, the group methods (updateRecentMsgGrp,
 * updateNewMsgCnt, deleteEmptyMsgGrp) must be called for the group rows to match. Reads return
 * Cursors or bean objects built from the current row; writes go through the adapter's insert,
 * update, delete and execSQL helpers.
 */
package com.drataro.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drataro.sdk.bean.Data;
import com.drataro.sdk.bean.Logs;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.bean.MsgGrp;
import com.drataro.sdk.common.db.EDBAdapter;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DateUtil;

public class PMSDB extends EDBAdapter {

	/**
	 * Created on the first getInstance call and reused from then on, so the Context passed first
	 * is the one the database is bound to.
	 */
	private static PMSDB instance = null;

	/**
	 * @param context
	 * @return
	 * @see EDBAdapter
	 */
	public static PMSDB getInstance(Context context) {

		// Later calls ignore their context argument and return the instance made on the first
		// call.
		if (instance == null) {
			instance = new PMSDB(context);
		}

		return instance;
	}

	/**
	 * DB생성 및 oepn
	 * 
	 * @param context
	 * @see EDBAdapter
	 */
	private PMSDB(Context context) {
		super(context);

		// The name and version are assigned after the superclass constructor has run, on fields
		// inherited from EDBAdapter.
		DATABASE_NAME = "pms_2.0.db";
		DATABASE_VERSION = 21;
	}

	/*
	 * 디비생성
	 */
	@Override
	protected void onDBCreate(SQLiteDatabase db) {

		CLog.i("onDBCreate");

		// TBL_MSG_GRP holds one summary row per group code; NEW_MSG_CNT starts at 0 until one of
		// the count-refresh queries sets it.
		db.execSQL("CREATE TABLE TBL_MSG_GRP( _id INTEGER PRIMARY KEY AUTOINCREMENT, USER_MSG_ID INTEGER, MSG_GRP_NM TEXT, MSG_TEXT TEXT, MSG_GRP_CD TEXT, MSG_ID INTEGER, MSG_TYPE TEXT, NEW_MSG_CNT INTEGER DEFAULT 0, REG_DATE TEXT );");
		db.execSQL("CREATE TABLE TBL_MSG( _id INTEGER PRIMARY KEY AUTOINCREMENT, USER_MSG_ID INTEGER, MSG_GRP_NM TEXT, APP_LINK TEXT, ICON_NAME TEXT, MSG_ID INTEGER, PUSH_TITLE TEXT, PUSH_MSG TEXT, MSG_TEXT TEXT, MAP1 TEXT, MAP2 TEXT, MAP3 TEXT, MSG_TYPE TEXT, READ_YN TEXT, EXPIRE_DATE TEXT, REG_DATE TEXT, MSG_GRP_CD TEXT );");
		db.execSQL("CREATE TABLE TBL_LOGS(_ID INTEGER PRIMARY KEY AUTOINCREMENT, _DATE TEXT, _TIME TEXT, LOG_TYPE_FLAG TEXT, API TEXT, PARAM TEXT, RESULT TEXT, PRIVATELOG TEXT );");
		// TBL_DATA has no key constraint, so inserting an existing KEY adds a second row instead
		// of replacing the first.
		db.execSQL("CREATE TABLE TBL_DATA( KEY TEXT, VALUE TEXT );");
	}
	
	@Override
	protected void onDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		CLog.i("onUpgrade:" + "Upgrading database from version " + oldVersion
				+ " to " + newVersion);

		// Only a database at version 20 keeps its data: it lacks just TBL_DATA, which is added.
		// From any other old version all four tables are dropped and rebuilt empty, losing stored
		// messages and logs.
		if (oldVersion == 20) {
			
			db.execSQL("CREATE TABLE TBL_DATA( KEY TEXT, VALUE TEXT );");
			
		} else {
			db.execSQL("DROP TABLE IF EXISTS TBL_MSG_GRP");
			db.execSQL("DROP TABLE IF EXISTS TBL_MSG");
			db.execSQL("DROP TABLE IF EXISTS TBL_LOGS");
			db.execSQL("DROP TABLE IF EXISTS TBL_DATA");

			onDBCreate(db);
			
		}

	}
	
	@Override
	protected void printError(Exception e) {
		CLog.e("printError:" + e.getMessage());
		e.printStackTrace();
	}

	/**
	 * 전체 테이블 레코드 삭제
	 */
	public void deleteAll() {

		// TBL_DATA is not cleared here, so key/value settings survive this call.
		delete("TBL_MSG_GRP", null, null);
		delete("TBL_MSG", null, null);
		delete("TBL_LOGS", null, null);
	}
	

	/**
	 * Message Group ROW ALL 겟
	 * 
	 * @return
	 */
	public Cursor selectMsgGrpList() {

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * ");
		sb.append(" FROM ").append("TBL_MSG_GRP");

		// The cast makes ties on REG_DATE order numerically, so USER_MSG_ID "10" comes before "9";
		// compared as text, "9" would come first.
		sb.append(" ORDER BY REG_DATE DESC, CAST(USER_MSG_ID AS INTEGER) DESC");

		return rawQuery(sb.toString(), null);
	}

	/**
	 * Message Group 하나 얻기 
	 */
	public MsgGrp selectMsgGrp(String msgGrpCd) {
		
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * ");
		sb.append(" FROM ").append("TBL_MSG_GRP");
		sb.append(" WHERE ")
			.append("MSG_GRP_CD" + "=?");

		
		// String.valueOf turns a null code into the text "null", which is then matched literally.
		Cursor cursor = rawQuery(sb.toString(), new String[] { String.valueOf(msgGrpCd) });
		
		// A failure while reading the row yields null, the same result as no match. The cursor is
		// closed on every path.
		try {
			if (cursor.moveToFirst()) {
				return new MsgGrp(cursor);
			}
		} catch (Exception e) {
			return null;
		} finally {
			cursor.close();
		}
		
		return null;
		
	}

	/**
	 * 안읽은 메세지 전체 개수 얻기
	 */
	public int selectNewMsgCnt() {

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT COUNT(0) ");
		sb.append(" FROM ").append("TBL_MSG");
		sb.append(" WHERE ").append(
				"READ_YN" + "='" + "N" + "'");

		Cursor cursor = rawQuery(sb.toString(), null);
		
		try {
			// COUNT always yields one row, so the 0 fallback is reached only when reading the
			// cursor throws.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} catch (Exception e) {
			return 0;
		}
		
	}

	/**
	 * SQL 문자열 리터럴 안에 넣을 값의 작은따옴표 이스케이프
	 */
	private static String escapeSql(String value) {
		// Doubling each single quote keeps the value inside its quoted SQL literal: O'Brien
		// becomes O''Brien. A null passes through and is then written by string concatenation as
		// the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Message Group 레코드 한건 INSERT
	 */
	public void insertMsgGrp(Msg msg) {

		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO ").append("TBL_MSG_GRP");

		sb.append("(" + "USER_MSG_ID" + ","
				+ "MSG_GRP_NM" + ","
				+ "MSG_TEXT" + ","
				+ "MSG_GRP_CD" + ","
				+ "MSG_ID" + ","
				+ "MSG_TYPE" + ","
				+ "REG_DATE" + ","
				+ "NEW_MSG_CNT" + ")");
		// Every value, numeric columns included, is inserted as a quoted string. NEW_MSG_CNT here
		// is the count of all messages in the group, read or not, while the update methods below
		// count only READ_YN = 'N' rows.
		sb.append("  VALUES ( '" + escapeSql(msg.userMsgId) + "','" + escapeSql(msg.msgGrpNm) + "','" + escapeSql(msg.msgText) + "','"
				+ escapeSql(msg.msgGrpCd) + "','" + escapeSql(msg.msgId) + "','" + escapeSql(msg.msgType) + "','" + escapeSql(msg.regDate) + "'" + ", (SELECT COUNT(0) "
				+ " FROM " + "TBL_MSG" + " WHERE MSG_GRP_CD = '" + escapeSql(msg.msgGrpCd) + "'))");

		execSQL(sb.toString(), new String[0]);
	}

	/**
	 * Message Group 레코드 한건 INSERT
	 */
	public long insertMsgGrp(ContentValues value) {

		return insert("TBL_MSG_GRP", null, value);

	}
	
	/**
	 * Message Group 업데이트(가장 최신글)
	 */
	public void updateRecentMsgGrp(Msg msg) {

		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ").append("TBL_MSG_GRP");
		sb.append(" SET " + "USER_MSG_ID" + "='"
				+ escapeSql(msg.userMsgId) + "'");
		sb.append(", " + "MSG_GRP_NM" + "='" + escapeSql(msg.msgGrpNm)
				+ "'");
		sb.append(", " + "MSG_TEXT" + "='" + escapeSql(msg.msgText)
				+ "'");
		sb.append(", " + "MSG_GRP_CD" + "='"
				+ escapeSql(msg.msgGrpCd) + "'");
		sb.append(", " + "MSG_ID" + "='" + escapeSql(msg.msgId)
				+ "'");
		sb.append(", " + "MSG_TYPE" + "='" + escapeSql(msg.msgType)
				+ "'");
		sb.append(", " + "REG_DATE" + "='" + escapeSql(msg.regDate)
				+ "'");
		// Unlike insertMsgGrp, this count includes only unread messages; e.g. a group with 5
		// messages, 2 of them unread, gets 2.
		sb.append(", " + "NEW_MSG_CNT" + " = CAST (( "
				+ "SELECT COUNT(0) " + " FROM "
				+ "TBL_MSG" + " WHERE "
				+ "READ_YN" + " = '" + "N"
				+ "' AND " + "MSG_GRP_CD" + " ='"
				+ escapeSql(msg.msgGrpCd) + "' " + ") AS INTEGER)");

		sb.append(" WHERE " + "MSG_GRP_CD" + "='"
				+ escapeSql(msg.msgGrpCd) + "' ");

		// Every column is overwritten, so the group takes on whatever message is passed, even one
		// older than the message it currently shows.
		execSQL(sb.toString());

	}
	
	/**
	 * Message Group 새글 업데이트
	 */
	public void updateNewMsgCnt() {

		// Each group row is rewritten with one UPDATE per group; an exception stops the loop,
		// leaving groups not yet reached with their old counts.
		Cursor cursor = selectMsgGrpList();
		
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
	
				String msgGrpCd = getStringFromCursor(cursor,
						"MSG_GRP_CD");
	
				StringBuilder sb = new StringBuilder();
				sb.append("UPDATE ").append("TBL_MSG_GRP");
	
				sb.append(" SET ").append("NEW_MSG_CNT")
						.append(" = CAST (( ").append("SELECT COUNT(0) ")
						.append(" FROM ").append("TBL_MSG")
						.append(" WHERE ").append("READ_YN")
						.append(" = 'N' AND ")
						.append("MSG_GRP_CD").append(" =? ")
						.append(") AS INTEGER)");
	
				sb.append(" WHERE ").append("MSG_GRP_CD")
						.append("=?");
	
				// The same code is bound twice: first to the COUNT subquery, then to the outer
				// WHERE that picks the group row.
				execSQL(sb.toString(), new String[] { String.valueOf(msgGrpCd), String.valueOf(msgGrpCd) });
	
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

	}

	/**
	 * Message Group 업데이트
	 */
	public long updateMsgGrp(String msgGrpCd, ContentValues value) {

		// The return value is the adapter's update result for every row whose MSG_GRP_CD matches.
		return update("TBL_MSG_GRP", value, "MSG_GRP_CD" + "=?",
				new String[]{msgGrpCd});

	}

	/**
	 * Message Group 업데이트
	 */
	public long updateMsgGrp(MsgGrp grp) {

		ContentValues value = new ContentValues();
		value.put("USER_MSG_ID", grp.userMsgId);
		value.put("MSG_GRP_NM", grp.msgGrpNm);
		value.put("MSG_TEXT", grp.msgText);
		value.put("MSG_GRP_CD", grp.msgGrpCd);
		value.put("MSG_ID", grp.msgId);
		value.put("MSG_TYPE", grp.msgType);
		value.put("REG_DATE", grp.regDate);
		// The count is copied from the bean as given, not recomputed from TBL_MSG.
		value.put("NEW_MSG_CNT", grp.newMsgCnt);

		return updateMsgGrp(grp.msgGrpCd, value);

	}

	/**
	 * Message Group 레코드 한건 DELETE
	 */
	public long deleteMsgGrp(String msgGrpCd) {

		long result = 0;

		// Deletes the group row and all of its messages, returning the sum: one group row plus 7
		// messages gives 8.
		result += delete("TBL_MSG_GRP", "MSG_GRP_CD" + "=?", new String[] { msgGrpCd });
		result += delete("TBL_MSG", "MSG_GRP_CD" + "=?", new String[] { msgGrpCd });

		return result;

	}

	/**
	 * Message Group 빈글 한건 DELETE
	 */
	public void deleteEmptyMsgGrp() {
		// Walks every group and deletes the group row only when TBL_MSG has no message with its
		// code, so groups that still have messages are kept.
		Cursor cursor = selectMsgGrpList();

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String msgGrpCd = getStringFromCursor(cursor,
					"MSG_GRP_CD");

			StringBuilder sb = new StringBuilder();
			// The COUNT subquery and the code test sit in the same WHERE, which makes the delete
			// conditional in one statement without a separate read.
			sb.append("DELETE FROM ").append("TBL_MSG_GRP")
					.append(" WHERE (").append("SELECT COUNT(0)")
					.append(" FROM ").append("TBL_MSG")
					.append(" WHERE ")
					.append(
							"MSG_GRP_CD" + " = ?")
					.append(") <= 0 ").append(" AND ")
					.append("MSG_GRP_CD").append(" = ?");

			execSQL(sb.toString(), new String[] { String.valueOf(msgGrpCd), String.valueOf(msgGrpCd) });

			cursor.moveToNext();
		}
	}
	
	/**
	 * Message ROW All 겟
	 */
	public Cursor selectMsgList(int pageNo, int listCount) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * ");
		sb.append(" FROM ").append("TBL_MSG");

		sb.append(" ORDER BY REG_DATE DESC, CAST(USER_MSG_ID AS INTEGER) DESC");
		// pageNo starts at 1: pageNo 3 with listCount 20 gives LIMIT 20 OFFSET 40, i.e. rows 41 to
		// 60 in the sorted order.
		sb.append("  LIMIT " + listCount + " OFFSET " + (pageNo - 1)
				* listCount);

		return rawQuery(sb.toString(), null);

	}


	/**
	 * Message ROW 겟 (그룹코드)
	 * 
	 * @return
	 */
	public Cursor selectMsgList(String msgGrpCd) {

		
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * ");
		sb.append(" FROM ").append("TBL_MSG");
		sb.append(" WHERE ").append(
				"MSG_GRP_CD" + "=?");
		sb.append(" ORDER BY REG_DATE DESC, CAST(USER_MSG_ID AS INTEGER) DESC");


		return rawQuery(sb.toString(), new String[] { String.valueOf(msgGrpCd) });

		
	}

	/**
	 * Message 하나 얻기 (where MsgId)
	 */
	public Msg selectMsgWhereMsgId(String msgId) {
		
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * ");
		sb.append(" FROM ").append("TBL_MSG");
		sb.append(" WHERE ").append(
				"MSG_ID" + "=?");

		Cursor cursor = rawQuery(sb.toString(), new String[] { String.valueOf(msgId) });
		
		try {
			if (cursor.moveToFirst()) {
				// Only the first matching row is returned when more than one message shares the
				// MSG_ID; a read failure gives null, the same as no match.
				return new Msg(cursor);
			}
		} catch (Exception e) {
			return null;
		}
		
		return null;

	}

	/**
	 * Message 하나 얻기(where UserMsgId)
	 */
	public Msg selectMsgWhereUserMsgId(String userMsgId) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * ");
		sb.append(" FROM ").append("TBL_MSG");
		sb.append(" WHERE ").append(
				"USER_MSG_ID" + "=?");

		Cursor cursor = rawQuery(sb.toString(), new String[] { String.valueOf(userMsgId) });
		
		try {
			if (cursor.moveToFirst()) {
				return new Msg(cursor);
			}
		} catch (Exception e) {
			return null;
		}
		
		return null;

	}
	
	public int selectMinMsgCode(){
		// Codes are compared as integers, so among "3", "12" and "-2" the result is -2. IFNULL
		// turns the NULL of an empty table into -1.
		Cursor cursor = rawQuery("SELECT IFNULL(MIN(CAST(MSG_GRP_CD AS INTEGER)), -1)" +
								"  FROM " + "TBL_MSG_GRP", null);
		cursor.moveToFirst();

		return cursor.getInt(0);
	}

	/**
	 * Message Query
	 * 
	 * @param query
	 * @return
	 */
	public Cursor selectQuery(String query) {

		return rawQuery(query, null);

	}

	/**
	 * Message ROW 추가
	 * 
	 * @param value
	 * @return
	 */
	public long insertMsg(ContentValues value) {

		return insert("TBL_MSG", null, value);

	}

	/**
	 * Message ROW 추가
	 * 
	 * @param msg
	 * @return
	 */
	public long insertMsg(Msg msg) {

		ContentValues value = new ContentValues();
		value.put("USER_MSG_ID", msg.userMsgId);
		value.put("MSG_GRP_NM", msg.msgGrpNm);
		value.put("APP_LINK", msg.appLink);
		value.put("ICON_NAME", msg.iconName);
		value.put("MSG_ID", msg.msgId);
		value.put("PUSH_TITLE", msg.pushTitle);
		value.put("PUSH_MSG", msg.pushMsg);
		value.put("MSG_TEXT", msg.msgText);
		value.put("MAP1", msg.map1);
		value.put("MAP2", msg.map2);
		value.put("MAP3", msg.map3);
		value.put("MSG_TYPE", msg.msgType);
		value.put("READ_YN", msg.readYn);
		value.put("EXPIRE_DATE", msg.expireDate);
		value.put("REG_DATE", msg.regDate);
		value.put("MSG_GRP_CD", msg.msgGrpCd);

		return insertMsg(value);

	}

	/**
	 * Message ROW 업데이트
	 * 
	 * @param msg
	 * @return
	 */
	public long updateMsg(Msg msg) {
		ContentValues value = new ContentValues();
		value.put("USER_MSG_ID", msg.userMsgId);
		value.put("MSG_GRP_NM", msg.msgGrpNm);
		value.put("APP_LINK", msg.appLink);
		value.put("ICON_NAME", msg.iconName);
		value.put("PUSH_TITLE", msg.pushTitle);
		value.put("PUSH_MSG", msg.pushMsg);
		value.put("MSG_TEXT", msg.msgText);
		value.put("MAP1", msg.map1);
		value.put("MAP2", msg.map2);
		value.put("MAP3", msg.map3);
		// The code must parse as an int or Integer.parseInt throws before anything is written.
		// Codes below 0 leave the stored MSG_GRP_CD unchanged; MSG_ID is never changed by this
		// method.
		if(Integer.parseInt(msg.msgGrpCd) > -1)
			value.put("MSG_GRP_CD", msg.msgGrpCd);
		value.put("MSG_TYPE", msg.msgType);
		value.put("READ_YN", msg.readYn);
		value.put("EXPIRE_DATE", msg.expireDate);
		value.put("REG_DATE", msg.regDate);

		// Rows are matched by USER_MSG_ID, so the message must already be stored under that id for
		// anything to change.
		return updateMsg(msg.userMsgId, value);
	}

	/**
	 * Message 읽은 여부 업데이트 (msgGrpCd, startUserMsgId)
	 * 
	 * @param msgGrp
	 * @param startUserMsgId
	 * @param endUserMsgId
	 * @return
	 */
	public long updateReadMsg(String msgGrp, String startUserMsgId,
			String endUserMsgId) {

		ContentValues value = new ContentValues();
		value.put("READ_YN", "Y");

		// USER_MSG_ID has INTEGER affinity, so SQLite compares the bound strings numerically:
		// start "5" and end "12" mark messages 5 through 12 inclusive as read, not a text range.
		return update("TBL_MSG", value, "MSG_GRP_CD"
				+ "=? AND " + "USER_MSG_ID" + ">=? AND "
				+ "USER_MSG_ID" + "<=?", new String[] {
				msgGrp, startUserMsgId, endUserMsgId });

	}

	/**
	 * Message 읽은 여부 업데이트 (userMsgId)
	 * 
	 * @param userMsgId
	 * @return
	 */
	public long updateReadMsgWhereUserMsgId(String userMsgId) {

		ContentValues value = new ContentValues();
		value.put("READ_YN", "Y");

		return update("TBL_MSG", value, "USER_MSG_ID" + "=?", new String[] {userMsgId });

	}
	
	/**
	 * Message 읽음 여부 업데이트 (msgId)
	 * 
	 * @param msgId
	 * @return
	 */
	public long updateReadMsgWhereMsgId(String msgId) {
		
		ContentValues value = new ContentValues();
		value.put("READ_YN", "Y");
		
		return update("TBL_MSG", value, "MSG_ID" + "=?", new String[] {msgId });
		
	}

	/**
	 * Message ROW 업데이트
	 * 
	 * @param userMsgId
	 * @param value
	 * @return
	 */
	public long updateMsg(String userMsgId, ContentValues value) {

		return update("TBL_MSG", value, "USER_MSG_ID"
				+ "=?", new String[] { userMsgId });

	}

	/**
	 * Message ROW 삭제 (ExpireDate기준)
	 * 
	 * @return
	 */
	public long deleteExpireMsg() {

		// Both sides drop their last two digits before comparing: an expiry of 1234599 and a now
		// value of 1234500 both become 12345, so that row is not deleted. DateUtil.getNowDate must
		// return digits only, or Long.parseLong throws.
		return delete("TBL_MSG", "CAST(" + "EXPIRE_DATE" + " AS LONG) / 100 < CAST(? AS LONG)", new String[] { ""
				+ Long.parseLong(DateUtil.getNowDate()) / 100L });

	}

	/**
	 * Message ROW 삭제 (UserMsgId기준)
	 * 
	 * @return
	 */
	public long deleteUserMsgId(String userMsgId) {

		return delete("TBL_MSG", "USER_MSG_ID" + "=?", new String[]{userMsgId});

	}
	
	/**
	 * Message ROW 삭제 (MsgId기준)
	 * 
	 * @return
	 */
	public long deleteMsgId(String msgId) {

		return delete("TBL_MSG", "MSG_ID" + "=?", new String[]{msgId});

	}

	public Cursor selectLog(String logFlag, String date) {
		
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * ");
		sb.append(" FROM ").append("TBL_LOGS");
		sb.append(" WHERE ").append("LOG_TYPE_FLAG").append("=? AND ")
							.append("_DATE").append("=?");
		sb.append(" ORDER BY ").append("_ID").append(" ASC ");
		
		return rawQuery(sb.toString(), new String[] { String.valueOf(logFlag), String.valueOf(date) });
		
	}

	public long insertLog(Logs log) {

		ContentValues value = new ContentValues();
		value.put("_DATE", log.date);
		value.put("_TIME", log.time);
		value.put("LOG_TYPE_FLAG", log.logFlag);
		// Flag "A" fills the API, PARAM and RESULT columns and flag "P" fills only PRIVATELOG; any
		// other flag stores just the date, time and flag.
		if ("A".equals(log.logFlag)) {
			value.put("API", log.api);
			value.put("PARAM", log.param);
			value.put("RESULT", log.result);
		} else if ("P".equals(log.logFlag)) {
			value.put("PRIVATELOG", log.privateLog);
		}

		return insert("TBL_LOGS", null, value);

	}

	public long deleteLog(String date) {

		return delete("TBL_LOGS", "_DATE" + "=?", new String[] { date });

	}
	
	public Cursor selectKey(String key){
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * ");
		sb.append(" FROM ").append("TBL_DATA");
		sb.append(" WHERE ").append("KEY").append("=?");
		
		return rawQuery(sb.toString(), new String[] { String.valueOf(key) });
	}
	
	/**
	 * Returns how many TBL_DATA rows have this key, which is 0 or more and can exceed 1 because
	 * nothing keeps keys unique.
	 */
	public int selectKeyData(String key){
		
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT COUNT(0)").append(" FROM ").append("TBL_DATA");
		sb.append(" WHERE ").append("KEY").append("=?");
		
		Cursor cursor = rawQuery(sb.toString(), new String[] { String.valueOf(key) });
		
		if (cursor == null) {
			return 0;
		}
		
		try{
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		}catch (Exception e){
			return 0;
		}finally {
			cursor.close();
		}
		
	}
	
	/**
	 * This always adds a row; updateDataValue must be used to change a key that already exists.
	 */
	public long insertDataValue(Data data){
		
		ContentValues value = new ContentValues();
		value.put("KEY", data.key);
		value.put("VALUE", data.value);
		
		return insertData(value);
		
	}
	
	public long insertData(ContentValues value){

		return insert("TBL_DATA", null, value);
		
	}
	
	public long updateDataValue(String key, String value){
		
		ContentValues values = new ContentValues();
		values.put("VALUE", value);
		
		// Changes VALUE on every row with the key and returns the adapter's result; if no row has
		// the key, nothing is inserted.
		return update("TBL_DATA", values, "KEY" + "=?", new String[]{key});
		
	}
	
	/**************************************************************************************************
	 * 
	 * ************************************************************************************************
	 *                        Test Method
	 * ************************************************************************************************ 
	 **************************************************************************************************/
	
	/**
	 * Cursor 에서 값 얻기
	 * 
	 * @param cursor
	 * @param columnName
	 * @return
	 */
	public static String getStringFromCursor(Cursor cursor, String columnName) {

		// getColumnIndexOrThrow raises IllegalArgumentException when the cursor has no column with
		// that name.
		int idx = cursor.getColumnIndexOrThrow(columnName);

		return cursor.getString(idx);

	}

	/**
	 * 모든 테이블 데이터 보기
	 * 
	 * @param args
	 */
	public void showAllTable(String... args) {

		for (String table : args) {

			CLog.d("-----------------------------------table name:" + table
					+ "-----------------------------------");

			// Reads every row of each named table and logs the column names, then each row's
			// values separated by "|".
			Cursor cursor = query(table, null, null, null, null, null, null);
			StringBuilder sbInfo = new StringBuilder();

			for (String column : cursor.getColumnNames()) {
				sbInfo.append(column + "|");
			}

			StringBuilder sbData = new StringBuilder();
			while (cursor.moveToNext()) {

				StringBuilder sb = new StringBuilder();

				for (String column : cursor.getColumnNames()) {
					sb.append(getStringFromCursor(cursor, column) + "|");
				}

				sbData.append(sb.toString() + "\n");
			}

			CLog.d("======== column ========");
			CLog.d(sbInfo.toString());
			CLog.d("========  data  ========");
			CLog.d(sbData.toString());
			CLog.d("----------------------------------------------------------------------");
			CLog.d(" ");

		}
	}

	/**
	 * 메시지 그룹 테스트 데이터 인서트(DB 초기화 필요)
	 */
	public void testInsertMsgGrp(String testGroupCode, int testRecordCount) {

		Msg msg = null;

		// testRecordCount must be at least 1, because the group row is built from the last message
		// of this loop.
		for (int i = 0; i < testRecordCount; i++) {

			msg = new Msg();
			msg.userMsgId = String.valueOf(i);
			msg.msgGrpNm = "테스트";
			msg.pushTitle = "push title";
			msg.pushMsg = "push message" + i;
			msg.msgText = "message text";
			msg.msgGrpCd = testGroupCode;
			msg.msgId = "1000" + i;
			msg.msgType = "A";
			// Math.random() * 2 truncated to int is 0 or 1, so about half the test messages are
			// marked read.
			if ((int) (Math.random() * 2) > 0) {
				msg.readYn = "Y";
			} else {
				msg.readYn = "N";
			}
			msg.expireDate = "20140224000000";
			msg.regDate = "20140211215500";

			insertMsg(msg);
		}

		MsgGrp grp = new MsgGrp();
		grp.msgGrpNm = msg.msgGrpNm;
		grp.msgText = msg.msgText;
		grp.msgGrpCd = msg.msgGrpCd;
		grp.msgId = msg.msgId;
		grp.msgType = msg.msgType;
		grp.newMsgCnt = "" + testRecordCount;
		grp.regDate = msg.regDate;

		// The group row is written from the last inserted message, so its NEW_MSG_CNT is the
		// subquery count of every message with testGroupCode.
		insertMsgGrp(msg);
	}

	/**
	 * 로그 테스트 데이터 인서트(DB 초기화 필요)
	 */
	public void testInsertLogs(String testLogFlag, int testRecordCount) {

		for (int i = 0; i < testRecordCount; i++) {

			Logs logs = new Logs();
			logs.date = "20140204";
			logs.time = "14122" + i;
			logs.logFlag = testLogFlag;

			if ("A".equals(testLogFlag)) {
				logs.api = "deviceCert";
				logs.param = "{\"asdasdasdasdasd\"}";
				logs.result = "{\"asdasd\":\"asdasdasd\"}";
			} else if ("P".equals(testLogFlag)) {
				logs.privateLog = "1";
			}

			insertLog(logs);
		}
	}

	/**
	 * 로그 데이터 출력 (LogFlag && date)
	 */
	public void testSelectLogs(String logFlag, String date) {
		Cursor cursor = selectLog(logFlag, date);

		StringBuilder sb = null;
		StringBuilder sbData = new StringBuilder();

		// Rows come from selectLog in _ID order, each logged with its values separated by "|".
		while (cursor.moveToNext()) {

			sb = new StringBuilder();

			for (String column : cursor.getColumnNames()) {
				sb.append(getStringFromCursor(cursor, column) + "|");
			}

			sbData.append(sb.toString() + "\n");
		}

		CLog.d("========  data  ========");
		CLog.d(sbData.toString());
	}

	/**
	 * 로그 데이터 삭제 (date)
	 */
	public void testDeleteLogs(String date) {
		deleteLog(date);
	}

	/**
	 * 로그 데이터 업데이트
	 */
	public void testUpdateLogs() {
		Cursor c = rawQuery("SELECT *  FROM " + "TBL_LOGS", null);

		CLog.e("" + c.getCount());

		while (c.moveToNext()) {

			Logs log = new Logs(c);

			CLog.e(log.id + " " + log.time);

			int idx = log.time.indexOf("24");

			if (idx != -1) {

				// Only times starting with "24" are rewritten, with those two characters replaced
				// by "00": "241530" becomes "001530", while "122400" is left as it is.
				if (idx == 0) {

					log.time = "00" + log.time.substring(2, log.time.length());

					CLog.e(log.id + " " + log.time);

					CLog.e("" + testUpdate(log.id, log.time));

				}
			}
		}
	}

	/**
	 * update 데이터
	 */
	public long testUpdate(String id, String time) {

		ContentValues value = new ContentValues();
		value.put("_TIME", time);

		// Matches a single log row by its _ID and returns the adapter's update result.
		return update("TBL_LOGS", value, "_ID=?", new String[] { id });
	}

}

/*
 * Bean and schema for one stored message, built from a database row or from a message object in a
 * server response. The column-name constants build CREATE_MSG, and the String fields mirror those
 * columns one to one. This includes USER_MSG_ID and MSG_ID, which the table types as INTEGER but
 * the bean holds as text.
 */
package com.drataro.sdk.bean;

import android.database.Cursor;

import org.json.JSONObject;

public class Msg {
	public static final String TABLE_NAME = "TBL_MSG";

	public static final String _ID = "_id";
	public static final String USER_MSG_ID = "USER_MSG_ID";
	public static final String MSG_GRP_NM = "MSG_GRP_NM";
	public static final String APP_LINK = "APP_LINK";
	public static final String ICON_NAME = "ICON_NAME";
	public static final String MSG_ID = "MSG_ID";
	public static final String PUSH_TITLE = "PUSH_TITLE";
	public static final String PUSH_MSG = "PUSH_MSG";
	public static final String MSG_TEXT = "MSG_TEXT";
	public static final String MAP1 = "MAP1";
	public static final String MAP2 = "MAP2";
	public static final String MAP3 = "MAP3";
	public static final String MSG_TYPE = "MSG_TYPE";
	public static final String READ_YN = "READ_YN";
	public static final String EXPIRE_DATE = "EXPIRE_DATE";
	public static final String REG_DATE = "REG_DATE";
	public static final String MSG_GRP_CD = "MSG_GRP_CD";

	public static final int ROW_COUNT = 50;

	/**
	 * Values of msgType; the new-message sync treats H and L specially when assigning group codes.
	 */
	public static final String TYPE_H = "H";
	public static final String TYPE_L = "L";
	public static final String TYPE_T = "T";
	public static final String TYPE_A = "A";
	/**
	 * Values stored in readYn.
	 */
	public static final String READ_Y = "Y";
	public static final String READ_N = "N";

	public static final String CODE_DEFAULT = "00000";

	/**
	 * _id is an autoincrement key assigned by SQLite. USER_MSG_ID has no unique constraint, and
	 * the new-message sync looks a message up by it before choosing insert or update.
	 */
	public static final String CREATE_MSG = "CREATE TABLE " + TABLE_NAME + "( "
			+ Msg._ID 					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ Msg.USER_MSG_ID 			+ " INTEGER, "
			+ Msg.MSG_GRP_NM 			+ " TEXT, "
			+ Msg.APP_LINK 				+ " TEXT, "
			+ Msg.ICON_NAME 			+ " TEXT, "
			+ Msg.MSG_ID 				+ " INTEGER, "
			+ Msg.PUSH_TITLE 			+ " TEXT, "
			+ Msg.PUSH_MSG				+ " TEXT, "
			+ Msg.MSG_TEXT 				+ " TEXT, "
			+ Msg.MAP1 					+ " TEXT, "
			+ Msg.MAP2 					+ " TEXT, "
			+ Msg.MAP3 					+ " TEXT, "
			+ Msg.MSG_TYPE 				+ " TEXT, "
			+ Msg.READ_YN 				+ " TEXT, "
			+ Msg.EXPIRE_DATE	 		+ " TEXT, "
			+ Msg.REG_DATE 				+ " TEXT, "
			+ Msg.MSG_GRP_CD 			+ " TEXT );";

	/**
	 * id stays "-1" for a message built from JSON, since that constructor never sets it; every
	 * other field defaults to "".
	 */
	public String id = "-1";
	public String userMsgId = "";
	public String msgGrpNm = "";
	public String appLink = "";
	public String iconName = "";
	public String msgId = "";
	public String pushTitle = "";
	public String pushMsg = "";
	public String msgText = "";
	public String map1 = "";
	public String map2 = "";
	public String map3 = "";
	public String msgType = "";
	public String readYn = "";
	public String expireDate = "";
	public String regDate = "";
	public String msgGrpCd = "";

	public Msg(){
	}

	/**
	 * Reads all seventeen columns by name; getColumnIndexOrThrow throws IllegalArgumentException
	 * if any of them is missing from the cursor's projection.
	 */
	public Msg(Cursor cursor){
		id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
		userMsgId = cursor.getString(cursor.getColumnIndexOrThrow("USER_MSG_ID"));
		msgGrpNm = cursor.getString(cursor.getColumnIndexOrThrow("MSG_GRP_NM"));
		appLink = cursor.getString(cursor.getColumnIndexOrThrow("APP_LINK"));
		iconName = cursor.getString(cursor.getColumnIndexOrThrow("ICON_NAME"));
		pushMsg = cursor.getString(cursor.getColumnIndexOrThrow("PUSH_MSG"));
		msgText = cursor.getString(cursor.getColumnIndexOrThrow("MSG_TEXT"));
		map1 = cursor.getString(cursor.getColumnIndexOrThrow("MAP1"));
		map2 = cursor.getString(cursor.getColumnIndexOrThrow("MAP2"));
		map3 = cursor.getString(cursor.getColumnIndexOrThrow("MAP3"));
		msgGrpCd = cursor.getString(cursor.getColumnIndexOrThrow("MSG_GRP_CD"));
		msgId = cursor.getString(cursor.getColumnIndexOrThrow("MSG_ID"));
		msgType = cursor.getString(cursor.getColumnIndexOrThrow("MSG_TYPE"));
		pushTitle = cursor.getString(cursor.getColumnIndexOrThrow("PUSH_TITLE"));
		readYn = cursor.getString(cursor.getColumnIndexOrThrow("READ_YN"));
		expireDate = cursor.getString(cursor.getColumnIndexOrThrow("EXPIRE_DATE"));
		regDate = cursor.getString(cursor.getColumnIndexOrThrow("REG_DATE"));
	}

	/**
	 * Each key is read in its own try, so a missing key only logs a stack trace and leaves that
	 * field at "" while the rest still load. msgGrpCd and readYn are taken as the response sends
	 * them; the sync may overwrite msgGrpCd later.
	 */
	public Msg(JSONObject json) {
		try { userMsgId = json.getString("userMsgId"); } catch (Exception e) { e.printStackTrace(); }
		try { msgGrpNm = json.getString("msgGrpNm"); } catch (Exception e) { e.printStackTrace(); }
		try { appLink = json.getString("appLink"); } catch (Exception e) { e.printStackTrace(); }
		try { iconName = json.getString("iconName"); } catch (Exception e) { e.printStackTrace(); }
		try { msgId = json.getString("msgId"); } catch (Exception e) { e.printStackTrace(); }
		try { pushTitle = json.getString("pushTitle"); } catch (Exception e) { e.printStackTrace(); }
		try { pushMsg = json.getString("pushMsg"); } catch (Exception e) { e.printStackTrace(); }
		try { msgText = json.getString("msgText"); } catch (Exception e) { e.printStackTrace(); }
		try { map1 = json.getString("map1"); } catch (Exception e) { e.printStackTrace(); }
		try { map2 = json.getString("map2"); } catch (Exception e) { e.printStackTrace(); }
		try { map3 = json.getString("map3"); } catch (Exception e) { e.printStackTrace(); }
		try { msgType = json.getString("msgType"); } catch (Exception e) { e.printStackTrace(); }
		try { readYn = json.getString("readYn"); } catch (Exception e) { e.printStackTrace(); }
		try { expireDate = json.getString("expireDate"); } catch (Exception e) { e.printStackTrace(); }
		try { regDate = json.getString("regDate"); } catch (Exception e) { e.printStackTrace(); }
		try { msgGrpCd = json.getString("msgGrpCd"); } catch (Exception e) { e.printStackTrace(); }
	}
}

/*
 * Bean and schema for a message group row, holding a group code and name, the identifiers, type,
 * text and date of a message, and a NEW_MSG_CNT count. It is built empty with defaults or read
 * from a database row.
 */
package com.drataro.sdk.bean;

import android.database.Cursor;

public class MsgGrp {

    public static final String TABLE_NAME = "TBL_MSG_GRP";

    public static final String _ID = "_id";
    public static final String USER_MSG_ID = "USER_MSG_ID";
    public static final String MSG_GRP_NM = "MSG_GRP_NM";
    public static final String MSG_TEXT = "MSG_TEXT";
    public static final String MSG_GRP_CD = "MSG_GRP_CD";
    public static final String MSG_ID = "MSG_ID";
    public static final String MSG_TYPE = "MSG_TYPE";
    public static final String NEW_MSG_CNT = "NEW_MSG_CNT";
    public static final String REG_DATE = "REG_DATE";

    public static final int ROW_COUNT = 30;

    /**
     * The split "PRIMARY " + "KEY" still joins to "INTEGER PRIMARY KEY AUTOINCREMENT"; NEW_MSG_CNT
     * is 0 for rows inserted without it.
     */
    public static final String CREATE_MSG_GRP = "CREATE TABLE "
            + TABLE_NAME
            + "( "+ MsgGrp._ID + " INTEGER PRIMARY " + "KEY AUTOINCREMENT, "
            + MsgGrp.USER_MSG_ID + " INTEGER, "
            + MsgGrp.MSG_GRP_NM + " TEXT, "
            + MsgGrp.MSG_TEXT + " TEXT, "
            + MsgGrp.MSG_GRP_CD + " TEXT, "
            + MsgGrp.MSG_ID + " INTEGER, "
            + MsgGrp.MSG_TYPE + " TEXT, "
            + MsgGrp.NEW_MSG_CNT +" INTEGER DEFAULT 0, "
            + MsgGrp.REG_DATE + " TEXT );";

    public String id;
    public String userMsgId;
    public String msgGrpNm;
    public String msgText;
    public String msgGrpCd;
    public String msgId;
    public String msgType;
    public String newMsgCnt;
    public String regDate;

    /**
     * Unlike Msg, the defaults are set here rather than on the fields; newMsgCnt starts at "0" to
     * match the column default, and id is "-1" until loaded from a row.
     */
    public MsgGrp() {
        id = "-1";
        userMsgId = "";
        msgGrpNm = "";
        msgText = "";
        msgGrpCd = "";
        msgId = "";
        msgType = "";
        newMsgCnt = "0";
        regDate = "";
    }

    /**
     * Reads all nine columns by name, NEW_MSG_CNT included as text; a missing column makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public MsgGrp(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        userMsgId = cursor.getString(cursor.getColumnIndexOrThrow("USER_MSG_ID"));
        msgGrpNm = cursor.getString(cursor.getColumnIndexOrThrow("MSG_GRP_NM"));
        msgText = cursor.getString(cursor.getColumnIndexOrThrow("MSG_TEXT"));
        msgGrpCd = cursor.getString(cursor.getColumnIndexOrThrow("MSG_GRP_CD"));
        msgId = cursor.getString(cursor.getColumnIndexOrThrow("MSG_ID"));
        msgType = cursor.getString(cursor.getColumnIndexOrThrow("MSG_TYPE"));
        newMsgCnt = cursor.getString(cursor.getColumnIndexOrThrow("NEW_MSG_CNT"));
        regDate = cursor.getString(cursor.getColumnIndexOrThrow("REG_DATE"));
    }

}

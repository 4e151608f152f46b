/*
 * Fetches new messages page by page from newMsg.m and merges each page into the local message and
 * group tables. request saves its arguments in the p-fields, sends the params from getParam, and
 * on a success code passes the body to requiredResultProc. That method stores each unexpired
 * message, keeps the latest message per group code to refresh group rows, and requests the next
 * page when the page was full. The shared isComplete flag lets the caller's callback fire only
 * after a failed code, an empty or short page, or a storage error.
 */
package com.drataro.sdk.api.request;

import android.content.Context;
import android.content.Intent;

import com.drataro.sdk.api.APIManager.APICallback;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.bean.MsgGrp;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DateUtil;
import com.drataro.sdk.view.Badge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMsg extends BaseRequest {

    /**
     * Arguments of the latest request, kept so requiredResultProc can repeat it with the next page
     * number.
     */
    private String pType;
    private String pReqUserMsgId;
    private String pMsgGrpCode;
    private String pPageNum;
    private String pPageSize;
    private APICallback pApiCallback;

    public NewMsg(Context context) {
        super(context);
    }

    /**
     * Builds {type, reqUserMsgId, msgGrpCd, pageInfo:{page, row}}; returns null if a put throws.
     */
    public JSONObject getParam(String type, String reqUserMsgId, String msgGrpCd, String page, String row) {
        try {
            JSONObject param = new JSONObject();
            param.put("type", type);
            param.put("reqUserMsgId", reqUserMsgId);
            param.put("msgGrpCd", msgGrpCd);

            JSONObject pageInfo = new JSONObject();
            pageInfo.put("page", page);
            pageInfo.put("row", row);

            param.put("pageInfo", pageInfo);

            return param;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void request(String type, String reqUserMsgId, String msgGrpCd, String page, String row, APICallback cb){
        // Reset for each page, so a page that starts another request does not report completion to
        // cb.
        isComplete = false;
        pType = type;
        pReqUserMsgId = reqUserMsgId;
        pMsgGrpCode = msgGrpCd;
        pPageNum = page;
        pPageSize = row;
        pApiCallback = cb;
        try {
            apiManager.call("newMsg.m", getParam(type, reqUserMsgId, msgGrpCd, page, row), new APICallback() {
                @Override
                public void response(String code, JSONObject result) {
                    if(CODE_SUCCESS.equals(code)) {
                        requiredResultProc(result);
                    } else {
                        isComplete = true;
                    }
                    // cb sees only the response that ended the paging; a full page leaves
                    // isComplete false.
                    if(cb != null && isComplete) {
                        cb.response(code, result);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private boolean requiredResultProc(JSONObject result){
        try {
            Map<String, Msg> msgMap = new HashMap<>();
            // Saved before the list is read, so it is kept even if a later message fails to parse.
            mPrefs.putString("max_user_msg_id", result.getString("maxUserMsgId"));
            JSONArray msgList = result.getJSONArray("msgs");
            int msgSize = msgList.length();
            CLog.i("msgListSize=" + msgSize);
            // An empty list ends paging at once; the finally block still runs cleanup and the
            // broadcast.
            if(msgSize < 1) {
                isComplete = true;
                return true;
            } else {
                for (int i = 0; i < msgSize; i++) {
                    Msg msg = new Msg(msgList.getJSONObject(i));
                    // Dividing by 1000000 drops the last six digits of both values before
                    // comparing, e.g. 12345678901234 becomes 12345678, so a message is kept while
                    // its leading digits are not below now's.
                    if (Long.parseLong(msg.expireDate) / 1000000 >= Long.parseLong(DateUtil.getNowDate()) / 1000000) {
                        Msg dbMsg = mDB.selectMsgWhereUserMsgId(msg.userMsgId);
                        if (dbMsg != null) {
                            // An already stored message of type H or L is rewritten with group
                            // code "-1".
                            if (Msg.TYPE_H.equals(msg.msgType) || Msg.TYPE_L.equals(msg.msgType)) {
                                msg.msgGrpCd = "-1";
                            }
                            mDB.updateMsg(msg);
                        } else {
                            if (Msg.TYPE_H.equals(msg.msgType) || Msg.TYPE_L.equals(msg.msgType)) {
                                // Each new H or L message gets a fresh negative group code below
                                // every stored one: a minimum of 5 is clamped to 0, giving "-1"; a
                                // minimum of -3 gives "-4". A group row is inserted for it right
                                // away.
                                int code = mDB.selectMinMsgCode();
                                if (code > 0) {
                                    code = 0;
                                }
                                msg.msgGrpCd = String.valueOf(code - 1);
                                mDB.insertMsgGrp(msg);
                            }
                            mDB.insertMsg(msg);
                        }

                        if (!Msg.TYPE_H.equals(msg.msgType) || !Msg.TYPE_L.equals(msg.msgType)) {
                            // Per group code, keeps a message whose regDate is not earlier and
                            // whose msgId is larger than the one held so far; the first message
                            // seen for a code is always taken.
                            if (!msgMap.containsKey(msg.msgGrpCd)
                                    || msgMap.containsKey(msg.msgGrpCd)
                                    && Long.parseLong(msgMap.get(msg.msgGrpCd).regDate) <= Long.parseLong(msg.regDate)
                                    && Long.parseLong(msgMap.get(msg.msgGrpCd).msgId) < Long.parseLong(msg.msgId)) {
                                msgMap.put(msg.msgGrpCd, msg);
                            }
                        }

                    }
                }
                // Each group touched by this page gets its latest message written: updated if the
                // group row exists, inserted otherwise.
                Iterator<String> msgGrpkeyset = msgMap.keySet().iterator();
                while (msgGrpkeyset.hasNext()) {
                    String key = msgGrpkeyset.next();
                    Msg msg = msgMap.get(key);
                    MsgGrp dbMsgGrp = mDB.selectMsgGrp(key);
                    if (dbMsgGrp != null) {
                        mDB.updateRecentMsgGrp(msg);
                    } else {
                        mDB.insertMsgGrp(msg);
                    }
                }

                try {
                    // a full page came back, so fetch the next one
                    if (msgSize >= Integer.parseInt(pPageSize)) {
                        // With row "50", page "1" and 50 messages, the same request is repeated
                        // with page "2"; 49 messages would end the paging.
                        int page = Integer.parseInt(pPageNum) + 1;
                        request(pType, pReqUserMsgId, pMsgGrpCode, page + "", pPageSize, pApiCallback);
                    } else {
                        isComplete = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // a page that fails to store ends the paging, so the caller's callback still fires
            isComplete = true;
            return false;
        } finally {
            // Runs on every exit, including the empty-list return and the error path: expired
            // messages and empty groups are deleted, then Badge is told to requery.
            mDB.deleteExpireMsg();
            mDB.deleteEmptyMsgGrp();
            mContext.sendBroadcast(
                    new Intent(mContext, Badge.class)
                            .setAction("com.drataro.sdk.requery")
            );
        }
        return true;
    }

}

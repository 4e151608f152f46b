/*
 * Marks messages as read on the server through readMsg.m and mirrors the change in the local
 * database. One request overload sends a group code with a first and last user message id, the
 * other sends a JSON array of read entries. Both update local read state and the new-message
 * count, broadcast a requery to Badge, then pass the response to the caller's callback.
 */
package com.drataro.sdk.api.request;

import android.content.Context;
import android.content.Intent;

import com.drataro.sdk.api.APIManager.APICallback;
import com.drataro.sdk.db.PMSDB;
import com.drataro.sdk.view.Badge;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadMsg extends BaseRequest {

    public ReadMsg(Context context) {
        super(context);
    }

    /**
     * Builds {msgGrpCd, firstUserMsgId, lastUserMsgId}; returns null if a put throws.
     */
    public JSONObject getParam(String msgGrpCd, String firstUserMsgId, String lastUserMsgId) {
        try {
            JSONObject param = new JSONObject();
            param.put("msgGrpCd", msgGrpCd);
            param.put("firstUserMsgId", firstUserMsgId);
            param.put("lastUserMsgId", lastUserMsgId);
            return param;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONObject getParam(JSONArray reads) {
        try {
            JSONObject param = new JSONObject();
            param.put("reads", reads);
            return param;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void request(String msgGrpCd, String firstUserMsgId, String lastUserMsgId, APICallback cb){
        try {
            apiManager.call("readMsg.m", getParam(msgGrpCd, firstUserMsgId, lastUserMsgId), new APICallback() {
                @Override
                public void response(String code, JSONObject result) {
                    PMSDB db = PMSDB.getInstance(mContext);
                    db.updateReadMsg(msgGrpCd, firstUserMsgId, lastUserMsgId);
                    db.updateNewMsgCnt();
                    requiredResultProc(result);
                    if(cb != null) {
                        cb.response(code, result);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void request(final JSONArray reads, final APICallback cb){
        try {
            apiManager.call("readMsg.m", getParam(reads), new APICallback() {
                @Override
                public void response(String code, JSONObject result) {
                    // Unlike the range overload, local state changes only on a success code; cb
                    // fires either way.
                    if(CODE_SUCCESS.equals(code)) {
                        PMSDB db = PMSDB.getInstance(mContext);
                        for (int i = 0; i < reads.length(); i++) {
                            try {
                                // Each entry's "msgId" string is passed to
                                // updateReadMsgWhereUserMsgId; an entry lacking it is skipped and
                                // the loop goes on.
                                JSONObject obj = reads.getJSONObject(i);
                                db.updateReadMsgWhereUserMsgId(obj.getString("msgId"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        db.updateNewMsgCnt();
                        requiredResultProc(result);
                    }
                    if(cb != null) {
                        cb.response(code, result);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores result and always returns true; its only effect is the requery broadcast to Badge.
     */
    private boolean requiredResultProc(JSONObject result) {
        mContext.sendBroadcast(
                new Intent(mContext, Badge.class)
                        .setAction("com.drataro.sdk.requery")
        );
        return true;
    }

}

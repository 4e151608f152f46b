/*
 * Holds the methods PushPopupActivity registers under the name pms on its popup WebView for
 * message HTML. Each rich-link click becomes a JSON entry with message ID, link sequence, push
 * type and today's date, added to the click_list preference array through PMSUtil.
 */
package com.drataro.sdk.push;

import android.content.Context;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DateUtil;
import com.drataro.sdk.common.util.PMSUtil;

import org.json.JSONObject;

public class PMSWebViewBridge implements IPMSConsts {
	private Context mContext = null;
	
	
	public PMSWebViewBridge(Context context){
		mContext = context;
	}
	
	public boolean isReplaceLink(){
		CLog.i("call isReplaceLink");
		// Returns true on every call and reads no state.
		return true;
	}
	
	/**
	 * Event Rich Link 클릭시 일별 클릭수를 저장하는 함수
	 * @param msgId
	 * @param linkSeq
	 * @param msgPushType
	 */
	public void addRichClick(String msgId, String linkSeq, String msgPushType){
		CLog.i("call onRichClick");
		JSONObject richObj = new JSONObject();
		try {
			richObj.put("msgId", msgId);
			richObj.put("linkSeq", linkSeq);
			richObj.put("msgPushType", msgPushType);
			richObj.put("workday", DateUtil.getNowDate());
		} catch (Exception e) {
			// A failed put is only printed, so a partly filled object is still stored below.
			e.printStackTrace();
		}
		
		CLog.d(String.format("msgId:%s,linkSeq:%s,pushMsgId:%s", msgId, linkSeq, msgPushType));
		// The click_list key is read back on the next line, so both calls must use the same key.
		PMSUtil.arrayToPrefs(mContext, "click_list", richObj);
		CLog.d("clickList:" + PMSUtil.arrayFromPrefs(mContext, "click_list"));
	}
}

/*
 * Handles a push-notification broadcast. It sorts the text of the "notiMsg" extra into static
 * flags on CommonCode and resets CommonCode's check counters. It then starts MainActivity with
 * every incoming extra plus "isPush" and "msgId". The extras must contain "notiMsg", because
 * contains is called on it with no null check.
 */
package kr.co.sysabex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.drataro.sdk.PMS;

import kr.co.sysabex.MainActivity;
import kr.co.sysabex.util.CommonCode;
import kr.co.sysabex.util.Trace;

public class PushNotiReceiver extends BroadcastReceiver {
    private static final String TAG = "PushNotiReceiver";
    private Context mContext;
    private SharedPreferences mPref;
    private transient PMS pms = null;

    public PushNotiReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Trace.d(TAG, "start onReceive");

        Log.e(TAG, intent.getExtras().getString("notiMsg"));
        Log.e(TAG, intent.getExtras().getString("i"));
        Log.e(TAG, "????모" + intent.getExtras().getString("message"));

        // Any message containing "영상보기" sets the flag. Every other message clears it, so a value
        // left over from an earlier push never carries into this one.
        if(intent.getExtras().getString("notiMsg").contains("영상보기")){
            CommonCode.moatvPushNoti = true;
        }else{
            CommonCode.moatvPushNoti = false;
        }

        // Either marker text alone is enough to set linkPushNoti.
        if(intent.getExtras().getString("notiMsg").contains("상품설명서 인증")||
                intent.getExtras().getString("notiMsg").contains("[바로가기]")){
            Log.d("linkPushNoti","true");
            CommonCode.linkPushNoti = true;
        }else{
            Log.d("linkPushNoti","false");
            CommonCode.linkPushNoti = false;
        }

        CommonCode.isPushNoti = true;
        // The counters start at 5 in CommonCode, and each push puts them back to 0.
        CommonCode.isResumeBeforeCheck = 0;
        CommonCode.isOnFinishBeforeCheck = 0;
        // Concatenating with "" turns a missing "i" extra into the text "null" rather than a null
        // reference.
        CommonCode.pushNotiMsgId = ""+intent.getExtras().getString("i");
        Intent activityIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed because the context here is not an Activity. CLEAR_TOP together with
        // SINGLE_TOP reuses a MainActivity already at the top of the stack instead of stacking
        // another one.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activityIntent.putExtras(intent.getExtras());
        // These puts come after putExtras, so they overwrite any incoming extras with the same
        // names.
        activityIntent.putExtra("isPush","Y");
        activityIntent.putExtra("msgId",intent.getExtras().getString("i"));
        context.startActivity(activityIntent);

    }
}

package com.drataro.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.bean.MsgGrp;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.PhoneState;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.common.util.StringUtil;
import com.drataro.sdk.db.PMSDB;
import com.drataro.sdk.push.mqtt.MQTTService;
import com.drataro.sdk.push.mqtt.RestartReceiver;
import com.drataro.sdk.view.Badge;

import java.io.Serializable;

/**
 * Process-wide singleton reached through getInstance. It implements IPMSConsts only so that the
 * constant names can be used without qualification.
 */
public class PMS implements IPMSConsts, Serializable {
    /**
     * 시리얼 버전
     */
    private static final long serialVersionUID = 1L;
    /**
     * DB Instance
     */
    private final PMSDB mDB;
    /**
     * Shared 환경 셋팅 Instace
     */
    private final Prefs mPrefs;
    /**
     * Instance
     */
    private static PMS instancePms = null;
    /**
     * 팝업 세팅을 한다.
     */
    private static PMSPopup instancePmsPopup = null;
    /**
     * 받을 메시지 수신
     */
    private OnReceivePushListener onReceivePushListener;
    /**
     * Not final, because getInstance overwrites it on each call.
     */
    private Context mContext;

    /**
     * constructor, getInstance로 부터 호출된다.
     *
     * @param context Context
     */
    private PMS(Context context) {
        mContext = context;
        mDB = PMSDB.getInstance(context);
        mPrefs = new Prefs(context);
        CLog.i("Version:" + PMS_VERSION + ",UpdateDate:" + PMS_VERSION_UPDATE_DATE);
        // Defaults are written synchronously, before the background cleanup starts, so every
        // getter on the new instance already sees a value.
        initOption(context);

        // 만료된 메시지와 빈 그룹을 정리하고 배지를 갱신한다.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CLog.i("refreshDBHandler:start");
                mDB.deleteExpireMsg();
                mDB.deleteEmptyMsgGrp();
                // This reads the field rather than the constructor argument, so the broadcast goes
                // through whatever context getInstance set most recently, since it may have been
                // replaced before the thread runs.
                if (PMS.this.mContext != null) {
                    // 배지를 리로딩을 시킨다.
                    PMS.this.mContext.sendBroadcast(new Intent(context, Badge.class)
                            .setAction(RECEIVER_REQUERY));
                }
                CLog.i("refreshDBHandler:end");
            }
        }).start();
    }

    /**
     * 정의 초기 셋팅(xml에서 처리할 수 없는 부분)
     */
    private void initOption(Context context) {
        // Notification On/OFF Flag
        if (StringUtil.isEmpty(mPrefs.getString(PREF_NOTI_FLAG))) {
            mPrefs.putString(PREF_NOTI_FLAG, FLAG_Y);
        }
        // 메시지 On/Off Flag
        if (StringUtil.isEmpty(mPrefs.getString(PREF_MSG_FLAG))) {
            mPrefs.putString(PREF_MSG_FLAG, FLAG_Y);
        }
        // 벨소리 On/Off Flag
        if (StringUtil.isEmpty(mPrefs.getString(PREF_RING_FLAG))) {
            mPrefs.putString(PREF_RING_FLAG, FLAG_Y);
        }
        // 진동 On/Off Flag
        if (StringUtil.isEmpty(mPrefs.getString(PREF_VIBE_FLAG))) {
            mPrefs.putString(PREF_VIBE_FLAG, FLAG_Y);
        }
        // 얼럿 On/Off Flag
        if (StringUtil.isEmpty(mPrefs.getString(PREF_ALERT_FLAG))) {
            mPrefs.putString(PREF_ALERT_FLAG, FLAG_Y);
        }
        // 유저 메시지 ID
        if (StringUtil.isEmpty(mPrefs.getString(PREF_MAX_USER_MSG_ID))) {
            mPrefs.putString(PREF_MAX_USER_MSG_ID, "-1");
        }
        // Screen Wakeup Flag
        if (StringUtil.isEmpty(mPrefs.getString(PREF_SCREEN_WAKEUP_FLAG))) {
            mPrefs.putString(PREF_SCREEN_WAKEUP_FLAG, FLAG_Y);
        }

        // 서버 URL
        if (StringUtil.isEmpty(PMSUtil.getServerUrl(context))) {
            PMSUtil.setServerUrl(context, API_SERVER_URL);
        }

        // 푸시 팝업 엑티비티
        if (StringUtil.isEmpty(mPrefs.getString(PREF_PUSH_POPUP_ACTIVITY))) {
            mPrefs.putString(PREF_PUSH_POPUP_ACTIVITY, DEFAULT_PUSH_POPUP_ACTIVITY);
        }

        // 푸시팝업 노출 시간
        if (mPrefs.getInt(PREF_PUSH_POPUP_SHOWING_TIME) < 1) {
            mPrefs.putInt(PREF_PUSH_POPUP_SHOWING_TIME, 10000);
        }
    }

    /**
     * 외부에서 호출되는 Instance, GCM 프로젝트 ID를 저장한 뒤 Instance를 반환한다.
     *
     * @param context 단말의 컨텍스트이다.
     * @param projectId GCM 프로젝트 ID이다.
     * @return 리턴
     */
    public static PMS getInstance(Context context, String projectId) {
        // The project id is stored on every call, even when the instance already exists, and
        // before the lookup so the log line in getInstance shows it.
        PMSUtil.setGCMProjectId(context, projectId);
        return getInstance(context);
    }

    /**
     * 외부에서 호출되는 Instance를 반환한다.
     *
     * @param context 단말의 컨텍스트이다.
     * @return 리턴
     */
    public static PMS getInstance(Context context) {
        CLog.d("getInstance:projectId=" + PMSUtil.getGCMProjectId(context));
        // Only the first call constructs; later calls reuse the instance and replace its context.
        if (instancePms == null) {
            instancePms = new PMS(context);
        }
        // Runs on every call, so mContext always holds the context from the latest getInstance,
        // not the first.
        instancePms.setmContext(context);
        return instancePms;
    }

    /**
     * 외부에서 호출되는 팝업 매니저 Instance 반환한다.
     *
     * @return 리턴
     */
    public static PMSPopup getPopUpInstance() {
        return instancePmsPopup;
    }

    /**
     * 큐브링(MQTT) 서비스 시작한다.
     *
     * @param context 단말의 컨텍스트이다.
     */
    public void startMQTTService(Context context) {
        // With the MQTT flag anything other than "Y", this method stops the service instead of
        // starting it.
        if ("Y".equals(PMSUtil.getMQTTFlag(context))) {
            context.sendBroadcast(new Intent(context, RestartReceiver.class)
                    .setAction(ACTION_START));
        } else {
            context.stopService(new Intent(context, MQTTService.class));
        }
    }

    /**
     * 큐브링(MQTT) 서비스 중단한다.
     *
     * @param context 단말의 컨텍스트이다.
     */
    public void stopMQTTService(Context context) {
        context.stopService(new Intent(context, MQTTService.class));
    }

    /**
     * 클리어, 디바이스 셋팅을 pending 하고 unregister를 한다.
     */
    public static boolean clear() {
        try {
            PMSUtil.setDeviceCertStatus(instancePms.mContext, DEVICECERT_PENDING);

            instancePms.unregisterReceiver();
            instancePms = null;

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Context를 설정한다.
     *
     * @param context 단말의 컨텍스트이다.
     */
    private void setmContext(Context context) {
        mContext = context;
    }

    /**
     * 모든 연결 해제
     */
    private void unregisterReceiver() {
        // Only the Badge receiver is released here.
        Badge.getInstance(mContext).unregisterReceiver();
    }

    /**
     * 팝업 셋팅을 할 수 있다.
     *
     * @param configuration 인자디자인
     * @param titleName     팝업 타이틀
     */
    public void setPopupSetting(Boolean configuration, String titleName) {
        // Kept in a static field for getPopUpInstance, which returns null until this has been
        // called at least once.
        instancePmsPopup = PMSPopup.getInstance(mContext, mContext.getPackageName(), configuration, titleName);
    }

    //setting

    /**
     * 서버 URL 설정을 한다.
     *
     * @param serverUrl 설정할 URL
     */
    public void setServerUrl(String serverUrl) {
        CLog.i("setServerUrl");
        CLog.d("setServerUrl:serverUrl=" + serverUrl);
        PMSUtil.setServerUrl(mContext, serverUrl);
    }

    /**
     * CUST ID 을 설정한다.
     *
     * @param custId 설정할 CUST ID
     */
    public void setCustId(String custId) {
        CLog.i("setCustId");
        CLog.d("setCustId:custId=" + custId);
        PMSUtil.setCustId(mContext, custId);
    }

    /**
     * CUST ID 을 가져온다.
     *
     * @return CUST ID
     */
    public String getCustId() {
        CLog.i("getCustId");
        return PMSUtil.getCustId(mContext);
    }

    /**
     * 푸시 수신함 엑티비티를 설정한다.
     *
     * @param activity 설정할 엑티비티
     */
    public void setInboxActivity(String activity) {
        mPrefs.putString(PREF_INBOX_ACTIVITY, activity);
    }

    /**
     * 푸시 팝업 엑티비티를 설정한다.
     *
     * @param activity 엑티비티
     */
    public void setPushPopupActivity(String activity) {
        mPrefs.putString(PREF_PUSH_POPUP_ACTIVITY, activity);
    }

    /**
     * 푸시 팝업 노출 시간을 설정한다.
     *
     * @param millisecond 설정한 시간
     */
    public void setPushPopupShowingTime(int millisecond) {
        // No range check here. Values below 1 are replaced with 10000 only at the next
        // construction.
        mPrefs.putInt(PREF_PUSH_POPUP_SHOWING_TIME, millisecond);
    }

    /**
     * 메시지 설정값을 가져온다.
     *
     * @return 메시지 설정값
     */
    public String getMsgFlag() {
        return mPrefs.getString(PREF_MSG_FLAG);
    }

    /**
     * Notification 설정값을 가져온다.
     *
     * @return Notification 설정값
     */
    public String getNotiFlag() {
        return mPrefs.getString(PREF_NOTI_FLAG);
    }

    /**
     * 알림바에 표시될 아이콘을 설정한다.
     *
     * @param id 설정할 아이콘 id
     */
    public void setNotiIcon(int id) {
        mPrefs.putInt(PREF_NOTI_ICON, id);
    }

    /**
     * 알림바에 표시될 큰 아이콘을 설정한다.
     *
     * @param id 설정할 아이콘 id
     */
    public void setLargeNotiIcon(int id) {
        mPrefs.putInt(PREF_LARGE_NOTI_ICON, id);
    }

    /**
     * Notification 수신시 알림음을 설정한다.
     *
     * @param resourceId Notification 수신시 알림음 id
     */
    public void setNotiSound(int resourceId) {
        mPrefs.putInt(PREF_NOTI_SOUND, resourceId);
    }

    /**
     * Notification 클릭시 BroadCast 받을 Receiver 를 설정한다.
     *
     * @param className 설정할 Receiver 클래스
     */
    public void setNotiReceiver(String className) {
        mPrefs.putString(PREF_NOTI_RECEIVER, className);
    }

    /**
     * 벨소리 On/Off 모드를 설정한다.
     *
     * @param ring 벨소리 On/Off 모드
     */
    public void setRingMode(boolean ring) {
        // The on/off switches are stored as the strings "Y" and "N", not as booleans.
        mPrefs.putString(PREF_RING_FLAG, ring ? FLAG_Y : FLAG_N);
    }

    /**
     * 진동 On/Off 모드를 설정한다.
     *
     * @param vibe 진동 On/Off 모드
     */
    public void setVibeMode(boolean vibe) {
        mPrefs.putString(PREF_VIBE_FLAG, vibe ? FLAG_Y : FLAG_N);
    }

    /**
     * 푸시 수신시 알림창을 설정 여부를 설정한다.
     *
     * @param popup 푸시알림( On/Off)
     */
    public void setPopupNoti(boolean popup) {
        mPrefs.putString(PREF_ALERT_FLAG, popup ? FLAG_Y : FLAG_N);
    }

    /**
     * Notification 수신시 화면 wakeup 여부를 설정한다.
     *
     * @param wakeup 화면 wakelock On/Off
     */
    public void setScreenWakeup(boolean wakeup) {
        mPrefs.putString(PREF_SCREEN_WAKEUP_FLAG, wakeup ? FLAG_Y : FLAG_N);
    }

    public OnReceivePushListener getOnReceivePushListener() {
        return onReceivePushListener;
    }

    public void setOnReceivePushListener(
            OnReceivePushListener onReceivePushListener) {
        this.onReceivePushListener = onReceivePushListener;
    }

    /**
     * 디버그 시, TAG의 이름을 셋팅한다.
     *
     * @param tag 클래스 이름
     */
    public void setDebugTAG(String tag) {
        // CLog settings are static, so they apply to every caller in the process.
        CLog.setTagName(tag);
    }

    /**
     * 로그캣에 로그를 남길 수 있게 설정한다.
     *
     * @param debug 디버그 모드 On/Off
     */
    public void setDebugMode(boolean debug) {
        CLog.setDebugMode(debug);
    }

    //badge

    /**
     * 메시지 카운트를 버튼에 부착시킨다.
     *
     * @param context 단말의 컨텍스트이다.
     * @param btnId   메시지 카운트를 부착할 버튼 아이디
     */
    public void bindBadge(Context context, int btnId) {
        Badge.getInstance(context).addBadge(context, btnId);
    }

    /**
     * 메시지 카운트를 텍스트뷰에 부착시킨다.
     *
     * @param textView TextView
     */
    public void bindBadge(TextView textView) {
        Badge.getInstance(textView.getContext()).addBadge(textView);
    }

    //messageGrpBox

    /**
     * 수신함을 실행한다.
     *
     * @param context Context
     */
    public void showMsgBox(Context context) {
        showMsgBox(context, null);
    }

    /**
     * 수신함을 실행한다.
     *
     * @param context 단말의 컨텍스트이다.
     * @param extras  putExtras(bundle) 형식으로 넘겨 줄 값
     */
    public void showMsgBox(Context context, Bundle extras) {
        CLog.i("showMsgBox");
        // 이 메소드가 Activity 로 부터 호출될때, 동일한 액티비티가 존재하는 경우 해당 ad인스턴트를 사용한다.
        if (PhoneState.isAvailablePush()) {
            try {
                // The inbox class comes from the name saved by setInboxActivity. If that name does
                // not resolve, the exception is printed and no activity starts.
                Class<?> cls = Class.forName(mPrefs
                        .getString(PREF_INBOX_ACTIVITY));
                // The intent is built with mContext but started with the context argument.
                Intent intent = new Intent(mContext, cls);
                // NEW_TASK allows a start from a non-Activity context. CLEAR_TOP with SINGLE_TOP
                // reuses an inbox already on the stack instead of adding a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP); // activity의
                // reorder 방지.
                if (extras != null) {
                    intent.putExtras(extras);
                }
                context.startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 수신함을 종료한다.
     *
     * @param context Context
     */
    public void closeMsgBox(Context context) {
        context.sendBroadcast(new Intent(context, Badge.class)
                .setAction(RECEIVER_CLOSE_INBOX));
    }

    //PMSDB

    /**
     * MsgGrp 전체 목록을 조회한다.
     *
     * @return 컬럼
     */
    public Cursor selectMsgGrpList() {
        return mDB.selectMsgGrpList();
    }

    /**
     * MsgGrp 정보를 조회한다.
     *
     * @param msgGrpId MSG_GRP_ID 컬럼명
     * @return 컬럼
     */
    public MsgGrp selectMsgGrp(String msgGrpId) {
        return mDB.selectMsgGrp(msgGrpId);
    }

    /**
     * 새 메시지 카운트를 조회한다.
     *
     * @return 메시지 카운트
     */
    public int selectNewMsgCnt() {
        return mDB.selectNewMsgCnt();
    }

    /**
     * 메시지 목록을 조회한다.
     *
     * @param groupId   메시지 그룹 ID 컬럼
     * @param userMsgId 유저 메시지 ID 컬럼
     * @return 컬럼
     */
    public Cursor selectMsgList(int groupId, int userMsgId) {
        return mDB.selectMsgList(groupId, userMsgId);
    }

    /**
     * 메시지 목록을 조회한다.
     *
     * @param groupId 메시지 그룹 ID 컬럼
     * @return 컬럼
     */
    public Cursor selectMsgList(String groupId) {
        return mDB.selectMsgList(groupId);
    }

    /**
     * 해당 msgId에 해당되는 메시지를 가져온다.
     *
     * @param msgId 메시지 ID 컬럼
     * @return 메시지
     */
    public Msg selectMsgWhereMsgId(String msgId) {
        return mDB.selectMsgWhereMsgId(msgId);
    }

    /**
     * 해당 userMsgId에 해당되는 메시지를 가져온다.
     *
     * @param userMsgId 유저 메시지 ID 컬럼
     * @return 메시지
     */
    public Msg selectMsgWhereUserMsgId(String userMsgId) {
        return mDB.selectMsgWhereUserMsgId(userMsgId);
    }

    /**
     * SQL로 값을 가져온다.
     *
     * @param sql SQL
     * @return 컬럼 데이터
     */
    public Cursor selectQuery(String sql) {
        return mDB.selectQuery(sql);
    }

    /**
     * MsgGrp 정보를 갱신한다.
     *
     * @param msgGrpId      MSG_GRP_ID 컬럼
     * @param contentValues Map
     * @return 정보 수, 실패시 -1
     */
    public long updateMsgGrp(String msgGrpId, ContentValues contentValues) {
        return mDB.updateMsgGrp(msgGrpId, contentValues);
    }

    /**
     * READ_YN=Y, READ_DATE=CURRENT_TIMESTAMP로 메시지를 갱신을 한다.
     *
     * @param msgGrpCd       메시지 그룹 코드 컬럼
     * @param startUserMsgId 첫 유저 메시지 ID 컬럼
     * @param endUserMsgId   끝 유저 메시지 ID 컬럼
     * @return 성공시 1, 실패시 -1
     */
    public long updateReadMsg(String msgGrpCd, String startUserMsgId, String endUserMsgId) {
        return mDB.updateReadMsg(msgGrpCd, startUserMsgId, endUserMsgId);
    }

    /**
     * READ_YN=Y, READ_DATE=CURRENT_TIMESTAMP로 메시지를 갱신을 한다.
     *
     * @param userMsgId 유저 메시지 ID 컬럼
     * @return 성공시 1, 실패시 -1
     */
    public long updateReadMsgWhereUserMsgId(String userMsgId) {
        return mDB.updateReadMsgWhereUserMsgId(userMsgId);
    }

    /**
     * READ_YN=Y, READ_DATE=CURRENT_TIMESTAMP로 메시지를 갱신을 한다.
     *
     * @param msgId 메시지 ID 컬럼
     * @return 성공시 1, 실패시 -1
     */
    public long updateReadMsgWhereMsgId(String msgId) {
        return mDB.updateReadMsgWhereMsgId(msgId);
    }

    /**
     * USER_MSG_ID에 해당되는 메시지를 삭제한다.
     *
     * @param userMsgId 유저 메시지 ID 컬럼
     * @return Row 수, 실패시 -1
     */
    public long deleteUserMsgId(String userMsgId) {
        return mDB.deleteUserMsgId(userMsgId);
    }

    /**
     * MSG_ID에 해당되는 메시지를 삭제한다.
     *
     * @param msgId 메시지 ID 컬럼
     * @return Row 수, 실패시 -1
     */
    public long deleteMsgId(String msgId) {
        return mDB.deleteMsgId(msgId);
    }

    /**
     * MSG_GRP_ID에 해당되는 메시지를 삭제한다.
     *
     * @param msgGrpId 메시지 그룹 ID 컬럼
     * @return Row 수, 실패시 -1
     */
    public long deleteMsgGrp(String msgGrpId) {
        return mDB.deleteMsgGrp(msgGrpId);
    }

    /**
     * 만료한 메시지를 삭제한다.
     *
     * @return 건 수
     */
    public long deleteExpireMsg() {
        return mDB.deleteExpireMsg();
    }

    /**
     * 비어 있는 메시지 그룹을 지운다.
     */
    public void deleteEmptyMsgGrp() {
        mDB.deleteEmptyMsgGrp();
    }

    /**
     * 모두 삭제한다.
     */
    public void deleteAll() {
        mDB.deleteAll();
    }


    /**
     * notification 클릭시 처리될 receiver 클래스를 설정한다.
     *
     * @param str receiver 클래스 이름
     */
    public void setNotiReceiverClass(String str) {
        mPrefs.putString(PREF_NOTI_RECEIVER_CLASS, str);
    }

    /**
     * 푸시 수신시 처리될 receiver 클래스를 설정한다.
     *
     * @param str receiver 클래스 이름
     */
    public void setPushReceiverClass(String str) {
        mPrefs.putString(PREF_PUSH_RECEIVER_CLASS, str);
    }

    /**
     * 팝업 Activity 설정
     *
     * @param flag 팝업 Activity 사용 여부
     */
    public void setIsPopupActivity(Boolean flag) {
        PMSUtil.setPopupActivity(mContext, flag);
    }

    /**
     * 팝업 Activity 적용 flag
     *
     * @return 팝업 Activity 사용 여부
     */
    public boolean getIsPopupActivity() {
        return PMSUtil.getPopupActivity(mContext);
    }
}

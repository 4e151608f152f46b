/*
 * Configures the look and buttons of a push alert popup, and turns a "detail" tap into a
 * notification broadcast. One shared instance wraps a PMSPopupUtil. Every style setter forwards to
 * that util, and commit() asks it to save what has been set, so setters must run before commit()
 * for their values to be saved. The four-argument getInstance stores package name, title and a
 * flag in static fields before it builds or re-initialises the instance. When the flag is true, a
 * default style is applied and committed at once. The default buttons either finish the popup
 * activity, or first record the message as read, broadcast the launching intent's extras and
 * cancel the push notification.
 */
package com.drataro.sdk;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DateUtil;
import com.drataro.sdk.common.util.PMSPopupUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.push.PushReceiver;

import java.io.Serializable;

import org.json.JSONObject;

public class PMSPopup implements IPMSConsts, Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * Shared by both getInstance overloads; the static fields below are read by initSetting
     * whenever the instance is built or re-initialised.
     */
    private static PMSPopup instance;
    private static String mstrTitleName = "";
    private static String mstrPackName = "";
    /**
     * When true, initSetting applies setDefaultPopup and commits; the one-argument getInstance
     * never changes it.
     */
    private static Boolean mPopupState = false;

    /**
     * The static fields are assigned first because the constructor and initSetting read them. An
     * existing instance gets a fresh PMSPopupUtil, so settings made on the old util and not
     * committed are not carried over.
     */
    public static PMSPopup getInstance(Context context, String packName, Boolean popupState, String titleName){

        mPopupState = popupState;
        mstrPackName = packName;
        mstrTitleName = titleName;
        if (instance == null){
            instance = new PMSPopup(context);
        } else {
            instance.initSetting(context);
        }

        return instance;
    }

    /**
     * Leaves the static fields and any existing instance untouched. On a first call with no
     * earlier configuration, the title and package are empty and no default popup is applied.
     */
    public static PMSPopup getInstance(Context context){

        if (instance == null){
            instance = new PMSPopup(context);
        }

        return instance;
    }

    /**
     * Holds every setting made through this class; initSetting replaces it, so callers should not
     * keep their own reference across getInstance calls.
     */
    public PMSPopupUtil mPmsPopUtil = null;

    public PMSPopup(Context context) {

        initSetting(context);
    }
    /**
     * The context and package name are set on the new util before the defaults, because
     * setDefaultPopup ends in commit(), which saves through this util.
     */
    private void initSetting(Context context){

        mPmsPopUtil = new PMSPopupUtil();
        mPmsPopUtil.setContext(context);
        mPmsPopUtil.setPackageName(mstrPackName);

        if(mPopupState){
            // When mPopupState is true, this passes false, before the default style is applied.
            setXmlAndDefaultFlag(!mPopupState);
            setDefaultPopup();
        }
    }
    public void setPopUpBackColor(int red, int green, int blue, int alpha) {
        mPmsPopUtil.setPopUpBackColor(red, green, blue, alpha);
    }
    public void setPopupBackImgResource(String strResName){
        mPmsPopUtil.setPopupBackImgResource(strResName);
    }
    /*TOP Layout*/
    public void setTopLayoutFlag(Boolean topLayoutFlag) {
        mPmsPopUtil.setTopLayoutFlag(topLayoutFlag);
    }
    public void setTopBackColor(int red, int green, int blue, int alpha) {
        mPmsPopUtil.setTopBackColor(red, green, blue, alpha);
    }
    public void setTopBackImgResource(String strResName){
        mPmsPopUtil.setTopBackImgResource(strResName);
    }
    public void setTopTitleType(String titleType) {
        mPmsPopUtil.setTopTitleType(titleType);
    }
    public void setTopTitleImgResource(String strResName) {
        mPmsPopUtil.setTopTitleImgResource(strResName);
    }
    public void setTopTitleName(String titleName){
        mPmsPopUtil.setTopTitleName(titleName);
    }
    public void setTopTitleTextColor(int red, int green, int blue) {
        mPmsPopUtil.setTopTitleTextColor(red, green, blue);
    }
    public void setTopTitleTextSize(int titleSize) {
        mPmsPopUtil.setTopTitleTextSize(titleSize);
    }

    /*Content*/
    public void setContentBackColor(int red, int green, int blue, int alpha){
        mPmsPopUtil.setContentBackColor(red, green, blue, alpha);
    }
    public void setContentBackImgResource(String strResName){
        mPmsPopUtil.setContentBackImgResource(strResName);
    }
    public void setContentTextColor(int red, int green, int blue){
        mPmsPopUtil.setContentTextColor(red, green, blue);
    }
    public void setContentTextSize(int fontSize){
        mPmsPopUtil.setContentTextSize(fontSize);
    }

    /*Bottom*/
    public void setBottomBackImgResource(String strResName){
        mPmsPopUtil.setBottomBackImgResource(strResName);
    }
    public void setBottomBackColor(int red, int green, int blue, int alpha){
        mPmsPopUtil.setBottomBackColor(red, green, blue, alpha);
    }
    public void setBottomTextBtnCount(int btnCount){
        mPmsPopUtil.setBottomTextBtnCount(btnCount);
    }
    public void setBottomRichBtnCount(int btnCount){
        mPmsPopUtil.setBottomRichBtnCount(btnCount);
    }
    /**
     * The varargs array is passed through as is, so the resource names keep the button order.
     */
    public void setBottomBtnImageResource(String... btnResName){
        mPmsPopUtil.setBottomBtnImageResource(btnResName);
    }
    public void setBottomTextViewFlag(Boolean flag){
        mPmsPopUtil.setBottomTextViewFlag(flag);
    }
    public void setBottomBtnTextName(String... btnName){
        mPmsPopUtil.setBottomBtnTextName(btnName);
    }
    public void setBottomBtnTextColor(int red, int green, int blue){
        mPmsPopUtil.setBottomBtnTextColor(red, green, blue);
    }
    public void setBottomBtnTextSize(int btnTextSize){
        mPmsPopUtil.setBottomBtnTextSize(btnTextSize);
    }

    /**
     * The Object[] cast hands over the listener array itself, one element per button, in the same
     * order as the button names.
     */
    public void setTextBottomBtnClickListener(PMSPopupUtil.btnEventListener... btnEvent){
        mPmsPopUtil.setTextBottomBtnClickListener((Object[]) btnEvent);
    }
    public void setRichBottomBtnClickListener( PMSPopupUtil.btnEventListener... btnEvent){
        mPmsPopUtil.setRichBottomBtnClickListener((Object[]) btnEvent);
    }

    public void setLayoutXMLTextResId(String strResName){
        mPmsPopUtil.setLayoutXMLTextResId(strResName);
    }
    public void setLayoutXMLRichResId(String strResName){
        mPmsPopUtil.setLayoutXMLRichResId(strResName);
    }
    public void setXmlAndDefaultFlag(Boolean xmlAndDefaultFlag){
        mPmsPopUtil.setXmlAndDefaultFlag(xmlAndDefaultFlag);
    }


    /**
     * Both default listeners and startNotiReceiver call this on each use to reach the popup
     * activity.
     */
    public Activity getActivity() {
        return mPmsPopUtil.getActivity();
    }

    /**
     * Until this runs, values passed to the setters live only in the current PMSPopupUtil.
     */
    public void commit(){
        mPmsPopUtil.saveMapData();
    }


    /**
     * The two text buttons pair by position with the two names and the two listeners (close, then
     * detail). The single rich button gets only the close listener.
     */
    public void setDefaultPopup() {

        setPopUpBackColor(128, 128, 128, 200); //Popup Background color setting(red, green, blue, alpha)
        setTopLayoutFlag(true); //true-> Activate top Layout, false -> Unactivated TOP Layout
        setTopTitleType("text"); //display alert popup title as text
        setTopTitleTextColor(255, 255, 255); //alert popup title color setting(red, green, blue)
        setTopTitleName(mstrTitleName); //alert popup title setting
        setContentTextColor(255, 255, 255); //alert popup content color setting(red, green, blue)
        setBottomTextBtnCount(2); //number of text popup buttons
        setBottomRichBtnCount(1); //number of rich popup buttons
        setBottomTextViewFlag(false);
        setBottomBtnTextName("닫  기", "자세히 보기"); //alert popup button text name setting
        setTextBottomBtnClickListener(closeBtnEvent, detailBtnEvent); //alert popup button click event setting
        setRichBottomBtnClickListener(closeBtnEvent);

        commit(); //save the setting data
    }

    /**
     * Instance field initialisers run before the constructor body, so both listeners already exist
     * when the constructor reaches setDefaultPopup through initSetting.
     */
    private PMSPopupUtil.btnEventListener closeBtnEvent = new PMSPopupUtil.btnEventListener() {
        private static final long serialVersionUID = 1L;

        @Override
        public void response() {
            //alert popup close
            getActivity().finish();
        }
    };

    /**
     * startNotiReceiver runs before finish() because it reads the activity's launching intent and
     * uses the activity to send the broadcast.
     */
    private PMSPopupUtil.btnEventListener detailBtnEvent = new PMSPopupUtil.btnEventListener() {
        private static final long serialVersionUID = 1L;

        @Override
        public void response() {

            startNotiReceiver();
            getActivity().finish();
        }
    };

    /**
     * Stores a read record {msgId, workday} under "read_list", then chooses a target. If a
     * receiver class name is saved in preferences and loads, it builds an explicit intent to that
     * class; otherwise it builds an implicit intent for the saved action. Either way the launching
     * intent's extras are attached, the intent is broadcast and the push notification is
     * cancelled.
     */
    public void startNotiReceiver() {

        JSONObject readItem = new JSONObject();
        // A failed put is only printed, and readItem is still stored with whatever fields were
        // added.
        try {
            readItem.put("msgId", mPmsPopUtil.getMsgId());
            readItem.put("workday", DateUtil.getNowDate());

        } catch (Exception e) {
            e.printStackTrace();
        }
        CLog.d(String.format("msgId:%s", mPmsPopUtil.getMsgId()));
        Prefs prefs = new Prefs(getActivity().getApplicationContext());

        PMSUtil.arrayToPrefs(getActivity(), "read_list", readItem);

        String receiverClassName = prefs.getString("noti_receiver_class");
        String receiverAction = prefs.getString("noti_receiver");
        Intent innerIntent = null;

        // Only a null action is replaced by the built-in default; an empty string is kept.
        if (receiverAction == null) {
            receiverAction = "com.drataro.sdk.notification";
        }

        // If the class cannot be loaded, the error is logged and innerIntent stays null, so the
        // implicit-action path below is used instead.
        if (receiverClassName != null) {
            try {
                Class<?> receiverClass = Class.forName(receiverClassName);

                innerIntent = new Intent(getActivity().getApplicationContext(), receiverClass)
                    .putExtras(getActivity().getIntent().getExtras());
                innerIntent.setAction(receiverAction);
            } catch (ClassNotFoundException e) {
                CLog.e(e.getMessage());
            }
        }

        if (innerIntent == null) {
            CLog.d("innerIntent == null");
            innerIntent = new Intent(receiverAction)
                .putExtras(getActivity().getIntent().getExtras());
        }

        // Putting the same extras again overwrites matching keys with identical values, so both
        // paths end up carrying the launching intent's extras.
        innerIntent.putExtras(getActivity().getIntent().getExtras());

        // Noti Send Broadcast
        getActivity().sendBroadcast(innerIntent);
        // Runs after the broadcast, clearing the notification that led to this popup.
        hideNotification(getActivity());
    }

    private void hideNotification(Context ctx) {
        // Cancels by id alone, which matches a notification posted with
        // PushReceiver.NOTIFICATION_ID and no tag.
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(PushReceiver.NOTIFICATION_ID);
    }
}

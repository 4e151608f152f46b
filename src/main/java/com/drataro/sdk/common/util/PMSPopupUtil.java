package com.drataro.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.drataro.sdk.IPMSConsts;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Look and buttons of the push popup. PMSPopup fills one instance and commits it (saveMapData); the popup activity
 * reads the committed data into its own instance. The popup activity and message id are shared by all instances.
 */
public class PMSPopupUtil implements IPMSConsts {

    /**
     * Implementations must be serializable, and so must any fields they hold.
     */
    public interface btnEventListener extends Serializable {
        void response();
    }

    /**
     * Static, so the last saveMapData from any instance wins.
     */
    private static Map<String, Object> sSavedData = new HashMap<>();
    private static Activity sActivity;
    private static String sMsgId;

    /**
     * Public; values put here directly are committed by saveMapData just as the setters' values
     * are.
     */
    public Map<String, Object> mResData = new HashMap<>();
    private Context mContext;
    private String mPackageName;

    public void setContext(Context context) {
        mContext = context;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setActivity(Activity activity) {
        sActivity = activity;
    }

    public Activity getActivity() {
        return sActivity;
    }

    public void setMsgId(String msgId) {
        sMsgId = msgId;
    }

    public String getMsgId() {
        return sMsgId;
    }

    public void saveMapData() {
        // The copy keeps later setter calls from changing committed data. It is shallow, so arrays
        // and listeners stay shared.
        sSavedData = new HashMap<>(mResData);
    }

    public Map<String, Object> getSaveMapData() {
        // A fresh copy on each call, so callers can edit it without touching the committed data.
        return new HashMap<>(sSavedData);
    }

    private int resId(String name, String type) {
        // setContext must be called before any resource setter. An empty or null package name
        // falls back to the context's own package. getIdentifier returns 0 for a missing name.
        String pkg = StringUtil.isEmpty(mPackageName) ? mContext.getPackageName() : mPackageName;
        return mContext.getResources().getIdentifier(name, type, pkg);
    }

    private static String color(int red, int green, int blue, int alpha) {
        // Alpha comes first, giving Android's #AARRGGBB form: color(255, 128, 0, 255) is
        // "#ffff8000". Each part must be 0–255; 256 prints as "100" and breaks the 8-digit form.
        return String.format("#%02x%02x%02x%02x", alpha, red, green, blue);
    }

    private String str(String key, String def) {
        Object value = mResData.get(key);
        // A non-String under the key throws ClassCastException.
        return value == null ? def : (String) value;
    }

    private int num(String key, int def) {
        Object value = mResData.get(key);
        // A non-Integer under the key throws ClassCastException.
        return value == null ? def : (Integer) value;
    }

    private boolean flag(String key) {
        // Missing, false, null and non-Boolean values all read as false.
        return Boolean.TRUE.equals(mResData.get(key));
    }

    // popup
    public void setPopUpBackColor(int red, int green, int blue, int alpha) {
        mResData.put(POPUP_BACKGROUND_COLOR, color(red, green, blue, alpha));
    }

    public String getPopUpBackColor() {
        // The default is fully transparent.
        return str(POPUP_BACKGROUND_COLOR, "#00000000");
    }

    public void setPopupBackImgResource(String resName) {
        mResData.put(POPUP_BACKGROUND_RES_ID, resId(resName, "drawable"));
    }

    public int getPopupBackImgResource() {
        return num(POPUP_BACKGROUND_RES_ID, 0);
    }

    // top
    public void setTopLayoutFlag(Boolean flag) {
        mResData.put(TOP_LAYOUT_FLAG, flag);
    }

    public boolean getTopLayoutFlag() {
        return flag(TOP_LAYOUT_FLAG);
    }

    public void setTopBackColor(int red, int green, int blue, int alpha) {
        mResData.put(TOP_BACKGROUND_COLOR, color(red, green, blue, alpha));
    }

    public String getTopBackColor() {
        return str(TOP_BACKGROUND_COLOR, "#00000000");
    }

    public void setTopBackImgResource(String resName) {
        mResData.put(TOP_BACKGROUND_RES_ID, resId(resName, "drawable"));
    }

    public int getTopBackImgResource() {
        return num(TOP_BACKGROUND_RES_ID, 0);
    }

    public void setTopTitleType(String type) {
        mResData.put(TOP_TITLE_TYPE, type);
    }

    public String getTopTitleType() {
        return str(TOP_TITLE_TYPE, TOP_TITLE_TEXT);
    }

    public void setTopTitleImgResource(String resName) {
        mResData.put(TOP_TITLE_RES_ID, resId(resName, "drawable"));
    }

    public int getTopTitleImgResource() {
        return num(TOP_TITLE_RES_ID, 0);
    }

    public void setTopTitleName(String name) {
        mResData.put(TOP_TITLE_TEXT_DATA, name);
    }

    public String getTopTitleName() {
        return str(TOP_TITLE_TEXT_DATA, "");
    }

    public void setTopTitleTextColor(int red, int green, int blue) {
        // Alpha is fixed at 255 (opaque).
        mResData.put(TOP_TITLE_TEXT_COLOR, color(red, green, blue, 255));
    }

    public String getTopTitleTextColor() {
        return str(TOP_TITLE_TEXT_COLOR, "#ff000000");
    }

    public void setTopTitleTextSize(int size) {
        mResData.put(TOP_TITLE_SIZE, size);
    }

    public int getTopTitleTextSize() {
        return num(TOP_TITLE_SIZE, TITLE_TEXT_DEFAULT_SIZE);
    }

    // content
    public void setContentBackColor(int red, int green, int blue, int alpha) {
        mResData.put(CONTENT_BACKGROUND_COLOR, color(red, green, blue, alpha));
    }

    public String getContentBackColor() {
        return str(CONTENT_BACKGROUND_COLOR, "#00000000");
    }

    public void setContentBackImgResource(String resName) {
        mResData.put(CONTENT_BACKGROUND_RES_ID, resId(resName, "drawable"));
    }

    public int getContentBackImgResource() {
        return num(CONTENT_BACKGROUND_RES_ID, 0);
    }

    public void setContentTextColor(int red, int green, int blue) {
        mResData.put(CONTENT_TEXT_COLOR, color(red, green, blue, 255));
    }

    public String getContentTextColor() {
        return str(CONTENT_TEXT_COLOR, "#ff000000");
    }

    public void setContentTextSize(int size) {
        mResData.put(CONTENT_TEXT_SIZE, size);
    }

    public int getContentTextSize() {
        return num(CONTENT_TEXT_SIZE, TEXT_DEFAULT_SIZE);
    }

    // bottom
    public void setBottomBackImgResource(String resName) {
        mResData.put(BOTTOM_BACKGROUND_RES_ID, resId(resName, "drawable"));
    }

    public int getBottomBackImgResource() {
        return num(BOTTOM_BACKGROUND_RES_ID, 0);
    }

    public void setBottomBackColor(int red, int green, int blue, int alpha) {
        mResData.put(BOTTOM_BACKGROUND_COLOR, color(red, green, blue, alpha));
    }

    public String getBottomBackColor() {
        return str(BOTTOM_BACKGROUND_COLOR, "#00000000");
    }

    public void setBottomTextBtnCount(int count) {
        mResData.put(BOTTOM_TEXT_BTN_COUNT, count);
    }

    public int getBottomTextBtnCount() {
        return num(BOTTOM_TEXT_BTN_COUNT, 0);
    }

    public void setBottomRichBtnCount(int count) {
        mResData.put(BOTTOM_RICH_BTN_COUNT, count);
    }

    public int getBottomRichBtnCount() {
        return num(BOTTOM_RICH_BTN_COUNT, 0);
    }

    public void setBottomBtnImageResource(String... resNames) {
        int[] ids = new int[resNames.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = resId(resNames[i], "drawable");
        }
        mResData.put(BOTTOM_BTN_RES_ID, ids);
    }

    public int[] getBottomBtnImageResource() {
        Object ids = mResData.get(BOTTOM_BTN_RES_ID);
        // The stored array itself is returned, not a copy. An empty array means unset.
        return ids == null ? new int[0] : (int[]) ids;
    }

    public void setBottomTextViewFlag(Boolean flag) {
        mResData.put(BOTTOM_BTN_TEXT_STATE, flag);
    }

    public boolean getBottomTextViewFlag() {
        return flag(BOTTOM_BTN_TEXT_STATE);
    }

    public void setBottomBtnTextName(String... names) {
        mResData.put(BOTTOM_BTN_TEXT_NAME, names);
    }

    public String[] getBottomBtnTextName() {
        Object names = mResData.get(BOTTOM_BTN_TEXT_NAME);
        // The stored array itself is returned, not a copy. An empty array means unset.
        return names == null ? new String[0] : (String[]) names;
    }

    public void setBottomBtnTextColor(int red, int green, int blue) {
        mResData.put(BOTTOM_BTN_TEXT_COLOR, color(red, green, blue, 255));
    }

    public String getBottomBtnTextColor() {
        return str(BOTTOM_BTN_TEXT_COLOR, "#ff000000");
    }

    public void setBottomBtnTextSize(int size) {
        mResData.put(BOTTOM_BTN_TEXT_SIZE, size);
    }

    public int getBottomBtnTextSize() {
        return num(BOTTOM_BTN_TEXT_SIZE, TEXT_DEFAULT_SIZE);
    }

    public void setTextBottomBtnClickListener(Object... listeners) {
        mResData.put(BOTTOM_BTN_TEXT_CLICKLISTENER, listeners);
    }

    public btnEventListener getTextBottomBtnClickListener(int index) {
        // Unset listeners throw NullPointerException, an index past the end throws
        // ArrayIndexOutOfBoundsException, and an element that is not a btnEventListener throws
        // ClassCastException.
        return (btnEventListener) ((Object[]) mResData.get(BOTTOM_BTN_TEXT_CLICKLISTENER))[index];
    }

    public void setRichBottomBtnClickListener(Object... listeners) {
        mResData.put(BOTTOM_BTN_RICH_CLICKLISTENER, listeners);
    }

    public btnEventListener getRichBottomBtnClickListener(int index) {
        // Same rules as for the text-button listeners.
        return (btnEventListener) ((Object[]) mResData.get(BOTTOM_BTN_RICH_CLICKLISTENER))[index];
    }

    // app layouts
    public void setLayoutXMLTextResId(String resName) {
        mResData.put(XML_LAYOUT_TEXT_RES_ID, resId(resName, "layout"));
    }

    public int getLayoutXMLTextResId() {
        return num(XML_LAYOUT_TEXT_RES_ID, 0);
    }

    public void setLayoutXMLRichResId(String resName) {
        mResData.put(XML_LAYOUT_RICH_RES_ID, resId(resName, "layout"));
    }

    public int getLayoutXMLRichResId() {
        return num(XML_LAYOUT_RICH_RES_ID, 0);
    }

    public void setXmlAndDefaultFlag(Boolean flag) {
        mResData.put(XML_AND_DEFAULT_FLAG, flag);
    }

    public boolean getXmlAndDefaultFlag() {
        return flag(XML_AND_DEFAULT_FLAG);
    }

    /** the view of the app layout with the id name; type is TEXTVIEW, LINEARLAYOUT, WEBVIEW or PROGRESSBAR */
    public View getSearchView(View root, int type, String idName) {
        // The id name is looked up as an "id" resource of the package chosen by resId.
        return root.findViewById(resId(idName, "id"));
    }
}

/*
 * Shows an incoming push as a popup that closes itself about eleven seconds after it appears,
 * unless the user keeps touching the web content. Each intent's extras become a PushMsg. Its
 * msgType picks a WebView popup for H and L and a text popup for anything else. Either popup is
 * built from the host app's XML layouts or assembled in code from the style map PMSPopupUtil
 * loads, as a header, a body and a row of buttons. Button clicks go to PMSPopupUtil listeners by
 * position, and link taps in web content are recorded in the read_list preference array and opened
 * outside the app.
 */
package com.drataro.sdk.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.bean.PushMsg;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DateUtil;
import com.drataro.sdk.common.util.PMSPopupUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.PhoneState;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PushPopupActivity extends Activity implements IPMSConsts{

	/**
	 * Used only on the XML path, to inflate the rich or text layout resource.
	 */
	private LayoutInflater inflater = null;

	private Context mContext = null;
	private String[] mStrBtnName = null;
	private RelativeLayout mRmainLayout = null;
	/**
	 * Scratch layout params that each builder reassigns before applying them; the WebView and its
	 * ProgressBar share one instance.
	 */
	private LinearLayout.LayoutParams mlilp = null;
	/**
	 * Assigned only when a rich popup is built; with text popups alone it stays null, which
	 * onDestroy checks and onResume's catch absorbs.
	 */
	private WebView mWv = null;
	private PushMsg pushMsg = null;
	/**
	 * Ticks once a second to count mShowingTime down; each new intent gets a fresh Timer because a
	 * cancelled Timer takes no new tasks.
	 */
	private Timer mPopupTimer = null;


	//이미지 버튼일경우
	private int[] mnResId = null;

	//bottom 갯수
	private int mnBottomTextBtnCount = 0;
	/**
	 * Filled by dataSetting only on the code-built path, which is the only path that reads them.
	 */
	private int mnBottomRichBtnCount = 0;

	//최대 사이즈 
	private int mnMaxWidth = 0;
	/**
	 * Full showing time in milliseconds; touching the WebView puts mShowingTime back to this
	 * value.
	 */
	private int pushPopupShowingTime = 10 * 1000;
	/**
	 * Remaining time, reduced by 1000 per tick; the popup closes on the first tick after it falls
	 * below zero.
	 */
	private int mShowingTime = 0;

	private PMSPopupUtil pmsPopupUtil = null;



	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//잠금 화면 위에 표시한다
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		mContext = this;

		pmsPopupUtil = new PMSPopupUtil();
		pmsPopupUtil.setContext(mContext);
		// Loads the saved style map once; its keys decide later whether colors or background
		// resources are applied.
		pmsPopupUtil.mResData = pmsPopupUtil.getSaveMapData();

		popupActivity = this;
		// The static popupActivity is set first, so PMSPopupUtil receives this instance.
		pmsPopupUtil.setActivity(popupActivity);

		int[] screenSize = PhoneState.getDeviceSize(this);

		// Takes the shorter screen side so the popup fits in either orientation; e.g. 1080x1920
		// gives round(1080 * 0.8) = 864 px.
		double width = (screenSize[0] < screenSize[1] ? screenSize[0] : screenSize[1]);
		mnMaxWidth = (int)Math.round(width * 0.8);

		//전체 레이아웃
		mRmainLayout = new RelativeLayout(this);
		mRmainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.FILL_PARENT));
		mRmainLayout.setGravity(Gravity.CENTER);
		mRmainLayout.setPadding(50, 50, 50, 50);

		// The timer must exist before settingPopupUI schedules the countdown on it.
		mPopupTimer = new Timer();
		settingPopupUI(getIntent());

		setContentView(mRmainLayout);
	}

	protected void onResume(){

		try {

			// WebView.onResume is found by reflection; when mWv is null, as for a text popup,
			// invoke throws and the empty catch also skips resumeTimers.
			Method method = WebView.class.getMethod("onResume");

			method.invoke(mWv);

			mWv.resumeTimers();

		} catch (Exception e) {

		}

		super.onResume();

		// Passing 0 for both resources turns off the enter and exit animation.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mWv != null){
			// Loading empty data replaces the page the WebView was showing.
			mWv.loadData("","Text/html","UTF8");
		}
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 새 푸시는 보이던 팝업과 그 타이머를 대신한다
		mRmainLayout.removeAllViews();
		mPopupTimer.cancel();
		// The old timer was cancelled, so settingPopupUI needs this new instance to schedule on.
		mPopupTimer = new Timer();
		settingPopupUI(intent);
	}

	/**
	 * Static reference to the most recently created popup; onCreate hands it to PMSPopupUtil.
	 */
	private static Activity popupActivity;

	/**
	 * Copies button counts, image resource IDs and labels from PMSPopupUtil; bottomLayoutSetting
	 * indexes mStrBtnName and mnResId by button position, so each array needs at least as many
	 * entries as its count.
	 */
	private void dataSetting(){
		mnBottomTextBtnCount = pmsPopupUtil.getBottomTextBtnCount();
		mnBottomRichBtnCount = pmsPopupUtil.getBottomRichBtnCount();
		mnResId = pmsPopupUtil.getBottomBtnImageResource();
		mStrBtnName = pmsPopupUtil.getBottomBtnTextName();
	}

	public void settingPopupUI(Intent receiveIntent){

		// The extras supply msgId, msgType, message and notiMsg for everything built below.
		pushMsg = new PushMsg(receiveIntent.getExtras());
		CLog.i(pushMsg + "");

		// The message ID goes to PMSPopupUtil before any view or listener is built.
		pmsPopupUtil.setMsgId(pushMsg.msgId);

		// True uses the host app's XML layouts, whose views are found by name; false assembles the
		// popup in code from the style map.
		if(pmsPopupUtil.getXmlAndDefaultFlag()){
			View popupView = null;
			// H and L show pushMsg.message in a WebView; any other type, null included, shows
			// notiMsg as text.
			if("H".equals(pushMsg.msgType) || "L".equals(pushMsg.msgType)){
				//rich, 
				popupView = inflater.inflate(pmsPopupUtil.getLayoutXMLRichResId(), null);
				getXMLRichPopup(popupView, pushMsg.message);
			}else{ //text, image 
				popupView = inflater.inflate(pmsPopupUtil.getLayoutXMLTextResId(),null);
				getXMLTextPopup(popupView, pushMsg.notiMsg);

			}
			mRmainLayout.addView(popupView);	
		}else{
			//기본 레이아웃
			//BottomButton 및 리소스 세팅
			dataSetting();

			LinearLayout childLayout = new LinearLayout(mContext);
			// The card is mnMaxWidth wide and wraps its height.
			mlilp = new LinearLayout.LayoutParams(mnMaxWidth, LayoutParams.WRAP_CONTENT);
			mlilp.gravity = Gravity.CENTER;
			childLayout.setLayoutParams(mlilp);

			childLayout.setOrientation(LinearLayout.VERTICAL);

			//팝업 배경 설정
			if (pmsPopupUtil.mResData.containsKey("popup_background_color"))
				childLayout.setBackgroundColor(Color.parseColor(pmsPopupUtil.getPopUpBackColor()));
			else if (pmsPopupUtil.mResData.containsKey("popup_background_res_id"))
				childLayout.setBackgroundResource(pmsPopupUtil.getPopupBackImgResource());

			if("H".equals(pushMsg.msgType) || "L".equals(pushMsg.msgType)){
				View richView = getRichPopup(pushMsg.message);
				childLayout.addView(richView);
			}else{
				//텍스트와 이미지
				View textView = getTextPopup(pushMsg.notiMsg);
				childLayout.addView(textView);
			}
			mRmainLayout.addView(childLayout);
		}
		
		//일정 시간 후 팝업을 닫기 위한 타이머
		mShowingTime = pushPopupShowingTime;
		// Ticks start at once: 10000 becomes 9000 on the first tick, 0 on the tenth and -1000 on
		// the eleventh, so the twelfth tick, about 11 seconds in, cancels the timer and finishes
		// the activity; the ticks run on the Timer's own thread.
		mPopupTimer.schedule(new TimerTask() {
			public void run() {
				if (mShowingTime > -1){
					mShowingTime -= 1000;
				}else {
					// 타이머를 멈춘다
					mPopupTimer.cancel();
					finish();
				}
			}

		}, 0, 1000);
	}

	/***
	 * 지정한 데이터에 따라 상단 레이아웃 자동 생성
	 */
	private View getTopLayoutSetting(){
		// Builds the optional header: a centered title TextView for type text, an ImageView for
		// type image, and an empty padded bar for any other type.
		LinearLayout topLinearLayout = new LinearLayout(mContext);
		mlilp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mlilp.gravity = Gravity.CENTER;
		topLinearLayout.setOrientation(LinearLayout.VERTICAL);
		topLinearLayout.setLayoutParams(mlilp);
		topLinearLayout.setPadding(15, 15, 15, 15);
		if (pmsPopupUtil.mResData.containsKey("top_background_color"))
			topLinearLayout.setBackgroundColor(Color.parseColor(pmsPopupUtil.getTopBackColor()));
		else if (pmsPopupUtil.mResData.containsKey("top_background_res_id"))
			topLinearLayout.setBackgroundResource(pmsPopupUtil.getTopBackImgResource());

		//타이틀 및 리소스 설정
		mlilp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mlilp.gravity = Gravity.CENTER;
		//타이틀 - text
		if ("text".equals(pmsPopupUtil.getTopTitleType())) {
			//TextView, text 일 경우
			TextView fontText = new TextView(mContext);
			fontText.setLayoutParams(mlilp);
			fontText.setGravity(Gravity.CENTER);
			fontText.setTextColor(Color.parseColor(pmsPopupUtil.getTopTitleTextColor()));
			fontText.setTextSize(pmsPopupUtil.getTopTitleTextSize());
			fontText.setText(pmsPopupUtil.getTopTitleName());
			topLinearLayout.addView(fontText);		
		} else if ("image".equals(pmsPopupUtil.getTopTitleType())) {
			//이미지 일 경우 image
			ImageView titleImgView = new ImageView(mContext);
			titleImgView.setLayoutParams(mlilp);
			titleImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			titleImgView.setImageResource(pmsPopupUtil.getTopTitleImgResource());
			topLinearLayout.addView(titleImgView);
		}	
		return topLinearLayout;
	}



	/********************************************************************************
	 * Text Layout
	 *******************************************************/
	/***
	 * 텍스트 방식 팝업 
	 */
	private View getTextPopup(String msg){
		CLog.i("getTextPopup");
		//컨텐츠 정보
		//상단, 내용, 하단 버튼을 받기위함
		LinearLayout textLinearLayout = new LinearLayout(mContext);
		mlilp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		mlilp.weight = 1.0f;
		textLinearLayout.setOrientation(LinearLayout.VERTICAL);
		textLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		if (pmsPopupUtil.mResData.containsKey("content_background_color"))
			textLinearLayout.setBackgroundColor(Color.parseColor(pmsPopupUtil.getContentBackColor()));
		else if (pmsPopupUtil.mResData.containsKey("content_background_res_id"))
			textLinearLayout.setBackgroundResource(pmsPopupUtil.getContentBackImgResource());

		// 컨텐츠는 무조건 텍스트 방식으로만 지정됨.
		//메시지에 따른 컨텐츠 set
		mlilp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mlilp.setMargins(15, 15, 15, 15);
		TextView textView = new TextView(mContext);
		textView.setLayoutParams(mlilp);
		textView.setTextColor(Color.parseColor(pmsPopupUtil.getContentTextColor()));
		textView.setTextSize(pmsPopupUtil.getContentTextSize());
		textView.setText(msg);

		// Children stack top to bottom: the header only when the flag is set, then the message
		// text, then the button row.
		if(pmsPopupUtil.getTopLayoutFlag())
			textLinearLayout.addView(getTopLayoutSetting());
		textLinearLayout.addView(textView);
		textLinearLayout.addView(bottomLayoutSetting());

		return textLinearLayout;
	}

	/***
	 * 텍스트로 만들어지는 팝업
	 * 일반적인 팝업으로 사용시
	 * @param view
	 * @param strMsg
	 */
	private void getXMLTextPopup(View view, String strMsg){
		// The text layout must contain views named ContentTextView and BottomLinearLayout, which
		// getSearchView finds by type and name.
		CLog.i("getXMLTextPopup");
		//커스터마이징 하려면 Type별로 모든 리소스를 연동해주어야함
		//텍스트 뷰 연동
		TextView textView = (TextView)pmsPopupUtil.getSearchView(view, TEXTVIEW, "ContentTextView");
		textView.setText(strMsg);
		LinearLayout bottomLinearLayout = (LinearLayout)pmsPopupUtil.getSearchView(view, LINEARLAYOUT, "BottomLinearLayout");
		// Every direct child of the bottom layout is cast to LinearLayout and acts as a button
		// whose position is its listener index; e.g. the second child calls
		// getTextBottomBtnClickListener(1).
		LinearLayout[] bottomArray = new LinearLayout[bottomLinearLayout.getChildCount()];
		for(int count = 0; count < bottomArray.length; count ++){
			// A final copy lets each anonymous listener keep its own index instead of the loop
			// variable.
			final int index = count;
			bottomArray[count] = (LinearLayout)bottomLinearLayout.getChildAt(count);
			bottomArray[count].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pmsPopupUtil.getTextBottomBtnClickListener(index).response(); //Customer Interface
				}
			});
		}
	}

	/********************************************************************************
	 * Web Layout
	 *******************************************************/
	/***
	 * Rich 방식 팝업
	 */
	private View getRichPopup(String msg){
		CLog.i("getRichPopup");
		mlilp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		mlilp.weight = 1.0f;

		// Stacks the optional header, the WebView, its load ProgressBar and the button row, using
		// the same content background keys as the text popup.
		LinearLayout topLinearLayout = new LinearLayout(mContext);
		topLinearLayout.setOrientation(LinearLayout.VERTICAL);
		topLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		if (pmsPopupUtil.mResData.containsKey("content_background_color"))
			topLinearLayout.setBackgroundColor(Color.parseColor(pmsPopupUtil.getContentBackColor()));
		else if (pmsPopupUtil.mResData.containsKey("content_background_res_id"))
			topLinearLayout.setBackgroundResource(pmsPopupUtil.getContentBackImgResource());

		mlilp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mlilp.weight = 1.0f;
		//<웹 세팅 >
		//메시지에 따른 컨텐츠 set
		//웹뷰 생성
		mWv = new WebView(mContext);
		mWv.setLayoutParams(mlilp);
		//웹뷰 ProgressBar 생성
		ProgressBar pg = new ProgressBar(mContext,null, android.R.attr.progressBarStyleHorizontal);
		// Shows half progress until onProgressChanged reports real values.
		pg.setProgress(50);
		pg.setLayoutParams(mlilp);

		// mWv must be assigned first, because webViewSetting configures that field, not a
		// parameter.
		webViewSetting(pg, msg);

		if(pmsPopupUtil.getTopLayoutFlag())
			topLinearLayout.addView(getTopLayoutSetting());
		topLinearLayout.addView(mWv);
		topLinearLayout.addView(pg);
		topLinearLayout.addView(bottomLayoutSetting());

		return topLinearLayout;
	}

	/***
	 * XML Web
	 * @param view
	 * @param strMsg
	 */
	private void getXMLRichPopup(View view, String strMsg){
		// The rich layout needs views named ContentProgressBar, ContentWebView and
		// BottomLinearLayout; mWv is assigned before webViewSetting runs, and the bottom children
		// get rich listeners by position as in the text case.
		CLog.i("getXMLRichPopup");
		//웹뷰 progressBar 생성
		ProgressBar pg = (ProgressBar)pmsPopupUtil.getSearchView(view, PROGRESSBAR, "ContentProgressBar");

		//웹세팅
		mWv = (WebView)pmsPopupUtil.getSearchView(view, WEBVIEW, "ContentWebView");
		webViewSetting(pg, strMsg);

		//버튼 Layout connection
		LinearLayout bottomLinearLayout = (LinearLayout)pmsPopupUtil.getSearchView(view, LINEARLAYOUT, "BottomLinearLayout");
		LinearLayout[] bottomArray = new LinearLayout[bottomLinearLayout.getChildCount()];
		for(int count = 0; count < bottomArray.length; count ++){
			final int index = count;
			bottomArray[count] = (LinearLayout)bottomLinearLayout.getChildAt(count);
			bottomArray[count].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pmsPopupUtil.getRichBottomBtnClickListener(index).response(); //Customer Interface
				}
			});
		}
	}

	/***
	 * WebView Configuration
	 * @param progressBar
	 * @param content
	 */
	@SuppressLint("SetJavaScriptEnabled") private void webViewSetting(final ProgressBar progressBar, String content){
		// Clears cache, history, form data and the shown page so the new message starts in an
		// empty WebView.
		mWv.clearCache(true); //캐쉬를 비움
		mWv.clearHistory(); // 방문기록취소
		mWv.clearFormData();
		mWv.clearView();

		mWv.setInitialScale(1); //스크린에 알맞게 조정
		mWv.setBackgroundColor(Color.TRANSPARENT); //배경투명
		mWv.setHorizontalScrollBarEnabled(false); //horizontal scrollbar를 가리게
		mWv.setVerticalScrollBarEnabled(false);	// vertical scrollbar를 가리게

		WebSettings set = mWv.getSettings();
		set.setJavaScriptEnabled(true); //자바스크립트 사용 설정
		set.setJavaScriptCanOpenWindowsAutomatically(false); //자바스크립트 window.open 자동 열기 사용 안함
		set.setSupportMultipleWindows(true); //멀티윈도우

		set.setUseWideViewPort(true); //wide viewport 설정 (Layout 크기에 맞게조정)
		set.setLoadWithOverviewMode(true); //컨텐츠가 웹뷰보다 클 경우에 스크린 크기에 맞게 조정

		set.setPluginState(WebSettings.PluginState.ON); //플러그인 사용 
		set.setRenderPriority(WebSettings.RenderPriority.HIGH);
		set.setCacheMode(WebSettings.LOAD_NO_CACHE); //캐쉬를 사용하지 않음

		set.setGeolocationEnabled(false);
		set.setDomStorageEnabled(true);
		set.setUseWideViewPort(true); //강제로 뷰포트 지정

		mWv.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Called on each load step; at 100 the bar is removed from the layout, not just
				// hidden.
				progressBar.setProgress(newProgress);
				if(newProgress >= 100){
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		//WebView JavaScript Interface 등록 (메시지의 HTML에만, 원격 페이지에는 없음)
		PMSWebViewBridge bridge = new PMSWebViewBridge(mContext);

		// msgType이 L인 경우, content는 http 프리픽스를 가진 URL문자열일 수 있음
		if("L".equals(pushMsg.msgType) && content.startsWith("http")){
			// content가 URL인 경우
			mWv.loadUrl(content);
		}else{
			// content가 HTML인 경우 (base64로 넘겨 #, % 가 그대로 보인다)
			mWv.addJavascriptInterface(bridge, "pms");
			// The HTML is sent as UTF-8 bytes in base64 without padding, and base64 is named as
			// the encoding so the WebView decodes it itself.
			mWv.loadData(Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
		}

		mWv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch, scrolling included, puts the countdown back to the full ten seconds.
				if(mShowingTime < pushPopupShowingTime)
					mShowingTime = pushPopupShowingTime;
				// 스크롤이 아닌 터치 후의 링크 이동은 읽음 처리 후 외부로 연다
				if(event.getAction() != MotionEvent.ACTION_MOVE) {
					// Each non-move event installs a new client that takes over every later link
					// load in this WebView, so a tap's down and up events both replace it.
					WebView posttedView = (WebView)v;
					posttedView.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							JSONObject readObj = new JSONObject();
							try {
								readObj.put("msgId", pushMsg.msgId); // 고유번호 
								readObj.put("workday", DateUtil.getNowDate()); // 발송일자
							} catch (Exception e) {
								e.printStackTrace();
							}
							CLog.d(String.format("msgId:%s", pushMsg.msgId)); 
							// A failed put only prints its trace, so an entry missing fields can
							// still be stored here.
							PMSUtil.arrayToPrefs(mContext, "read_list", readObj);
							CLog.i("webViewClient:url=" + url);
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
							// Returning true after startActivity keeps the popup on its page while
							// the link opens in a new task.
							startActivity(i);
							return true;
						}
					});
				}
				// Returning false lets the WebView still scroll and follow links after this
				// listener runs.
				return false;
			}
		});
		// This client is set during setup, so links followed before any touch load inside the
		// WebView; the default result keeps that behavior until the first non-move touch replaces
		// this client.
		mWv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CLog.i("webViewClient:url=" + url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}

	/********************************************************************************
	 * Bottom Layout
	 *******************************************************/
	/*** 
	 * bottom 버튼 셋팅
	 */
	private View bottomLayoutSetting(){
		// Builds the horizontal button row; rich types use the rich count and all others the text
		// count, and a count of zero leaves an empty, styled row.
		LinearLayout bottomCenterLinearLayout = new LinearLayout(mContext);
		mlilp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		mlilp.gravity = Gravity.CENTER;
		bottomCenterLinearLayout.setLayoutParams(mlilp);
		bottomCenterLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		bottomCenterLinearLayout.setGravity(Gravity.CENTER);
		if (pmsPopupUtil.mResData.containsKey("bottom_Background_color"))
			bottomCenterLinearLayout.setBackgroundColor(Color.parseColor(pmsPopupUtil.getBottomBackColor()));
		else if (pmsPopupUtil.mResData.containsKey("bottom_Background_res_id"))
			bottomCenterLinearLayout.setBackgroundResource(pmsPopupUtil.getBottomBackImgResource());

		int btnCount = 0;	// 버튼 갯수
		if ("H".equals(pushMsg.msgType) || "L".equals(pushMsg.msgType)){
			btnCount = mnBottomRichBtnCount;
		}else{
			btnCount = mnBottomTextBtnCount;
		}
		LinearLayout[] centerButtonArray = new LinearLayout[btnCount];
		if(btnCount != 0){
			for(int count = 0; count < btnCount; count ++){
				// Each button is labeled mStrBtnName[count] and gets its position as its listener
				// index.
				centerButtonArray[count] = (LinearLayout)bottomLinearLayoutSetting(mStrBtnName[count], count, btnCount);
				bottomCenterLinearLayout.addView(centerButtonArray[count]);
			}
		}
		return bottomCenterLinearLayout;
	}

	/***
	 * bottom 버튼 세부 설정
	 * @param text
	 * @param index
	 * @param btnCount
	 */
	private View bottomLinearLayoutSetting(String text,final int index, int btnCount){
		LinearLayout btnLayout = new LinearLayout(mContext);
		// Exactly two buttons split the row equally by weight; any other count gives each button
		// half of mnMaxWidth, e.g. 864 / 2 = 432 px, plus 15 px margins on each side.
		if(btnCount == 2){
			mlilp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			mlilp.weight = 50f;
		}else{
			mlilp = new LinearLayout.LayoutParams((mnMaxWidth / 2), LayoutParams.WRAP_CONTENT);
		}
		mlilp.setMargins(15, 15, 15, 15);
		btnLayout.setLayoutParams(mlilp);

		View btnView = null;

		// With bottom_btn_res_id in the map, the layout itself becomes the button, drawn from
		// mnResId[index] with an optional text overlay; otherwise a platform Button fills the
		// layout and takes the clicks.
		if (pmsPopupUtil.mResData.containsKey("bottom_btn_res_id")) {
			btnLayout.setBackgroundResource(mnResId[index]);
			if (pmsPopupUtil.getBottomTextViewFlag())
				btnLayout.addView(bottomImageBackToText(text));
			btnView = btnLayout;
		} else {
			btnView = new Button(mContext);
			((Button) btnView).setText(text);
			btnLayout.addView(btnView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}

		// Rich and text buttons read separate listener lists in PMSPopupUtil, chosen by the same
		// msgType test that picked the popup body.
		if ("H".equals(pushMsg.msgType) || "L".equals(pushMsg.msgType)){
			btnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pmsPopupUtil.getRichBottomBtnClickListener(index).response(); //Custom interface
				}
			});
		}else{
			//사용자 인터페이스로 클릭리스너를 설정한 것을 response() 시켜줌
			btnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pmsPopupUtil.getTextBottomBtnClickListener(index).response(); //Custom interface
				}
			});
		}
		return btnLayout;
	}

	/***
	 * 이미지 버튼일 경우 이미지 위 텍스트처리
	 * @param text
	 */
	private View bottomImageBackToText(String text){
		// Text overlay for an image button, centered and padded, with color and size from the
		// style map.
		TextView bottomTextView = new TextView(mContext);
		bottomTextView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		bottomTextView.setText(text);
		bottomTextView.setTextColor(Color.parseColor(pmsPopupUtil.getBottomBtnTextColor()));
		bottomTextView.setGravity(Gravity.CENTER);
		bottomTextView.setPadding(10,10,10,10);
		bottomTextView.setTextSize(pmsPopupUtil.getBottomBtnTextSize());
		return bottomTextView;
	}
}

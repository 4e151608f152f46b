/*
 * Bridges a web page and the native app. The page calls postMessage with a JSON string holding a
 * promiseId and a param object, and param.sid picks one action: Kakao login, version check, push
 * setup, pop-up screens, call-log feature flags, file download or QR scan. Answers go back through
 * sendJavascript, which calls android_recv_message_from_native with the promiseId, or
 * android_recv_event_from_native for pushed events. Several answers arrive later in callbacks, so
 * their promiseId waits in fields (Kakao, Kakao Pay) or in CommonCode (call feature, QR).
 * sendNewMsgCnt needs initPMS to have run first, which message_login ensures by setting
 * firstPushCheck only after it.
 */
package kr.co.sysabex.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.log.Logger;
import com.drataro.sdk.OnReceivePushListener;
import com.drataro.sdk.PMS;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.request.DeviceCert;
import com.drataro.sdk.api.request.NewMsg;
import com.drataro.sdk.api.request.SetConfig;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.common.util.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.sysabex.MainActivity;
import kr.co.sysabex.MoaTvActivity;
import kr.co.sysabex.PopupWebviewActivity;
import kr.co.sysabex.R;
import kr.co.sysabex.ZxingActivity;
import kr.co.sysabex.call.PermissionPop;
import kr.co.sysabex.msgBox.MsgBoxListActivity;

import org.json.JSONObject;

/**
 * Holds the context and web view the bridge acts on. Screens, dialogs, preferences and system
 * services go through mContext or the web view's context, not through this object.
 */
public class WebViewInterface extends Activity {

	/**
	 * Every reply and every UI step is posted to this view, so it runs on the UI thread, where
	 * loadUrl, reload and dialogs have to run.
	 */
	WebView mAppView;
	/**
	 * Cast to MainActivity in the screen, dialog_close, shake, file-scan and version-check paths.
	 * Those paths throw ClassCastException if the bridge was built with another Activity.
	 */
	Activity mContext;
	private SharedPreferences mPref;
	/**
	 * Kakao user id as text. The success callback in requestMe fills it just before
	 * sendKakaoLoginResult reads it, and it stays empty until a login succeeds.
	 */
	private String user_id = "";
	/**
	 * promiseId of the pending kakao_login request. A second request before the first answers
	 * overwrites it, so only the latest promise receives the id.
	 */
	private String kakaoPromiseId = "";
	/**
	 * Kept from the kakaopay request until sendKakaopayResult reports the signing result under it.
	 */
	private String kakaopayPromiseId = "";
	/**
	 * Push SDK handle. It is null until initPMS or findVideoAndPlay sets it, and sendNewMsgCnt
	 * reaches it only once firstPushCheck is true.
	 */
	private transient PMS pms = null;

	/**
	 * True until the first successful version check, so the version toast and the sendactionCheck
	 * call happen once per bridge instance.
	 */
	private Boolean firstVersionCheck = true;
	/**
	 * Set only after initPMS in the message_login branch. Until then sendNewMsgCnt logs instead of
	 * using pms.
	 */
	private Boolean firstPushCheck = false;
	/**
	 * Session callback registered by getKakaoId. Each call creates and adds a new one to the
	 * current session.
	 */
	private ISessionCallback callback;
	private SessionCallback callbackid;
	private Msg msg;
	/**
	 * Number of polls made by the retry loop in findVideoAndPlay. It is reset to zero each time
	 * that loop starts.
	 */
	private int msgCallcnt;
	private Intent mIntent;

	public WebViewInterface(Activity c, WebView w) {
		mAppView = w;
		mContext = c;
	}
	public WebViewInterface(Activity c, WebView w, Intent mIntent) {
		mAppView = w;
		mContext = c;
		this.mIntent = mIntent;
	}
	/**
	 * Runs functionName('arg') in the page by loading a javascript: URL. The load is posted to the
	 * web view because JavascriptInterface methods are called on a background thread, while
	 * loadUrl has to run on the UI thread.
	 */
	public void sendJavascript(final String functionName, final String arg) {
		// 작은따옴표 문자열 리터럴 안에 넣기 위해 이스케이프
		final String escapedArg = String.valueOf(arg).replace("\\", "\\\\").replace("'", "\\'");
		mAppView.post(new Runnable() {
			@Override
			public void run() {
				Log.d("sysabex", "full"+ "javascript:" + functionName + "('"+ escapedArg + "');");
				mAppView.loadUrl("javascript:" + functionName + "('"+ escapedArg + "');");
			}
		});
	}

	/**
	 * Compares the installed versionName with the version the page sends. When the app is the same
	 * or newer, it returns CommonCode's success JSON; otherwise it returns failure JSON and shows
	 * a blocking update dialog. Any exception, such as parseInt meeting a non-numeric part, is
	 * logged, and an empty string is returned. When reached through postMessage, the returned JSON
	 * is discarded, so only the toast or the dialog has an effect.
	 */
	@JavascriptInterface
	public String getVersionCheck(String str) {
		Log.d("sysabex", "WebViewInterface getVersionCheck ");
		String returnVal = "";
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			String versionNM = pi.versionName;
			Log.d("sysabex", "versionName : " + versionNM);
			Log.d("sysabex", "version : " + str);
			// compared part by part, so that 1.10 is newer than 1.9 and 5.0.1 newer than 5.0
			String[] packgeVersion = versionNM.split("\\.");
			String[] paramVersion = str.split("\\.");
			int compare = 0;
			// Stops at the first part that differs, and a part missing on one side counts as 0, so
			// 5.0 and 5.0.0 compare equal. Example: 1.2.10 against 1.2.9 compares 1=1, 2=2, then
			// 10>9, giving compare 1 and no dialog.
			for (int i = 0; compare == 0 && i < Math.max(packgeVersion.length, paramVersion.length); i++) {
				compare = Integer.compare(i < packgeVersion.length ? Integer.parseInt(packgeVersion[i]) : 0, i < paramVersion.length ? Integer.parseInt(paramVersion[i]) : 0);
			}
			if (compare >= 0) {
				returnVal = CommonCode.SuccessToJson(null, null);
				// firstVersionCheck is cleared before sendactionCheck is called, so later checks
				// repeat neither the toast nor that call.
				if (firstVersionCheck) {
					Toast.makeText(mContext, "현재 버전은 "+versionNM+" 입니다.", Toast.LENGTH_SHORT).show();
					firstVersionCheck = false;
					((MainActivity)mContext).sendactionCheck();
				}
			} else {
				returnVal = CommonCode.FailToJson(null, null,"최신버전이 아닙니다.");
				// The dialog is built inside a post because this method runs on the JavaScript
				// bridge thread.
				mAppView.post(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyAlertDialogStyle);
						builder.setTitle("버전 업데이트 필요");
						builder.setMessage("최신 버전으로 업데이트를 하셔야 사용 가능합니다.");
						// The dialog is not cancelable, so the user can only go to the store or
						// close the activity.
						builder.setCancelable(false);
						builder.setPositiveButton("업데이트하러 가기", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The activity finishes after starting the store link, and also
								// when starting it throws, so the outdated screen never stays open
								// behind the dialog.
								try {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CommonCode.Market_URL));
									mContext.startActivity(intent);
									mContext.finish();
								} catch (Exception e) {
									mContext.finish();
								}
							}
						});
						builder.setNegativeButton("종료", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mContext.finish();
							}
						});
						AlertDialog alertDialog = builder.show();
						// The message view exists only after show(), so it is looked up then and
						// its text set to 17dp.
						TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
						textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
					}
				});
			}
		} catch (Exception e) {
			Log.e("sysabex", e.getMessage());
		}
		return returnVal;
	}

	/**
	 * Starts the message box list. It can be reached through the message_show branch or called
	 * directly from page script.
	 */
	@JavascriptInterface
	public void openMsgBox() {
		Log.d("sysabex", "WebViewInterface openMsgBox ");
		Intent intent = new Intent(mContext.getApplicationContext(), MsgBoxListActivity.class);
		mContext.startActivity(intent);
		Log.d("sysabex", "메시지함으로 이동합니다.");
	}

	/**
	 * Asks before quitting. Yes finishes the activity and then kills the process, so no part of
	 * the app keeps running; No only dismisses the dialog.
	 */
	public void openFinishDialog(){
		mAppView.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyAlertDialogStyle);
				builder.setTitle("영업지원 모바일");
				builder.setMessage("영업지원 모바일 앱을 종료하시겠습니까?");
				builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mContext.finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
				builder.setNegativeButton("아니요", null);
				AlertDialog alertDialog = builder.show();
				TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			}
		});
	}

	/**
	 * Single entry point from the page: parses {promiseId, param:{sid, ...}} and dispatches on
	 * param.sid. Malformed JSON, or a missing promiseId, param or sid, throws JSONException to the
	 * caller before any action runs. An unknown sid does nothing. Branches read their own param
	 * fields with getString, which also throws when a field is absent.
	 */
	@JavascriptInterface
	public void postMessage(String fullDataString) throws Exception {

		JSONObject fullDataObject = new JSONObject(fullDataString);
		String promiseId = fullDataObject.getString("promiseId");
		JSONObject param = fullDataObject.getJSONObject("param");
		String sid = param.getString("sid");
		
		Log.d("sysabex", "WebViewInterface postMessage ");
		Log.d("sysabex", "fullDataString == " + fullDataObject.toString());

		if ("kakao_login".equals(sid)) {
			// Stored before login starts because the answer comes later from the success callback
			// in requestMe, which replies under this id.
			kakaoPromiseId = promiseId;
			getKakaoId();
		} else if ("version".equals(sid)) {
			getVersionCheck(param.getString("version"));
		} else if ("message_login".equals(sid)) {
			// Order matters here. initPMS creates pms, setPMSSetting starts the certificate
			// request, and firstPushCheck is set before sendNewMsgCnt so that the unread count is
			// actually sent.
			initPMS(param.getString("id"));
			setPMSSetting();
			firstPushCheck = true;
			sendNewMsgCnt();
			//VOD 자동재생(TV설치알림,계약자메시지,영업지원메시지)
			findVideoAndPlay();
		} else if ("message_show".equals(sid)) {
			openMsgBox();
		} else if ("logout".equals(sid)) {
			logOut();
		} else if ("get_phone_number".equals(sid)) {
			sendPhoneNumber(promiseId);
		} else if ("window_open".equals(sid)) {			
			String url = param.getString("url");
			Log.e("windowopenurl", url);
			// URLs containing any of these substrings open in MoaTvActivity inside the app. All
			// others go to an external viewer through ACTION_VIEW.
			if(url.contains("moatv") || url.contains("agentplaza") || url.contains("portal.insurer.example")) {
				mAppView.post(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(mContext.getApplicationContext(), MoaTvActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("url", url);
						mContext.startActivity(intent);
					}
				});
			}else {
				openPopupBrowser(url);
			}
		} else if ("open_finish_dialog".equals(sid)) {
			openFinishDialog();
		} else if ("webview_reload".equals(sid)) {
			// reload is posted so it runs on the UI thread, like the other web view calls here.
			mAppView.post(new Runnable() {
				@Override
				public void run() {
					mAppView.reload();
				}
			});
		} else if ("network_status".equals(sid)) {
			// Replies under the promiseId with data.status set to wifi, 4g, 3g or g.
			String networkStatusNM = getNetworkName();
			Map<String, Object> sendMap = new HashMap<String, Object>();
			sendMap.put("sid", "network_status");
			sendMap.put("promiseId", promiseId);
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("status", networkStatusNM);
			sendMap.put("data", dataMap);
			Log.d("sysabex", "networkStatusNM== "+networkStatusNM);
			sendJavascript("android_recv_message_from_native", new JSONObject(sendMap).toString());
		} else if ("screen".equals(sid)) {
			String orientation = param.getString("orientation");
			((MainActivity)mContext).rotate(orientation);
		} else if ("dialog_close".equals(sid)){
			((MainActivity)mContext).fromAndroidBackBtn = false;
		} else if ("sesn_efct".equals(sid)){
			String sesn = param.getString("sesn");
			Log.e("sesn=",sesn);
			// Only Y starts the video lookup. Any other value shows a wait-for-login toast, but
			// only when both push flags in CommonCode are set.
			if("Y".equals(sesn)){
				//VOD 자동재생(TV설치알림,계약자메시지)
				findVideoAndPlay();
			}else{
				if(CommonCode.isPushNoti && CommonCode.moatvPushNoti) {
					Toast.makeText(mContext, "로그인 완료후 영상이 자동으로 재생됩니다.", Toast.LENGTH_LONG).show();
				}
			}
		} else if ("kakaopay".equals(sid)) {
			// Kept until sendKakaopayResult reports the signing result.
			kakaopayPromiseId = promiseId;
			String kakao_url = "kakaotalk://kakaopay/cert/sign";
			String tx_id = param.getString("tx_id");
			// Opens the signing deep link with the transaction id and URL-encoded return links for
			// success and failure. tx_id is appended as given, without encoding.
			openPopupBrowser(kakao_url + "?tx_id=" + tx_id+"&success=krcomeritzfiresag%3A%2F%2Fkakaopaysuccess&fail=krcomeritzfiresag%3A%2F%2Fkakaopayfail");
		} else if ("popup_webview".equals(sid)) {
			String url = param.getString("url");
			String title = param.getString("title");
			Log.e("popup_webview",url);
			// url and title are captured here and passed as extras to PopupWebviewActivity.
			mAppView.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(mContext.getApplicationContext(), PopupWebviewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("url", url);
					intent.putExtra("title", title);
					mContext.startActivity(intent);
				}
			});
		} else if ("base64download".equals(sid)) {
			String filename = param.getString("filename");
			String base64string = param.getString("base64string");
			// filename and base64string are both required. Decoding and writing happen in the
			// called method on this bridge thread; only the media scan is posted.
			createAndSaveFileFromBase64Url(base64string,filename);
		} else if ("shake".equals(sid)) {
			String shake_sensor = param.getString("shake_sensor");
			((MainActivity)mContext).shake_sensor_change(shake_sensor);
		}else if ("whowho".equals(sid)) {
			// Kept in CommonCode instead of a local variable, and every whowho reply below reads
			// it from there.
			CommonCode.callPromiseId = promiseId;
			String requestUseYN = param.getString("requestUseYN");
			Log.e("sysabex", "WebViewInterface call "+requestUseYN);
			SharedPreferences callUse = mContext.getSharedPreferences("callUse", Context.MODE_PRIVATE);
			String callUseCheck = callUse.getString("callUseYN", "N");
			Log.e("callUseYN", callUseCheck);
			// For Y: if READ_CALL_LOG is not granted, or from API 23 overlay drawing is not
			// allowed, PermissionPop is started for a result and nothing is replied here.
			// Otherwise Y is replied and stored as callUseYN.
			if ("Y".equals(requestUseYN)) {
				if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(mContext.getApplicationContext(), PermissionPop.class);
					mContext.startActivityForResult(intent, 3399);
				} else {
					// The overlay permission exists only from API 23, so older devices go straight
					// to the Y reply.
					if (Build.VERSION.SDK_INT >= 23) {
						if (!Settings.canDrawOverlays(mContext)) {
							Intent intent = new Intent(mContext.getApplicationContext(), PermissionPop.class);
							mContext.startActivityForResult(intent, 3399);
						} else {
							Map<String, Object> sendMap = new HashMap<String, Object>();
							sendMap.put("sid", "whowho");
							sendMap.put("promiseId", CommonCode.callPromiseId);
							Map<String, Object> dataMap = new HashMap<String, Object>();
							dataMap.put("responsUseYN", "Y");
							sendMap.put("data", dataMap);
							Log.d("sysabex", "responsUseYN== Y");
							sendJavascript("android_recv_message_from_native", new JSONObject(sendMap).toString());
							SharedPreferences mSharedPrefernece = mContext.getSharedPreferences("callUse", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = mSharedPrefernece.edit();
							editor.putString("callUseYN", "Y");
							editor.commit();
						}
					} else {
						Map<String, Object> sendMap = new HashMap<String, Object>();
						sendMap.put("sid", "whowho");
						sendMap.put("promiseId", CommonCode.callPromiseId);
						Map<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("responsUseYN", "Y");
						sendMap.put("data", dataMap);
						Log.d("sysabex", "responsUseYN== Y");
						sendJavascript("android_recv_message_from_native", new JSONObject(sendMap).toString());
						SharedPreferences mSharedPrefernece = mContext.getSharedPreferences("callUse", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = mSharedPrefernece.edit();
						editor.putString("callUseYN", "Y");
						editor.commit();
					}
				}
			} else if ("N".equals(requestUseYN)) {
				Map<String, Object> sendMap = new HashMap<String, Object>();
				sendMap.put("sid", "whowho");
				sendMap.put("promiseId", CommonCode.callPromiseId);
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("responsUseYN", "N");
				sendMap.put("data", dataMap);
				Log.d("sysabex", "responsUseYN== N");
				sendJavascript("android_recv_message_from_native", new JSONObject(sendMap).toString());
				SharedPreferences mSharedPrefernece = mContext.getSharedPreferences("callUse", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = mSharedPrefernece.edit();
				editor.putString("callUseYN", "N");
				editor.commit();
			} else if ("S".equals(requestUseYN)) {
				SharedPreferences callUse1 = mContext.getSharedPreferences("callUse", Context.MODE_PRIVATE);
				String getData = callUse1.getString("callUseYN", "N");
				String responsUseYN = "Y";
				if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
					responsUseYN = "N";
				} else {
					if (Build.VERSION.SDK_INT >= 23) {
						if (!Settings.canDrawOverlays(mContext)) {
							responsUseYN = "N";
						} else {
							responsUseYN = getData;
						}
					} else {
						responsUseYN = getData;
					}
				}
				Map<String, Object> sendMap = new HashMap<String, Object>();
				sendMap.put("sid", "whowho");
				sendMap.put("promiseId", CommonCode.callPromiseId);
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("responsUseYN", responsUseYN);
				sendMap.put("data", dataMap);
				Log.d("sysabex", "responsUseYN== " + responsUseYN);
				sendJavascript("android_recv_message_from_native", new JSONObject(sendMap).toString());
			}
		}else if ("qr_reader".equals(sid)) {
			// Kept in CommonCode so the scan result, which the scanner delivers back to mContext
			// after startQRCode, can be answered under this request.
			CommonCode.qrPromiseId = promiseId;
			startQRCode();
		}
	}

	//새창 열기
	public void openPopupBrowser(String url) {
		// Hands the URL to whichever app handles ACTION_VIEW for it. With no handler,
		// startActivity throws ActivityNotFoundException to the caller.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		mAppView.getContext().startActivity(intent);
		Log.d("sysabex", "url Popup Open== "+ url);
	}
	
	//전화번호(없으면 시리얼번호) 전송
	public void sendPhoneNumber(String promiseId) {
		// The reply carries only promiseId and data.number. number is empty when permission is
		// missing or nothing is found.
		String number = phoneNumberString();
		Map<String, Object> sendMap = new HashMap<String, Object>();
		sendMap.put("promiseId", promiseId);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("number", number);
		sendMap.put("data", dataMap);
		Log.d("sysabex", "number== "+number);
		sendJavascript("android_recv_message_from_native", new JSONObject(sendMap).toString());
	}
	/**
	 * Returns the line number reduced to domestic digits. With no number it returns the device
	 * serial, and it returns an empty string when READ_PHONE_STATE is not granted or neither value
	 * exists. An exception leaves whatever was built so far, which starts empty.
	 */
	public String phoneNumberString() {
		String phoneNum = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// Permission is checked before getLine1Number, which requires it. Without it the
			// method returns empty and does not try the serial.
			if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				return "";
			}
			String phoneString = telephonyManager.getLine1Number();

			// 전화번호가 없으면 시리얼번호를 그대로 반환
			if (phoneString == null || phoneString.length() <= 0) {
				// The serial is returned unchanged, skipping the number clean-up below.
				String serial = getSerialNumber();
				Log.d("sysabex", "serial===============" + serial);
				if (serial == null || serial.length() <= 0) {
					return "";
				}
				return serial;
			}
			// Example: +82 10-1234-5678 becomes 0 10-1234-5678, then 0 1012345678 without dashes,
			// then 01012345678 without spaces. Any + still left is dropped last.
			phoneNum = phoneString.replace("+82", "0");
			phoneNum = phoneNum.trim();

			phoneNum = phoneNum.replace("-", "");
			phoneNum = phoneNum.trim();

			phoneNum = phoneNum.replace(" ", "");
			phoneNum = phoneNum.trim();

			phoneNum = phoneNum.replace("+", "");
		} catch (Exception e) {
		}
		Log.d("sysabex", "phoneNum===============" + phoneNum);
		return phoneNum;
	}
	
	
	//인터넷연결 종류 조회
	public String getNetworkName() {
		// Defaults to g, which is also the answer when there is no connectivity service or no
		// active network.
		String result = "g";
		ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager != null) {
			// Below API 23, the deprecated NetworkInfo must report connected. From 23, any active
			// network counts, and its transports are checked. Both branches answer wifi for Wi-Fi
			// and otherwise classify by the same telephony network type.
			if (Build.VERSION.SDK_INT < 23) {
				NetworkInfo ni = connManager.getActiveNetworkInfo();
				if (ni != null && ni.isConnected()) {
					if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
						Log.d("sysabex", Build.VERSION.SDK_INT+" - 모바일 WIFI 연결됨");
						result = "wifi";
					} else {
						TelephonyManager telphonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
						int networkType = telphonyManager.getNetworkType();
						switch (networkType) {
						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_1xRTT:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_IDEN:
							Log.e("sysabex", "getNetworkName===============" + "2G" + "-->" + "2g");
							result = "g";
							break;
							
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_UMTS:
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_HSUPA:
						case TelephonyManager.NETWORK_TYPE_HSPA:
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
						case TelephonyManager.NETWORK_TYPE_EHRPD:
						case TelephonyManager.NETWORK_TYPE_HSPAP:
							Log.e("sysabex", "getNetworkName===============" + "3G");
							result = "3g";
							break;
							
						case TelephonyManager.NETWORK_TYPE_LTE:
							Log.e("sysabex", "getNetworkName===============" + "4G");
							result = "4g";
							break;
							
						// NR is mapped to g, like 2G and unknown types, not to a separate 5g
						// value.
						case TelephonyManager.NETWORK_TYPE_NR:
							Log.e("sysabex", "getNetworkName===============" + "5G" + " -->" + "g");
							result = "g";
							break;
							
						default:
							Log.e("sysabex", "getNetworkName===============Unknown -->g");
							result = "g";
							break;
						}
					}
				}
			}else {
				Network network = connManager.getActiveNetwork();
				if (network != null) {
					NetworkCapabilities networkCapabilities = connManager.getNetworkCapabilities(network);
					// 모바일 wifi 트랜스포트를 확인 합니다.
					if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
						Log.d("sysabex", "getNetworkName - 모바일/WIFI 연결됨");
						result = "wifi";
					} else {
						TelephonyManager telphonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
						int networkType = telphonyManager.getNetworkType();
						switch (networkType) {
						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_1xRTT:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_IDEN:
							Log.e("sysabex", "getNetworkName===============" + "2G" + "-->" + "2g");
							result = "g";
							break;
							
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_UMTS:
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_HSUPA:
						case TelephonyManager.NETWORK_TYPE_HSPA:
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
						case TelephonyManager.NETWORK_TYPE_EHRPD:
						case TelephonyManager.NETWORK_TYPE_HSPAP:
							Log.e("sysabex", "getNetworkName===============" + "3G");
							result = "3g";
							break;
							
						case TelephonyManager.NETWORK_TYPE_LTE:
							Log.e("sysabex", "getNetworkName===============" + "4G");
							result = "4g";
							break;
							
						case TelephonyManager.NETWORK_TYPE_NR:
							Log.e("sysabex", "getNetworkName===============" + "5G" + " -->" + "g");
							result = "g";
							break;
							
						default:
							Log.e("sysabex", "getNetworkName===============Unknown -->g");
							result = "g";
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Reads several system properties in turn through reflection on the hidden
	 * SystemProperties.get, moving on while the result is empty, then falls back to Build.SERIAL.
	 * Returns null when all are empty or any step throws.
	 */
	public static String getSerialNumber() {
		String serialNumber;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			
			// The first argument to invoke is ignored for a static method, so passing the Class
			// object works.
			serialNumber = (String) get.invoke(c, "gsm.sn1");
			if (serialNumber.equals(""))
				serialNumber = (String) get.invoke(c, "ril.serialnumber");
			if (serialNumber.equals(""))
				serialNumber = (String) get.invoke(c, "ro.serialno");
			if (serialNumber.equals(""))
				serialNumber = (String) get.invoke(c, "sys.serialnumber");
			if (serialNumber.equals(""))
				serialNumber = Build.SERIAL;
			// If none of the methods above worked
			if (serialNumber.equals(""))
				serialNumber = null;
		} catch (Exception e) {
			e.printStackTrace();
			serialNumber = null;
		}
		return serialNumber;
	}
	
	//카카오아이디로그인 결과 전송
	//사용처 1.카카오로그인 시도시
	public void sendKakaoLoginResult() {
		// Called from the success callback in requestMe after user_id is set. Sends data.id under
		// the promiseId kept by the kakao_login branch.
		Map<String, Object> sendMap = new HashMap<String, Object>();
		sendMap.put("promiseId", kakaoPromiseId);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("id", user_id);
		sendMap.put("data", dataMap);
		Log.d("sysabex", "user_id(kakaoId)== "+user_id);
		sendJavascript("android_recv_message_from_native", new JSONObject(sendMap).toString());
	}
	
	//카카오페이 인증결과 전송
	public void sendKakaopayResult(String tx_id, String signature, String code) {
		// Sends tx_id, signature and code as given, under the promiseId kept by the kakaopay
		// branch.
		Map<String, Object> sendMap = new HashMap<String, Object>();
		sendMap.put("promiseId", kakaopayPromiseId);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("tx_id", tx_id);
		dataMap.put("signature", signature);
		dataMap.put("code", code);
		sendMap.put("data", dataMap);
		sendJavascript("android_recv_message_from_native", new JSONObject(sendMap).toString());
	}
	
	//딥링크 결과 전송
	public void sendactionResult(String url) {
		// Uses the fixed promiseId deep_link instead of one from the page, so the page has to
		// match that literal. param carries the URL.
		Map<String, Object> sendMap = new HashMap<String, Object>();
		sendMap.put("promiseId", "deep_link");
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("param", url);
		sendMap.put("data", dataMap);
		sendJavascript("android_recv_message_from_native", new JSONObject(sendMap).toString());
	}

	/**
	 * Starts Kakao login. It requests logout of any current Kakao user and registers a
	 * GetKakaoIdSessionCallback on the shared session. After 500 ms it reuses a stored session if
	 * checkAndImplicitOpen can, or opens a KakaoTalk login. Once the session opens, the callback
	 * calls requestMe, whose success sends the id to the stored promise.
	 */
	@JavascriptInterface
	public void getKakaoId() {
		
		UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {

			@Override
			public void onCompleteLogout() {
				Log.d("sysabex","kakaosession: getKakaoId() onCompleteLogout " );
			}
		});

		callback = new GetKakaoIdSessionCallback(this);
		Session.getCurrentSession().addCallback(callback);

		// The open step is posted to the web view with a 500 ms delay, which puts it on the UI
		// thread after the logout request has been sent.
		mAppView.postDelayed(() -> {
			if (!Session.getCurrentSession().checkAndImplicitOpen()) {
				Session.getCurrentSession().open(AuthType.KAKAO_TALK, mContext);
			}
		},500);
	}
	
	//읽지 않은 메시지 수 전송
	@JavascriptInterface
	public void sendNewMsgCnt() {
		// Pushes the unread count from pms.selectNewMsgCnt as a string in an event with sid
		// push_count and no promiseId. It is called after login setup and from every received
		// push.
		if (firstPushCheck) {
			int count = pms.selectNewMsgCnt();
			String notReadCntNM = Integer.toString(count);
			Log.d("sysabex", "신규 메세지가 "+notReadCntNM+"건 있습니다.");
			Map<String, Object> sendMap = new HashMap<String, Object>();
			sendMap.put("sid", "push_count");
			Map<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("unreadMessageCount", notReadCntNM);
			sendMap.put("data", dataMap);
			sendJavascript("android_recv_event_from_native", new JSONObject(sendMap).toString());
		} else {
			Log.d("sysabex", "신규 메세지가 없습니다.");
		}
	}

	/**
	 * Alternative session callback. On open, it calls requestMe after 500 ms through a Handler
	 * bound to the calling thread's looper; on failure it only logs the exception.
	 */
	private class SessionCallback implements ISessionCallback {
		
		@Override
		public void onSessionOpened() {
			Log.d("sysabex","kakaosession: down onSessionOpenFailed " );
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					requestMe();
				}
			}, 500);
		}

		@Override
		public void onSessionOpenFailed(final KakaoException exception) {
			Log.d("sysabex","kakaosession: down onSessionOpenFailed   exception:"+ exception );
			if (exception != null) {
				Logger.e(exception);
			}
		}
	}

	/**
	 * Asks Kakao for the user profile, limited to the nickname, profile image and email fields.
	 * Only the numeric id from the response is used: it is stored in user_id and sent to the page.
	 * Failure and closed-session results are only logged, so the page's promise gets no answer in
	 * those cases.
	 */
	final void requestMe() {
		List<String> keys = new ArrayList<>();
		keys.add("properties.nickname");
		keys.add("properties.profile_image");
		keys.add("kakao_account.email");
		Log.d("sysabex","kakaosession: requestMe()" );
		UserManagement.getInstance().me(keys, new MeV2ResponseCallback() {
			@Override
			public void onFailure(ErrorResult errorResult) {
				Logger.d("failed to get user info. msg=" + errorResult);
				Log.d("sysabex","kakaosession: requestMe()  onFailure" );
			}

			@Override
			public void onSessionClosed(ErrorResult errorResult) {
				Logger.d("failed to get user info. msg=" + errorResult);
				Log.d("sysabex","kakaosession: requestMe()  onSessionClosed" );
			}

			@Override
			public void onSuccess(MeV2Response result) {
				Logger.d("user id : " + result.getId());
				Log.d("sysabex","kakaosession: requestMe()  onSuccess" );
				user_id = String.valueOf(result.getId());
				sendKakaoLoginResult();
			}
		});
	}
	
	//PMS 푸시 초기화
	public void initPMS(String custId) {
		// Creates the push SDK instance for the app id, binds it to the customer id from the page
		// and sets how notifications behave. Each received push shows a toast, refreshes the
		// unread count and returns true.
		Log.d("sysabex", "fullDataString id == "+custId);
		String clientId = "YOUR_PMS_APP_ID";
		// findVideoAndPlay calls getInstance with the same id and reassigns pms there.
		pms = PMS.getInstance(mContext, clientId);
		pms.setCustId(custId);
		// 푸시 메시지 수신 시 후속처리
		pms.setOnReceivePushListener(new OnReceivePushListener() {
			@Override
			public boolean onReceive(Context context, Bundle bundle) {
				Log.e("sysabex", "Push Received!!!!!!!!!!!");
				Toast.makeText(context, "모바일 영업지원 메세지가 수신되었습니다. 알림정보를 확인하세요.", Toast.LENGTH_LONG).show();
				sendNewMsgCnt();
				return true;
			}
		});
		pms.setDebugTAG("MERITZPUSH");// 로컬 디버깅을 위한 디버그 택(Tag) 설정
		pms.setDebugMode(true);// 로컬 디버깅을 위한 디버그 모드 설정
		pms.setPopupSetting(true, "한빛손해보험 영업지원");// 팝업의 타이틀(상단)
		pms.setNotiReceiver("kr.co.pms.merizt.push.notification");// 수신서비스(Receiver)
		// The class-name receiver is set only from API 26, in addition to the action-name receiver
		// set above.
		if(android.os.Build.VERSION.SDK_INT >= 26) {
			pms.setNotiReceiverClass("kr.co.sysabex.push.PushNotiReceiver"); // 수신서비스(Receiver) 리플렉션버전
		}
		pms.setNotiIcon(R.drawable.noti_icon);// 노티 아이콘 리소스 설정
		pms.setRingMode(true);// 소리모드 설정
		pms.setVibeMode(true);// 진동모드 설정
		pms.setScreenWakeup(true);// 푸시수신 시 슬립화면을 라이트업시킵니다.
		pms.setPopupNoti(false);
	}
	
	//PMS 설정값 조회
	public void setPMSSetting() {
		(new DeviceCert(mContext)).request(null, new APIManager.APICallback() {
			// Runs inside the device-certificate reply. It first turns notification and message
			// receipt on when either is off, then asks for new messages using the stored
			// max_user_msg_id. Replies to both follow-up requests are ignored.
			@Override
			public void response(String code, JSONObject json) {
				// A missing flag counts as N, so an answer without either flag turns both settings
				// on through SetConfig.
				boolean notiFlag = (json.optString("notiFlag", "N").equals("Y")) ? true : false; // 디바이스 푸시 수신설정
				boolean msgFlag = (json.optString("msgFlag", "N").equals("Y")) ? true : false; // 메시징 알림 수신 설정
				if (!notiFlag || !msgFlag) {
					// 수신설정이 꺼져 있으면 둘 다 켠다.
					(new SetConfig(mContext)).request("Y", "Y", new APIManager.APICallback() {
						@Override
						public void response(String code, JSONObject json) {
						}
					});
				}
				// once certified: a sync sent alongside the certificate would carry the session key it replaces
				// 현재 max user msg id 를 조회한다.
				Prefs prefs = new Prefs(mContext);
				String max_user_msg_id = prefs.getString("max_user_msg_id");

				// 메세지 존재여부를 확인 한다.
				(new NewMsg(mContext)).request("N", max_user_msg_id, "-1", "1", "30", new APIManager.APICallback() {
					@Override
					public void response(String code, JSONObject json) {
					}
				});
			}
		});
	}

	//로그아웃 후 메인화면 재시작
	@JavascriptInterface
	public void logOut() {
		// Starts a new MainActivity and then finishes the current activity.
		Toast.makeText(mContext, "로그아웃 되었습니다.", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(mContext, MainActivity.class);
		mContext.startActivity(intent);
		mContext.finish();
	}

	@JavascriptInterface
	public void shareUrl() {
		String subject = "보장분석 링크";
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT,"http://share.insurer.example/pdfview.do?pdf=/sample/sample.pdf");
		Intent shareIntent = Intent.createChooser(sendIntent, "공유하기");
		mContext.startActivity(shareIntent);
	}

	//VOD 자동재생(TV설치알림,계약자메시지)
	public void findVideoAndPlay(){
		// Runs once per pending push: CommonCode.isPushNoti is cleared at once, so further calls
		// do nothing until it is set again. It sends a new-message request, then polls the local
		// store for CommonCode.pushNotiMsgId until a message with text appears or eight polls have
		// run, and then hands over to findVideoAndPlayNext.
		Log.e("moa", "findVideoAndPlay");
		if(CommonCode.isPushNoti) {
			CommonCode.isPushNoti = false;
			if(CommonCode.moatvPushNoti) {
				Toast.makeText(mContext,"잠시만 기다려 주시면 영상이 자동으로 재생됩니다.",Toast.LENGTH_LONG).show();
			}
			String max_user_msg_id = (new Prefs(mContext)).getString("max_user_msg_id");
			new NewMsg(mContext).request("N", max_user_msg_id, "-1", "1", "30", new APIManager.APICallback() {
				@Override
				public void response(String code, JSONObject json) {
				}
			});
			pms = PMS.getInstance(mContext, "YOUR_PMS_APP_ID");
			// The first lookup is made right after the request is sent, so the message may not be
			// stored yet; the polling below repeats it.
			msg = pms.selectMsgWhereMsgId(CommonCode.pushNotiMsgId);
			msgCallcnt = 0;
			final Handler handler = new Handler();
			// 메시지가 조회될 때까지 2초 간격으로 최대 8회 재조회
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.e("postDelayed", " "+msgCallcnt);
					msgCallcnt++;
					// The counter is incremented before this check, so the poll that reaches 8 is
					// the last one whatever msg holds.
					if ((msg != null && !"".equals(msg.msgText)) || (msgCallcnt >= 8)) {
						findVideoAndPlayNext();
					} else {
						msg = pms.selectMsgWhereMsgId(CommonCode.pushNotiMsgId);
						handler.postDelayed(this,2000);
					}
				}
			},10);
		}
	}
	/**
	 * When the message is missing or has empty text, shows a delay toast once and clears
	 * moatvPushNoti. Otherwise it scans the text for URLs and offers to play the first one written
	 * with a leading '!'. If there is no such URL, nothing is shown.
	 */
	public void findVideoAndPlayNext(){
		if (msg == null) {
			Log.e("PushNotiReceiver", CommonCode.pushNotiMsgId+" MSG_ID 값이 없습니다.");
			if(CommonCode.moatvPushNoti) {
				Toast.makeText(mContext, "영상 재생이 지연되고 있습니다. 잠시후 메시지 보관함에서 해당 메세지를 확인하시기 바랍니다.", Toast.LENGTH_LONG).show();
				CommonCode.moatvPushNoti = false;
			}
		} else if ("".equals(msg.msgText)) {
			Log.e("PushNotiReceiver", CommonCode.pushNotiMsgId+" msg.msgText 값이 없습니다.");
			if(CommonCode.moatvPushNoti) {
				Toast.makeText(mContext, "영상 재생이 지연되고 있습니다. 잠시후 메시지 보관함에서 해당 메세지를 확인하시기 바랍니다.", Toast.LENGTH_LONG).show();
				CommonCode.moatvPushNoti = false;
			}
		}  else {
			// 메시지 내 url 을 찾는다.
			Log.e("PushNotiReceiver", "msg.msgId"+msg.msgId);
			Log.e("PushNotiReceiver", "msg.msgText"+msg.msgText);
			// The match includes the single non-word character before the URL, which is how a
			// leading '!' is detected; substring(1) later drops it. A URL after a space matches
			// with the space in front and is skipped. A URL at the very start of the text matches
			// with nothing in front.
			final String patternStr = "(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)";
			final Pattern pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);
			final Matcher matcher = pattern.matcher(msg.msgText);
			// Only the first '!' URL gets a dialog; later matches are still scanned but ignored.
			Boolean canPlay = true;
			while (matcher.find()) {
				if (matcher.group().startsWith("!")) {
					//'!'로 시작하는 첫 번째 url만 실행
					if(canPlay){
						canPlay = false;
						Log.e("msgUrlLin", matcher.group() + " => !를 버튼으로 치환 시작");
						final String videoUrl = matcher.group().substring(1);
						Log.e("PushNotiReceiver", "videoUrl" + videoUrl);
						mAppView.post(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyAlertDialogStyle);
								builder.setTitle("영업지원 모바일");
								builder.setMessage("알림 메세지 영상을 재생하시겠습니까?");
								builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Yes starts MoaTvActivity with the URL minus its '!'.
										Intent intent = new Intent(mContext.getApplicationContext(), MoaTvActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.putExtra("url", videoUrl);
										mContext.startActivity(intent);
									}
								});
								builder.setNegativeButton("아니요", null);
								AlertDialog alertDialog = builder.show();
								TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
								textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
							}
						});
					}
				}
			}
		}
	}

	//base64 파일을 다운로드 폴더에 저장
	public void createAndSaveFileFromBase64Url(String base64, String filename) {
		// Decodes a data URL or bare base64 text and writes it to the public Downloads folder
		// under a free name. It then posts a media scan to MainActivity and shows a saved toast.
		// I/O errors show a try-again toast instead.
		File path = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS);
		// The extension starts at the last dot, or is empty when there is no dot. Example:
		// report.pdf splits into report and .pdf, and README into README and an empty extension.
		int dot = filename.lastIndexOf(".") < 0 ? filename.length() : filename.lastIndexOf(".");
		String filetype = filename.substring(dot, filename.length());
		String filenameOri = filename.substring(0, dot);
		File file = new File(path, filename);
		try {
			if(!path.exists()) {
				path.mkdirs();
			}
			// Names whose canonical path resolves outside Downloads, such as ones with ../ parts,
			// are rejected before any file is created.
			if (!isInsideFolder(path, file)) {
				throw new IOException("Invalid file name: " + filename);
			}
			int filecnt = 0;
			// 같은 이름의 파일이 있으면 "이름(n).확장자"로 저장
			while(!createNewFile(file) && filecnt < 9999) {
				filecnt++;
				filename = filenameOri + "("+filecnt+")" + filetype;
				file = new File(file.getParent(), filename);
				if (!isInsideFolder(path, file)) {
					throw new IOException("Invalid file name: " + filename);
				}
			}
			// Everything up to the first comma is dropped, which removes a data:...;base64,
			// header. Text with no comma is decoded whole, because indexOf gives -1 and
			// substring(0) keeps everything. Flag 0 is Base64.DEFAULT.
			String fileBase64 = base64.substring(base64.indexOf(",")+1);
			byte[] decodedBytes = android.util.Base64.decode(fileBase64, 0);
			OutputStream os = new FileOutputStream(file);
			os.write(decodedBytes);
			os.close();
			try{
				File finalFile = file;
				// The media scan is posted to the UI thread, and any exception from posting it is
				// swallowed, so the save still reports success.
				mAppView.post(new Runnable()
				{
					public void run()
					{
						((MainActivity)mContext).filescan(finalFile);
					}
				});
			}catch (Exception e){
			}
			Toast.makeText(mContext, "저장되었습니다.", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Log.w("ExternalStorage", "Error writing " + file, e);
			Toast.makeText(mContext, "잠시후 다시 시도해 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Turns an I/O error into false, so the naming loop treats it the same as an existing name.
	 */
	private boolean createNewFile(File file){
		try {
			return file.createNewFile();
		}catch (IOException e){
			return false;
		}
	}
	/**
	 * Appending the separator stops a sibling folder such as Downloads2 from passing as inside
	 * Downloads.
	 */
	private boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	public void startQRCode(){
		// The scan opens ZxingActivity in any orientation. IntentIntegrator delivers the result
		// back to mContext through onActivityResult.
		IntentIntegrator intentIntegrator = new IntentIntegrator(mContext);
		intentIntegrator.setOrientationLocked(false);
		intentIntegrator.setCaptureActivity(ZxingActivity.class);
		intentIntegrator.setPrompt("QR코드를 인식해서 출석처리 해주세요");
		intentIntegrator.initiateScan();
	}
}

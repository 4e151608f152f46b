/*
 * Hosts the app's single WebView and connects its pages to native Android features. onCreate keeps
 * any deep-link path from the launch intent, calls startWebView to configure the view and load the
 * server page from CommonCode, and runs an AppIron integrity check whose failure ends the app.
 * Pages call native code through the WebViewInterface registered as
 * "android_send_message_to_native", and native code answers by calling named page functions
 * through sendJavascript, which needs the static mWebView that startWebView sets. URL routing,
 * downloads, popup windows, uploads, shake detection, push-link navigation and activity results
 * all report back this way. State shared across callbacks includes referrerHistory for back
 * navigation, the pending upload callbacks, and CommonCode flags that onPageFinished and onResume
 * both consume.
 */
package kr.co.sysabex;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.barun.appiron.android.AppIron;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.kakao.auth.Session;
import com.kakao.util.helper.Utility;
import com.drataro.sdk.PMS;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.request.NewMsg;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.common.util.Prefs;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import gun0912.tedimagepicker.builder.TedImagePicker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kr.co.sysabex.appiron.AppIronHelper;
import kr.co.sysabex.util.CommonCode;
import kr.co.sysabex.util.MeritzWebViewClient;
import kr.co.sysabex.util.RealPathUtil;
import kr.co.sysabex.util.WebViewInterface;

import org.json.JSONObject;

/**
 * The activity is its own accelerometer listener. It receives readings only while
 * shake_sensor_change or onResume has registered it, and onPause always unregisters it.
 */
public class MainActivity extends AppCompatActivity implements SensorEventListener {

    /**
     * Holds the application context from onCreate, not the activity, so activity launches through
     * it add FLAG_ACTIVITY_NEW_TASK. It is static so that static members and other classes can
     * reach it.
     */
    public static Context context;

    /**
     * Static so that the static sendJavascript and runJavascript can post scripts to it. It stays
     * null until startWebView runs, and every JavaScript call from native code goes through it.
     */
    private static WebView mWebView;
    /**
     * Popup WebView made by onCreateWindow and added inside mWebView. While it is non-null, a back
     * press removes it instead of navigating, and onCloseWindow clears it.
     */
    private WebView childView;
    /**
     * Rewritten on every navigation through the main client, where it is true only for URLs
     * containing FNGCMSS9001.do. onShowFileChooser sets it again from the input's capture flag.
     * When it is true and a camera intent could be built, imageChooserDo opens the camera
     * directly.
     */
    public static boolean cameraMode;

    private static final int PERMISSIONS_REQUEST_CODE = 7002;
    private static final String TYPE_IMAGE = "image/*|application/pdf";
    /**
     * Every upload launch (camera, file picker, legacy chooser) uses this code, so
     * onActivityResult can route all of them to the pending callback. A cancelled result with this
     * code falls through to the final branch, which answers the callbacks with null.
     */
    private static final int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * Single-Uri upload callback used by the pre-Lollipop openFileChooser overloads.
     * onActivityResult hands it one Uri and then clears it.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Multi-Uri upload callback from onShowFileChooser. The WebView waits for each callback to be
     * answered. Every path that drops it first calls onReceiveValue, with null when nothing was
     * chosen: a new chooser, onResume outside the chooser dialog, onActivityResult and the album
     * picker.
     */
    ValueCallback<Uri[]> mFilePathCallback;

    /**
     * Set by imageChooserDo to "file:" plus the absolute path of the temp image the camera writes
     * into. getResultUri returns it when the result intent carries no data, as after a capture
     * with EXTRA_OUTPUT.
     */
    private String mCameraPhotoPath;
    public WebViewInterface mWebViewInterface;

    private boolean childViewStop = false;

    /**
     * Created and registered once in startWebView under a null check. It handles download
     * completion by opening the finished file.
     */
    private BroadcastReceiver receiver;

    /**
     * Push-message store obtained when a push link is handled. The polling Runnables in
     * onPageFinished and onResume query it by CommonCode.pushNotiMsgId.
     */
    private transient PMS pms = null;

    /**
     * msg is the push message looked up for the link, and msgCallcnt counts polling attempts. The
     * poll stops when msg has non-empty msgText or on the eighth attempt, and moveLinkView then
     * reads msg.
     */
    private Msg msg;
    private int msgCallcnt;

    /**
     * Set whenever an intent: URL is handed to another app or to the store fallback. The next
     * onResume reloads the WebView once and clears it.
     */
    private boolean isResultByKakao = false;
    /**
     * Twenty-slot URL stack with the newest URL at index 0. doUpdateVisitedHistory pushes and pops
     * it, and onBackPressed reads slots 0 to 2. onCreate fills every slot with "" so that equals
     * and contains checks never meet null.
     */
    private String[] referrerHistory = new String[20];

    /**
     * Raised by onBackPressed before it asks the page to go back, so the next history update pops
     * referrerHistory instead of pushing. doUpdateVisitedHistory lowers it again.
     */
    public Boolean fromAndroidBackBtn = false;

    public static String serverIPp;

    /**
     * True only while the custom upload dialog is on screen. onResume leaves a pending upload
     * callback alone while it is set.
     */
    Boolean imageUpload = false;

    /**
     * Request code for PermissionCheckActivity. Any result other than RESULT_OK finishes the
     * activity and kills the process.
     */
    private final int FLAG_AUTHCHECK = 200;

    // 딥링크 URL 보관
    private String deepLinkUrl;
    /**
     * False while a deep link from the launch intent waits for sendactionCheck to deliver it.
     * While it is false, onResume does not deliver action links itself, so the same link is not
     * sent twice.
     */
    private Boolean deepLinkPageFinish = true;
    public static Activity mActivity;

    String contentDisposition2;
    String mimetype2;
    String url2;
    String userAgent2;
    long contentLength2;
    /**
     * Spinner shown by onPageStarted and dismissed by onPageFinished or onReceivedError. It is
     * cancelable, so the user can close it while a page still loads.
     */
    Dialog progressDialog;

    private Sensor senAccelerometer;
    private SensorManager sensorManager;
    private long lastUpdate = 0;
    private float last_x, last_y, last_z;
    /**
     * Compared with the scaled speed computed in onSensorChanged; the worked numbers are there.
     */
    private static final int SHAKE_THRESHOLD = 1600;
    /**
     * Time of the last reported shake. A new shake is reported only when more than 1000 ms have
     * passed since it.
     */
    private long lastShakeInterface = 0L;
    /**
     * "on" or "off", as last set by shake_sensor_change. onResume re-registers the listener only
     * when it is "on", and onPause leaves it unchanged so the setting survives a pause.
     */
    public String shake_sensor = "off";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("image","onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = getApplicationContext();

        // 딥링크 URL 보관
        if(getIntent()!=null) {
            Log.e("kakaopay", "getIntent() !=null");
            // The launch URI is checked for the action-scheme prefix. For "<prefix>/home" the
            // start index is the prefix position plus its 26 characters plus 1, which skips the
            // separator, so deepLinkUrl becomes "home". Math.min keeps a URI that ends right after
            // the prefix from throwing; it yields "".
            Uri uri=getIntent().getData();
            if(uri!=null && uri.toString().contains("krcomeritzfiresag://action")){
                Log.e("deepLinkPageFinish","false");
                deepLinkUrl = uri.toString().substring(Math.min(uri.toString().length(), uri.toString().indexOf("krcomeritzfiresag://action") + "krcomeritzfiresag://action".length() + 1));
                deepLinkPageFinish = false;
                // Clearing the data stops onResume from handling the same URI again. The saved
                // deepLinkUrl is delivered later by sendactionCheck.
                getIntent().setData(null);
            }
        }

        progressDialog = new Dialog(this, R.style.sagDialog);
        progressDialog.setCancelable(true);
        progressDialog.addContentView(new ProgressBar(MainActivity.this), new ActionBar.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < referrerHistory.length; i++) {
            referrerHistory[i] = "";
        }

        //캡쳐, 캡처앱 등 프라이빗 데이터가 노출될 수 있는 접근을 제한한다.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // The WebView is configured and starts loading before the integrity check below runs. The
        // first page may therefore already be requested when a failed check shows its blocking
        // dialog.
        startWebView();

        // AppIron 앱 위변조 검증
        Map<String, Object> objMap = new HashMap();
        // The session id and token are first reset to "" and are set only for result "0000". Any
        // other result leaves them empty in both AppIronHelper and objMap.
        try {
            AppIron ironGuard = AppIron.getInstance(context);
            String result = ironGuard.authApp(AppIronHelper.getUrlAppIronCheckUrl());
            AppIronHelper.setAppironSessionId("");
            AppIronHelper.setAppironToken("");
            AppIronHelper.setAppironResult(result);
            objMap.put("result", AppIronHelper.getAppironResult());
            if("0000".equals(AppIronHelper.getAppironResult())){
                AppIronHelper.setAppironSessionId(ironGuard.getSessionId());
                AppIronHelper.setAppironToken(ironGuard.getToken());
            }
            objMap.put("sessionId", AppIronHelper.getAppironSessionId());
            objMap.put("token", AppIronHelper.getAppironToken());

            // Maps the result code to a user message. Codes beginning with "11" are reported as
            // network trouble, and any unlisted code as a general error; both get the raw code
            // appended.
            objMap.put("message",
                    "0000".equals(AppIronHelper.getAppironResult()) ? "정상 처리 되었습니다." :
                            "9001".equals(AppIronHelper.getAppironResult()) ? "변조 된 앱입니다." :
                                    "9002".equals(AppIronHelper.getAppironResult()) ? "루팅 된 장비입니다." :
                                            "9003".equals(AppIronHelper.getAppironResult()) ? "변조된 앱 입니다(lib)." :
                                                    "9004".equals(AppIronHelper.getAppironResult()) ? "블랙앱이 설치 된 장비입니다." :
                                                            "8000".equals(AppIronHelper.getAppironResult()) ? "등록되지 않은 앱입니다." :
                                                                    AppIronHelper.getAppironResult().startsWith("11") ? "통신 장애가 발생하였습니다. 네트워크 설정을 확인하십시요." + AppIronHelper.appironResult :
                                                                            "기타 오류가 발생하였습니다. "+ AppIronHelper.appironResult);
        } catch (Exception e) {
            // If authApp, or anything before the first put, throws, objMap has no "result" entry,
            // and the check below treats that as a failure.
            e.printStackTrace();
        }

        // Any outcome except exactly "0000" shows a non-cancelable dialog whose only button calls
        // exitApp. The app cannot be used past a failed or missing check.
        if (!objMap.containsKey("result") || ((String) objMap.get("result")).compareTo("0000") != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setTitle("보안 검증").setMessage((CharSequence) objMap.get("message")).setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            exitApp();
                        }
                    }).create();

            AlertDialog alert = builder.show();
            // The message view is looked up after show(), when the dialog content exists, and
            // enlarged to 17 dip. Every dialog in this class follows the same pattern.
            TextView textView = (TextView) alert.findViewById(android.R.id.message);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        }

        // Stored statically so other classes can reach this activity instance.
        mActivity = this;

        // 흔들기 감지용 가속도 센서
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Only the sensor handle is obtained here. Listening starts when shake_sensor_change
        // receives "on", or when onResume finds shake_sensor set to "on".
        senAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

    }

    // sensor 이벤트를 받는 메소드
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            long curTime = System.currentTimeMillis();

            // Readings are sampled at most every 100 ms. Readings in between are dropped without
            // updating the last values or the time.
            if ((curTime - lastUpdate) > 100) {
                long diffTime = (curTime - lastUpdate);
                lastUpdate = curTime;

                // Speed is the sum of per-axis changes divided by elapsed milliseconds, times
                // 10000. A change of 2.0 over 120 ms gives about 167, below 1600. A change of 20
                // over 110 ms gives about 1818, which counts as a shake. The first sample compares
                // against zeros with lastUpdate 0, so the elapsed time is huge and the speed is
                // near zero.
                float speed = (Math.abs(x - last_x) + Math.abs(y - last_y) + Math.abs(z - last_z)) / diffTime * 10000;

                // A report needs both a speed above SHAKE_THRESHOLD and more than one second since
                // the last report. Continuous shaking therefore produces at most one event per
                // second.
                if (speed > SHAKE_THRESHOLD && (curTime - lastShakeInterface) > 1000) {
                    // 흔들렸을때, 마지막 흔들린 시간을 저장
                    lastShakeInterface = curTime;

                    Log.e("sensor", "onSensorChanged - 흔들림 감지" + speed);

                    // Builds {"sid":"shake","promiseId":"shake","data":{"shake_status":"shake"}}
                    // and passes it as a JSON string to the page function
                    // android_recv_event_from_native.
                    Map<String, Object> logItem = new HashMap<>();
                    logItem.put("sid", "shake");
                    logItem.put("promiseId", "shake");
                    Map<String, String> postMap = new HashMap<>();
                    postMap.put("shake_status", "shake");

                    logItem.put("data", postMap);

                    JSONObject json = new JSONObject(logItem);
                    sendJavascript("android_recv_event_from_native", json.toString());
                }else{
                    if (speed < SHAKE_THRESHOLD) {
                        Log.e("sensor", "onSensorChanged - 흔들림 감지약함" + speed);
                    }
                }

                // The reference values move only when a sample is taken, so each speed compares
                // readings at least 100 ms apart.
                last_x = x;
                last_y = y;
                last_z = z;
            }
        }
    }

    /**
     * Required by SensorEventListener; accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    //WebView 설정
    private void startWebView() {
        mWebView = (WebView) findViewById(R.id.main_webview);

        // Registering the WebView for a context menu makes a long press call onCreateContextMenu,
        // which offers the image actions.
        registerForContextMenu(mWebView);

        // Main navigation client. shouldOverrideUrlLoading tests, in order: APPFREE links, other
        // intent: links, tel:, sms:, then savePhoto? and saveFile? downloads. Everything else
        // loads in the same WebView. The page callbacks drive the progress dialog and push-link
        // handling.
        mWebView.setWebViewClient(new MeritzWebViewClient() {

            //intent 프로토콜을 핸들링하기 위한 intent prifix 문자열 리터럴
            public static final String INTENT_PROTOCOL_START = "intent:";

            //package prifix 문자열 리터럴
            public static final String INTENT_PROTOCOL_INTENT = "#Intent;";

            //intent 프로토콜의 end
            public static final String INTENT_PROTOCOL_END = ";end;";

            //플레이스토어로 이동하기 위한 prifix 문자열 리터럴
            public static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";

            //APPFREE app 패키지이름
            private static final String APPFREE_PACKAGENAME = "com.lumensoft.touchenappfree";

            //APPFREE 프로토콜
            private static final String PROTOCAL_APPFREE = "appfree://";

            // Always returns true, except when an APPFREE launch fails or an intent: URL has no
            // "#Intent;"; then false lets the WebView try the URL itself. The order matters:
            // APPFREE intent URLs also start with "intent:", so they must be tested before the
            // general intent branch.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("sysabex", "MeritzWebViewClient shouldOverrideUrlLoading url => " + url);

                // cameraMode is recomputed on every navigation, so leaving the capture page turns
                // camera-only uploads off again.
                if (url.contains("FNGCMSS9001.do")) {
                    cameraMode = true;
                } else {
                    cameraMode = false;
                }

                //========== appfree 대응소스 START ==========
                if (url.startsWith("intent://www.lumensoft") || url.startsWith(PROTOCAL_APPFREE)) {
                    // When the APPFREE package is missing, its store page is opened and the URL is
                    // consumed.
                    if (!isInstallAppfree(MainActivity.this)) {
                        movePlayStore(MainActivity.this);
                        return true;
                    } else {
                        try {
                            // Rewrites every "intent:" in the URL to "appfree:" so the view intent
                            // reaches the APPFREE app. "#Intent;" is untouched because the match
                            // is case-sensitive. The launch goes through the application context,
                            // hence FLAG_ACTIVITY_NEW_TASK.
                            url = url.replace("intent:", "appfree:");
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException e) {
                            Log.e("sysabex", "Error loading url  => " + url, e);
                            return false;
                        }
                    }
                }
                //========== appfree 대응소스 END ==========
                else if (url.startsWith(INTENT_PROTOCOL_START)) {
                    final int customUrlStartIndex = INTENT_PROTOCOL_START.length();
                    final int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);
                    if (customUrlEndIndex < 0) {
                        return false;
                    } else {
                        final String customUrl = url.substring(customUrlStartIndex, customUrlEndIndex);
                        try {
                            // The flag is set on both the normal path and the store-fallback path,
                            // so the page is reloaded in onResume when the user returns.
                            isResultByKakao = true;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(customUrl));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            isResultByKakao = true;
                            // When no app handles the target URI, a store page for one fixed
                            // package opens instead, and the URL is still reported as handled.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_STORE_PREFIX + "com.kakao.talk"));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        return true;
                    }
                } else if (url.startsWith("tel:")) {
                    // ACTION_DIAL only fills in the dialer. No call is placed, and no call
                    // permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("sms:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    if (url.contains("savePhoto?")) {
                        int start = url.indexOf("?");
                        String url2download = url.substring(start + 1);
                        new DownloadImage().execute(url2download);
                        return true;
                    }
                    // The whole URL is percent-decoded before parsing. Decoding failures are
                    // ignored and the raw URL is used.
                    if (url.contains("saveFile?")) {
                        try {
                            url = URLDecoder.decode(url, "UTF-8");
                        } catch (Exception e) {
                        }
                        int start = url.indexOf("?");
                        String url2download = url.substring(start + 1);

                        int fileNameStart = url.indexOf("&fileName=");
                        String filename = url.substring(fileNameStart + 10);

                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url2download));

                        // The extension is the text after the last ".", lowercased: "a.PDF" gives
                        // "pdf" and MIME "application/pdf". An unknown extension gives a null MIME
                        // type.
                        String extension = filename.substring(filename.lastIndexOf(".") + 1, filename.length()).toLowerCase();
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                        request.allowScanningByMediaScanner();
                        request.setTitle(filename);
                        request.setMimeType(mimeType);
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                        // Cookies the WebView holds for the download address are copied into the
                        // request, so DownloadManager fetches it with the same session as the
                        // page.
                        String cookies = CookieManager.getInstance().getCookie(url2download);
                        request.addRequestHeader("Cookie", cookies);
                        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        // The finished download is opened by the ACTION_DOWNLOAD_COMPLETE receiver
                        // registered in startWebView.
                        dm.enqueue(request);
                        Toast.makeText(getApplicationContext(), "다운로드를 시작합니다.", Toast.LENGTH_LONG).show();
                        return true;
                    }

                    // Ordinary URLs are loaded explicitly into the same view, which keeps every
                    // page, including other sites, inside the app.
                    view.loadUrl(url);
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Push-link handling runs on at most five page finishes while
                // CommonCode.isPushNoti is set, counted in CommonCode.isOnFinishBeforeCheck.
                // onResume runs the same logic with CommonCode.isResumeBeforeCheck. Whichever
                // starts the poll first clears the flags for both.
                super.onPageFinished(view, url);
                // PushNoti 처리
                Log.e("moa", "onPageFinished_isOnFinishBeforeCheck==" + CommonCode.isOnFinishBeforeCheck);

                if (CommonCode.isPushNoti && (CommonCode.isOnFinishBeforeCheck < 5)) {
                    CommonCode.isOnFinishBeforeCheck++;
                    if (CommonCode.linkPushNoti) {
                        Toast.makeText(MainActivity.this, "잠시만 기다려 주시면 자동으로 화면이 이동됩니다.", Toast.LENGTH_LONG).show();
                        String user_max_msg_id = new Prefs(MainActivity.this).getString("max_user_msg_id");
                        // Requests new messages from the push SDK. The callback ignores the
                        // response; the poll below reads the message by id instead.
                        new NewMsg(MainActivity.this).request("N", user_max_msg_id, "-1", "1", "30", new APIManager.APICallback() {

                            @Override
                            public void response(String code, JSONObject json) {

                            }
                        });

                        pms = PMS.getInstance(MainActivity.this, "YOUR_PMS_APP_ID");
                        msg = pms.selectMsgWhereMsgId(CommonCode.pushNotiMsgId);
                        msgCallcnt = 0;
                        final Handler handler = new Handler();
                        // Polls first after 10 ms and then every 2000 ms. It stops when msg has
                        // non-empty msgText or on the eighth attempt, so the longest wait is 10 +
                        // 7 × 2000 = 14010 ms before moveLinkView runs with whatever msg holds.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("postDelayed", " " + msgCallcnt);
                                ++msgCallcnt;
                                if ((msg != null && !"".equals(msg.msgText)) || msgCallcnt >= 8) {
                                    moveLinkView();
                                } else {
                                    msg = pms.selectMsgWhereMsgId(CommonCode.pushNotiMsgId);
                                    handler.postDelayed(this, 2000);
                                }
                            }
                        }, 10);
                        // The flags are cleared as soon as the poll is scheduled, so later page
                        // loads and resumes do not start a second poll.
                        CommonCode.linkPushNoti = false;
                        CommonCode.isPushNoti = false;
                    } else {
                        // Without a link, each counted page finish sends {"sid":"sesn_efct"} to
                        // android_recv_event_from_native. isPushNoti stays set, so this repeats
                        // until the counter reaches 5.
                        Map<String, Object> logItem = new HashMap<>();
                        logItem.put("sid", "sesn_efct");

                        Log.e("moa", "onPageFinished_sesn_efct call");
                        sendJavascript("android_recv_event_from_native", new JSONObject(logItem).toString());
                    }
                }

                // The spinner is dismissed whether or not push handling ran.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                Log.e("sysabex", "MeritzWebViewClient onPageFinished url => " + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This older error callback also dismisses the spinner, so a failed load does not
                // leave it on screen.
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            // APPFREE 앱 설치 여부 확인
            public boolean isInstallAppfree(Context context) {
                // Any installed version counts; only NameNotFoundException yields false.
                PackageManager packageManager = context.getPackageManager();
                boolean isInstalled = true;
                try {
                    packageManager.getPackageInfo(APPFREE_PACKAGENAME, PackageManager.GET_ACTIVITIES);
                } catch (PackageManager.NameNotFoundException e) {
                    isInstalled = false;
                }
                return isInstalled;
            }

            // APPFREE 설치를 위해 플레이스토어로 이동
            public void movePlayStore(Context context) {
                try {
                    // Started from the activity context, so no new-task flag is needed. Without a
                    // store app the error is only printed.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_STORE_PREFIX + APPFREE_PACKAGENAME)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // Keeps referrerHistory as a stack. A URL equal to the top is ignored, and tel: and
            // sms: are never recorded. After a back press, a URL equal to slot 1 pops: [C,B,A]
            // becomes [B,A,...] with slot 19 cleared. A different URL cancels the back flag and is
            // pushed instead: [C,B,A] with D becomes [D,C,B,A], dropping slot 19.
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                Log.i("WebView", "History: url " + url);
                if (url.startsWith("tel:") || url.startsWith("sms:")){
                }else {
                    if (!url.equals(referrerHistory[0])) {
                        if (fromAndroidBackBtn == true) {
                            if (!url.equals(referrerHistory[1])) {
                                fromAndroidBackBtn = false;
                            }
                        }

                        if (fromAndroidBackBtn == true) {
                            for (int i = 1; i < referrerHistory.length; i++) {
                                referrerHistory[i - 1] = referrerHistory[i];
                            }
                            referrerHistory[19] = "";
                            fromAndroidBackBtn = false;
                        } else {
                            for (int i = 1; i < referrerHistory.length; i++) {
                                // Copies from the end toward the front so no slot is overwritten
                                // before it is moved; slot 19 falls off.
                                referrerHistory[20 - i] = referrerHistory[19 - i];
                            }
                            referrerHistory[0] = url;
                        }
                        Log.i("WebView", "referrerHistory: url length" + referrerHistory.length);
                        for (int i = 0; i < referrerHistory.length; i++) {
                            Log.i("WebView", "referrerHistory: url " + i + " " + referrerHistory[i]);
                        }
                    }
                }
            }

        });

        mWebView.setWebChromeClient(new CustomWebChromeClient());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The null check keeps the receiver from being registered twice. It listens for
        // configuration changes and completed downloads on the WebView's context, which is this
        // activity.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                        Bundle extras = intent.getExtras();
                        DownloadManager.Query query = new DownloadManager.Query();
                        // Looks up the completed download by the id in the broadcast. Only a
                        // successful status leads to opening the file.
                        query.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
                        DownloadManager manager = (DownloadManager) mWebView.getContext().getSystemService(DOWNLOAD_SERVICE);
                        Cursor c = manager.query(query);
                        if (c.moveToFirst()) {
                            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                String localFilePath;
                                localFilePath = Build.VERSION.SDK_INT > 23 ? c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).replace("file:///", "") : c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                                if (Build.VERSION.SDK_INT > 23) {
                                    Uri localUri = Uri.parse(localFilePath);
                                    if (localUri != null) {
                                        localFilePath = new File(localUri.getPath()).getAbsolutePath();
                                    }
                                    localFilePath = localFilePath.replace("file:///", "").replace("file://", "");
                                }
                                openFile(localFilePath);
                            }
                        }
                        // The cursor is closed whether or not a row or a successful status was
                        // found.
                        c.close();
                    } else {
                        String currentAgent = mWebView.getSettings().getUserAgentString();
                    }
                }
            };
            mWebView.getContext().registerReceiver(receiver, intentFilter);
        }

        WebSettings webViewSettings = mWebView.getSettings();

        // Multiple-window support together with setJavaScriptCanOpenWindowsAutomatically makes
        // window.open reach onCreateWindow in CustomWebChromeClient instead of loading in place.
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setUseWideViewPort(true);
        webViewSettings.setSupportZoom(true);
        webViewSettings.setBuiltInZoomControls(true);
        webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setAllowFileAccess(true);
        webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webViewSettings.setAppCacheEnabled(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setSupportMultipleWindows(true);
        // 글자크기 고정
        webViewSettings.setTextZoom(100);
        // Appends " SAG" to the default user agent, so every request from this WebView carries it.
        webViewSettings.setUserAgentString(webViewSettings.getUserAgentString() + " SAG");
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21, HTTPS pages in this view may not load HTTP subresources.
            webViewSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        CookieManager setCookie = CookieManager.getInstance();
        setCookie.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // Third-party cookie acceptance is set per WebView from API 21. It is set for mWebView
            // only; the popup WebView keeps its default.
            setCookie.setAcceptThirdPartyCookies(mWebView, true);
        }

        mWebViewInterface = new WebViewInterface(this, mWebView, getIntent());
        // The page reaches native code through window.android_send_message_to_native. Native
        // replies go the other way through sendJavascript.
        mWebView.addJavascriptInterface(mWebViewInterface, "android_send_message_to_native");

        // When offline, a dialog offers only to close the app, which finishes the activity and
        // kills the process. The permission check and the first load below still run behind it.
        if (isNetworkConnected() == false) {
            // 빌드 알림창 생성
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

            // 빌드 타이틀 지정
            builder.setTitle("영업지원 모바일");

            // 빌드 메시지 지정
            builder.setMessage("네트워크(LTE/3G/WIFI)가 연결되지 않았습니다.\n 확인 후 재시도 하시기 바랍니다.");

            // 빌드 확인(긍적적) 버튼 리스너 등록
            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.this.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });

            AlertDialog alert = builder.show();
            TextView textView = (TextView) alert.findViewById(android.R.id.message);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        }

        // 마시멜로 이상 권한 체크
        if (Build.VERSION.SDK_INT >= 23) {
            // Missing permissions open PermissionCheckActivity. Its result returns to
            // onActivityResult with FLAG_AUTHCHECK, which ends the app unless the result is
            // RESULT_OK.
            boolean permissionYN = checkPerm();

            if (!permissionYN) {
                Intent permissionIntent = new Intent(this, PermissionCheckActivity.class);
                startActivityForResult(permissionIntent, FLAG_AUTHCHECK);
            }
        }

        Log.d("sysabex", "MainActivity Server IP => " + CommonCode.getServerIP());

        // First page load, using the server address from CommonCode.
        mWebView.loadUrl(CommonCode.getServerIP());
    }

    /**
     * Opens a downloaded file in another app. The MIME type comes from the text after the last
     * ".". Above API 23 the file is shared through a FileProvider content URI with read
     * permission, whose authority is the package name plus ".provider". A file outside that
     * provider's configured paths makes getUriForFile throw. If no app can open the type, nothing
     * happens.
     */
    private void openFile(String localFilePath) {
        //MimeTypeMap을 사용해서 해당 파일에 맞는 확장자 가져오기
        String extension = localFilePath.substring(localFilePath.lastIndexOf(".") + 1, localFilePath.length()).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        //Intent를 사용해서 해당 파일을 열 수 있는지 확인
        File file = new File(localFilePath);
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT > 23) {
            Uri FixUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setDataAndType(FixUri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(file), mimeType);
        }
        // ActivityNotFound 대응
        try {
            mWebView.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e){
            return;
        }
    }

    // 권한 요청 결과 처리
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only PERMISSIONS_REQUEST_CODE is handled. Camera, phone state and storage are checked
        // separately, and each missing one shows its own non-cancelable dialog, so several can
        // stack. Any OK cancels the notifications, finishes the activity and kills the process.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSIONS_REQUEST_CODE) {

            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                Log.e("sysabex", "MainActivity Permission false");
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

                // 빌드 타이틀 지정
                builder.setTitle("영업지원 모바일");

                // 빌드 메시지 지정
                builder.setMessage("사용자의 카메라 권한 허가가 필요합니다.\n 서비스를 종료합니다.");
                builder.setCancelable(false);

                // 빌드 확인(긍적적) 버튼 리스너 등록
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Noti창 실시간예약 삭제
                        realtimefinish();
                        MainActivity.this.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });

                AlertDialog alert = builder.show();
                TextView textView = (TextView) alert.findViewById(android.R.id.message);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            }

            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                Log.e("sysabex", "MainActivity Permission false");
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

                // 빌드 타이틀 지정
                builder.setTitle("영업지원 모바일");

                // 빌드 메시지 지정
                builder.setMessage("사용자의 권한 허가가 필요합니다.\n 서비스를 종료합니다.");
                builder.setCancelable(false);

                // 빌드 확인(긍적적) 버튼 리스너 등록
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Noti창 실시간예약 삭제
                        realtimefinish();
                        MainActivity.this.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });

                AlertDialog alert = builder.show();
                TextView textView = (TextView) alert.findViewById(android.R.id.message);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            }

            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                Log.e("sysabex", "MainActivity Permission false");
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

                // 빌드 타이틀 지정
                builder.setTitle("영업지원 모바일");

                // 빌드 메시지 지정
                builder.setMessage("사용자의 권한 허가가 필요합니다.\n 서비스를 종료합니다.");
                builder.setCancelable(false);

                // 빌드 확인(긍적적) 버튼 리스너 등록
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Noti창 실시간예약 삭제
                        realtimefinish();
                        MainActivity.this.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });

                AlertDialog alert = builder.show();
                TextView textView = (TextView) alert.findViewById(android.R.id.message);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            }
        }
    }

    //뒤로가기 버튼 이벤트 처리
    @Override
    public void onBackPressed() {
        // An open popup is closed first. On pages whose URL contains FNGSAMS0154.do or
        // FNGSAMS0150.do, the user is asked whether to quit. Elsewhere the page is told to go
        // back. super.onBackPressed is never called, so a back press alone never finishes the
        // activity.
        if (childView != null) {
            mWebView.removeView(childView);
            Log.d("childView:", "not null");
            childView = null;
            return;
        }

        if (referrerHistory[0].contains("FNGSAMS0154.do") || referrerHistory[0].contains("FNGSAMS0150.do")) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            // 빌드 타이틀 지정
            builder.setTitle("영업지원 모바일");
            // 빌드 메시지 지정
            builder.setMessage("영업지원 모바일 앱을 종료하시겠습니까?");
            // 빌드 확인(긍적적) 버튼 리스너 등록
            builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Noti창 실시간예약 삭제
                    realtimefinish();
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }).setNegativeButton("아니오",null);

            AlertDialog alert = builder.show();
            TextView textView = (TextView) alert.findViewById(android.R.id.message);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

        } else {
            // The flag makes the next history update pop. The page function androidBackBtn
            // receives the two previous URLs and the current one, oldest first, and decides where
            // to go. Slots never filled arrive as empty strings.
            fromAndroidBackBtn = true;
            Log.d("sysabex", "onBackPressed_prePreReferrer보장 URL=== " + referrerHistory[2]);
            Log.d("sysabex", "onBackPressed_preReferrer보장 URL=== " + referrerHistory[1]);
            Log.d("sysabex", "onBackPressed_referrer보장 URL=== " + referrerHistory[0]);
            sendJavascript("androidBackBtn", referrerHistory[2], referrerHistory[1], referrerHistory[0]);
        }
    }

    /**
     * Turns shake events on for "on" and off for any other value, including null. On "on" the
     * listener is unregistered first, so a repeated "on" does not register twice. Failures are
     * swallowed.
     */
    public void shake_sensor_change(String sensorSt) {
        // 흔들기 sensor 등록/해제
        if ("on".equals(sensorSt)) {
            try {
                sensorManager.unregisterListener(this);
                shake_sensor = "off";
                Log.e("sensor", "인터페이스 - sensor listener 등록전해제");
            } catch (Exception e) {
            }
            try {
                sensorManager.registerListener(this, senAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                shake_sensor = "on";
                Log.e("sensor", "인터페이스 - sensor listener 등록");
            } catch (Exception e) {
            }
        }else{
            try {
                sensorManager.unregisterListener(this);
                shake_sensor = "off";
                Log.e("sensor", "인터페이스 - sensor listener 해제");
            } catch (Exception e) {
            }
        }
    }
    //앱 실행
    @Override
    public void onResume() {
        // Steps run in this order: restore the shake listener, run push-link handling, reload
        // after an external intent: launch, refresh the unread count through sendNewMsgCnt, cancel
        // a stale upload, then deliver any deep link or payment result in the current intent.
        Log.e("image", "onResume()");
        super.onResume();

        if ("on".equals(shake_sensor)) {
            try {
                sensorManager.unregisterListener(this);
                Log.e("sensor", "onResume - sensor listener 등록전해제");
            } catch (Exception e) {
            }
            try {
                sensorManager.registerListener(this, senAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                Log.e("sensor", "onResume - sensor listener 등록");
            } catch (Exception e) {
            }
        }

        // PushNoti 처리
        Log.e("moa", "onResume_isOnFinishBeforeCheck==" + CommonCode.isOnFinishBeforeCheck);

        if (CommonCode.isPushNoti && (CommonCode.isResumeBeforeCheck < 5)) {
            CommonCode.isResumeBeforeCheck++;
            if (CommonCode.linkPushNoti) {
                Toast.makeText(this, "잠시만 기다려 주시면 자동으로 화면이 이동됩니다.", Toast.LENGTH_LONG).show();
                String user_max_msg_id = new Prefs(this).getString("max_user_msg_id");
                new NewMsg(this).request("N", user_max_msg_id, "-1", "1", "30", new APIManager.APICallback() {

                    @Override
                    public void response(String code, JSONObject json) {

                    }
                });

                pms = PMS.getInstance(this, "YOUR_PMS_APP_ID");
                msg = pms.selectMsgWhereMsgId(CommonCode.pushNotiMsgId);
                msgCallcnt = 0;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("postDelayed", " " + msgCallcnt);
                        ++msgCallcnt;
                        if ((msg != null && !"".equals(msg.msgText)) || msgCallcnt >= 8) {
                            moveLinkView();
                        } else {
                            msg = pms.selectMsgWhereMsgId(CommonCode.pushNotiMsgId);
                            handler.postDelayed(this, 2000);
                        }
                    }
                }, 10);
                CommonCode.linkPushNoti = false;
                CommonCode.isPushNoti = false;
            } else {
                Map<String, Object> logItem = new HashMap<>();
                logItem.put("sid", "sesn_efct");
                sendJavascript("android_recv_event_from_native", new JSONObject(logItem).toString());
            }
        }

        // Returning from the app launched for an intent: URL reloads the page once.
        if(isResultByKakao){
            isResultByKakao = false;
            mWebView.reload();
        }

        mWebViewInterface.sendNewMsgCnt();

        // 파일 선택이 끝나지 않은 채 돌아오면 업로드 콜백 초기화
        if(!imageUpload) {
            // Activity results arrive before onResume, so a chooser that returned through
            // onActivityResult has already cleared the callback. A callback still present here was
            // abandoned, and answering null lets the page open a new chooser. While the custom
            // dialog is up, imageUpload keeps this from running.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
        }

        // onNewIntent replaces the intent, so the data here can come from a fresh deep link or a
        // payment return. Each branch clears it so the next resume does not resend it.
        if(getIntent() != null) {
            Log.e("kakaopay", "getIntent() !=null");
            Uri uri = getIntent().getData();
            if (uri != null) {
                // Action links are delivered here only after the launch-time link has been
                // handled, when deepLinkPageFinish is true. The path after the prefix is cut the
                // same way as in onCreate.
                if (uri.toString().contains("krcomeritzfiresag://action")) {
                    // 딥링크 처리
                    if(deepLinkPageFinish) {
                        Log.e("action", uri.toString());
                        mWebViewInterface.sendactionResult(uri.toString()
                                .substring(Math.min(uri.toString().length(), uri.toString().indexOf("krcomeritzfiresag://action") + "krcomeritzfiresag://action".length() + 1)));
                        getIntent().setData(null);
                    }
                } else {
                    // Any other URI is treated as a payment return. tx_id, signature and code are
                    // read from the query, and missing ones become "". Every "null" substring is
                    // removed, so "null" becomes "" and "abnullc" becomes "abc".
                    Log.e("kakaopay", uri.toString());
                    // Kakao pay 결과 전달
                    String tx_id = uri.getQueryParameter("tx_id");
                    String signature = uri.getQueryParameter("signature");
                    String code = uri.getQueryParameter("code");
                    // "null" 문자열을 빈 값으로 변환
                    if(tx_id != null) tx_id = tx_id.replace("null","");
                    if(signature != null) signature = signature.replace("null","");
                    if(code != null) code = code.replace("null","");
                    if (tx_id == null || tx_id == "null") {
                        Log.d("kakaopay tx_id", String.valueOf(tx_id));
                        tx_id = "";
                    }
                    if (signature == null || signature == "null") signature = "";
                    if (code == null || code == "null") code = "";
                    Log.e("kakaopay", "tx_id : " + tx_id + " , signature : " + signature + " , code : " + code);
                    mWebViewInterface.sendKakaopayResult(tx_id, signature, code);
                    getIntent().setData(null);
                }
            }else {
                Log.e("action", "uri = null");
            }
        }
    }

    /**
     * setIntent makes the following onResume read the new intent's data.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.e("kakaopay", "onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);

        Uri uri=getIntent().getData();
    }

    // 앱 중단시 sensor 해지 진행
    @Override
    public void onPause() {
        // The listener is always unregistered on pause, while shake_sensor keeps its value so
        // onResume can restore it.
        super.onPause();
        try {
            sensorManager.unregisterListener(this);
            Log.e("sensor", "onPause - sensor listener 해제");
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 권한 체크(앱 실행 시 사용자 동의 얻기)
     */
    private boolean checkPerm() {
        // True only when phone state, storage and camera are all granted, plus READ_PHONE_NUMBERS
        // from API 30. Any missing one sends onCreate to PermissionCheckActivity.
        boolean readPhoneNumberPermYN = true;
        if (Build.VERSION.SDK_INT >= 30) {
            readPhoneNumberPermYN = (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED);
        }

        return (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                // API level 30 이상 READ_PHONE_NUMBERS 권한 체크
                && readPhoneNumberPermYN
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Callable from any thread because the script is posted to the WebView's thread. The argument
     * is quoted as a JSON string literal, so f with {"a":1} runs f("{\"a\":1}") and the page must
     * parse it. A null argument becomes the text "null", giving f("null").
     */
    public static void sendJavascript(final String functionName, final String arg) {
        Log.d("sysabex", "fulljavascript:" + functionName + ", arg:" + arg);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                runJavascript(functionName + "(" + toJsString(arg) + ");");
            }
        });
    }

    /**
     * String.valueOf turns null into "null" before quoting. Quotes, backslashes and control
     * characters are escaped, so the value stays one string argument.
     */
    private static String toJsString(String value) {
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * Uses evaluateJavascript from KitKat on. Older levels run the same script through a
     * javascript: URL passed to loadUrl.
     */
    private static void runJavascript(String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(script, null);
        } else {
            mWebView.loadUrl("javascript:" + script);
        }
    }

    /**
     * Same as the one-argument form but with three quoted strings, e.g.
     * androidBackBtn("a","b","c").
     */
    public static void sendJavascript(final String functionName, final String arg, final String arg2, final String arg3) {
        Log.d("sysabex", "functionName:" + functionName + ", arg:" + arg + ", arg:" + arg2 + ", arg:" + arg3);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                runJavascript(functionName + "(" + toJsString(arg) + "," + toJsString(arg2) + "," + toJsString(arg3) + ");");
            }
        });
    }


    /**
     * A network counts as connected when it uses cellular, Wi-Fi or VPN transport. From API 23 the
     * active network's capabilities are checked; before that, the active NetworkInfo's type.
     * Server reachability is not tested, and other transports such as Ethernet count as offline.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        if (cm != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE ||
                            activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ||
                            activeNetwork.getType() == ConnectivityManager.TYPE_VPN) {
                        Log.d("sysabex", Build.VERSION.SDK_INT + " - 모바일(3G/LTE)/WIFI 연결됨");
                        return true;
                    }
                }
            } else {
                Network network = cm.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        Log.d("sysabex", Build.VERSION.SDK_INT + " - 모바일(3G/LTE)/WIFI 연결됨");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Finishes the activity. Below API 8 it asks ActivityManager to restart the package at once.
     * Otherwise a background thread keeps scanning running processes until this one's importance
     * reaches IMPORTANCE_BACKGROUND, and only then calls restartPackage. Thread.yield and break
     * restart the scan, so the loop spins until then.
     */
    @SuppressWarnings("deprecation")
    private void exitApp() {
        finish();
        if (Integer.parseInt(Build.VERSION.SDK) < 8) {

            ActivityManager am = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);

            am.restartPackage(getPackageName());

        } else {

            Thread thread = new Thread(new Runnable() {
                public void run() {

                    ActivityManager am = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
                    String packageName = getApplicationInfo().processName;

                    while (true) {
                        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
                        Iterator<ActivityManager.RunningAppProcessInfo> procIterator = procList.iterator();

                        while (procIterator.hasNext()) {
                            ActivityManager.RunningAppProcessInfo proc = procIterator.next();
                            if (proc.processName.equals(packageName)) {
                                if (proc.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                                    am.restartPackage(getPackageName());
                                    return;
                                }
                                Thread.yield();
                                break;
                            }
                        }
                    }
                }
            });

            thread.start();
            thread.setName("Process Killer");
        }
    }

    /**
     * Public entry to the same background download-and-save used for savePhoto? URLs.
     */
    public void DownloadImageNative(String url) {
        new DownloadImage().execute(url);
    }

    /**
     * Fetches an image off the main thread. onPostExecute then saves it on the main thread, or
     * shows an error toast when the result is null.
     */
    public class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        private String TAG = "DownloadImage";

        /**
         * Any failure, and any stream BitmapFactory cannot decode, yields null, which
         * onPostExecute reports as an error.
         */
        private Bitmap downloadImageBitmap(String sUrl) {
            Bitmap bitmap = null;
            try {
                InputStream inputStream = new URL(sUrl).openStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (Exception e) {
                Log.d(TAG, "Exception 1, Something went wrong!");
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected Bitmap doInBackground(String... url) {
            return downloadImageBitmap(url[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result == null) {
                Toast.makeText(MainActivity.this, "오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
                return;
            }
            // saveImage builds its own timestamped name, so the name passed here does not become
            // the file name.
            saveImage(MainActivity.this, result, "my_image.png");
        }
    }

    /**
     * Writes the bitmap as PNG to the public Downloads folder under a name like
     * yyyy_MM_dd_HH_mm_ss_downimage.PNG. It shows a toast on success or failure, and on success
     * asks the media scanner to index the file so galleries show it. It runs on the calling
     * thread, here the main thread.
     */
    public void saveImage(Context context, Bitmap bitmap, String name) {
        String extStorageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_", Locale.KOREA);
        String strDate = sdfNow.format(new Date());
        File file = new File(extStorageDirectory, strDate + "downimage.PNG");
        OutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
            Toast.makeText(this, "저장되었습니다.", Toast.LENGTH_LONG).show();
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the Base64 digest, without line breaks, of the first signing certificate under the
     * JCA name "SHA" (SHA-1), and logs it. Returns null when Kakao's Utility cannot read the
     * package info or when every digest attempt fails.
     */
    public static String getKeyHash(final Context context) {
        PackageInfo packageInfo = Utility.getPackageInfo(context, PackageManager.GET_SIGNATURES);
        if (packageInfo == null)
            return null;

        for (Signature signature : packageInfo.signatures) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                Log.d("sysabex", "키스토어 hash  : " + keyHash);
                return keyHash;
            } catch (NoSuchAlgorithmException e) {
                Log.d("sysabex", "Unable to get MessageDigest. signature=" + signature, e);
            }
        }
        return null;
    }

    /**
     * Routes results by request code: uploads, PermissionCheckActivity, the QR scanner, request
     * 3399, and everything else, which goes first to the Kakao session. An upload result that is
     * not RESULT_OK skips the first branch and lands in the last one, where the pending callbacks
     * are answered with null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("sysabex", "requestCode : " + requestCode + " resultCode : " + resultCode);

        if (requestCode == INPUT_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // No pending callback means there is nothing to answer.
                if (mFilePathCallback == null) {
                    super.onActivityResult(requestCode, resultCode, intent);
                    return;
                } else if(intent != null && intent.getClipData() != null) {
                    ClipData mClipData = intent.getClipData();

                    if (mClipData != null) {
                        Uri[] results = new Uri[mClipData.getItemCount()];
                        for (int ii = 0; ii < mClipData.getItemCount() ; ii++) {
                            Uri item = mClipData.getItemAt(ii).getUri();
                            Log.e("FAT=", "일반폰/다중 : " + item.toString());
                            results[ii] = item;
                        }
                    mFilePathCallback.onReceiveValue(results);
                    mFilePathCallback = null;
                    }
                } else {
                    // A single result, or a camera capture whose intent has no data, goes through
                    // getResultUri, which falls back to mCameraPhotoPath.
                    Uri[] results = new Uri[]{getResultUri(intent)};
                    mFilePathCallback.onReceiveValue(results);
                    mFilePathCallback = null;
                }
            } else {
                if (mUploadMessage == null) {
                    super.onActivityResult(requestCode, resultCode, intent);
                    return;
                } else {
                    // Pre-Lollipop path: one Uri, resolved to a real file path by getResultUri.
                    Uri result = getResultUri(intent);
                    Log.d(getClass().getName(), "openFileChooser : " + result);
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            }

        } else if (requestCode == FLAG_AUTHCHECK) {
            if (resultCode != RESULT_OK) {
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
            // QR코드 스캔 결과 처리
            IntentResult qrscanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            // Cancellation or empty content shows a toast. Otherwise
            // {"promiseId":CommonCode.qrPromiseId,"data":{"param":contents}} goes to
            // android_recv_message_from_native.
            if (qrscanResult == null) {
                // 취소됨
                Toast.makeText(this, "QR스캔이 취소되었습니다.", Toast.LENGTH_LONG).show();
            } else if(("").equals(qrscanResult.getContents()) || qrscanResult.getContents() == null) {
                Toast.makeText(this, "QR스캔이 취소되었습니다.", Toast.LENGTH_LONG).show();
            }else{
                Map<String, Object> logItem = new HashMap<>();
                logItem.put("promiseId", CommonCode.qrPromiseId);
                Map<String, String> postMap = new HashMap<>();
                postMap.put("param",qrscanResult.getContents());
                logItem.put("data", postMap);

                JSONObject json = new JSONObject(logItem);
                sendJavascript("android_recv_message_from_native", json.toString());
            }
        } else if (requestCode == 3399) {
            // Only RESULT_OK sends an answer. The answer is "N" without READ_CALL_LOG, also "N"
            // from API 23 when drawing over other apps is not allowed, and "Y" otherwise. Each
            // case sends
            // {"sid":"whowho","promiseId":CommonCode.callPromiseId,"data":{"responsUseYN":...}}
            // and stores the same letter as callUseYN in the "callUse" preferences, written
            // synchronously by commit.
            if (resultCode == Activity.RESULT_OK) {
                // responsUseYN Y/N에 따라서 js 함수 호출
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) { //READ_CALL_LOG 권한 미동의 무조건 'N'
                    Map<String, Object> logItem = new HashMap<>();
                    logItem.put("sid","whowho");
                    logItem.put("promiseId", CommonCode.callPromiseId);
                    Map<String, String> postMap = new HashMap<>();
                    postMap.put("responsUseYN","N");
                    logItem.put("data", postMap);
                    Log.d("sysabex", "responsUseYN== N");
                    sendJavascript("android_recv_message_from_native", new JSONObject(logItem).toString());

                    // 사용자 선택 callUseYN 저장
                    SharedPreferences pref = context.getSharedPreferences("callUse",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("callUseYN", "N");
                    editor.commit();

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(context)) { // 오버레이 권한이 없으면 'N'
                            Map<String, Object> logItem = new HashMap<>();
                            logItem.put("sid","whowho");
                            logItem.put("promiseId", CommonCode.callPromiseId);
                            Map<String, String> postMap = new HashMap<>();
                            postMap.put("responsUseYN","N");
                            logItem.put("data", postMap);
                            Log.d("sysabex", "responsUseYN== N");
                            sendJavascript("android_recv_message_from_native", new JSONObject(logItem).toString());

                            // 사용자 선택 callUseYN 저장
                            SharedPreferences pref = context.getSharedPreferences("callUse",Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("callUseYN", "N");
                            editor.commit();
                        }else{
                            Map<String, Object> logItem = new HashMap<>();
                            logItem.put("sid","whowho");
                            logItem.put("promiseId", CommonCode.callPromiseId);
                            Map<String, String> postMap = new HashMap<>();
                            postMap.put("responsUseYN","Y");
                            logItem.put("data", postMap);
                            Log.d("sysabex", "responsUseYN== Y");
                            sendJavascript("android_recv_message_from_native", new JSONObject(logItem).toString());

                            // 사용자 선택 callUseYN 저장
                            SharedPreferences pref = context.getSharedPreferences("callUse",Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("callUseYN", "Y");
                            editor.commit();
                        }
                    }else{
                        Map<String, Object> logItem = new HashMap<>();
                        logItem.put("sid","whowho");
                        logItem.put("promiseId", CommonCode.callPromiseId);
                        Map<String, String> postMap = new HashMap<>();
                        postMap.put("responsUseYN","Y");
                        logItem.put("data", postMap);
                        Log.d("sysabex", "responsUseYN== Y");
                        sendJavascript("android_recv_message_from_native", new JSONObject(logItem).toString());

                        // 사용자 선택 callUseYN 저장
                        SharedPreferences pref = context.getSharedPreferences("callUse",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("callUseYN", "Y");
                        editor.commit();
                    }
                }
            }

        } else {
            // The Kakao session gets the first chance. When it consumes the result, the upload
            // callbacks are left untouched.
            if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, intent)) {
                return;
            }
            // Otherwise any pending upload is answered with null, and both callbacks are dropped.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mFilePathCallback = null;
            mUploadMessage = null;

            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Handles window.open and file inputs for mWebView. Popups become a child WebView inside
     * mWebView. File inputs store their callback and open the native chooser, whose result comes
     * back through onActivityResult or the album picker.
     */
    public class CustomWebChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, android.os.Message resultMsg) {
            Log.d("windows.open", "onCreateWindow");

            // The hit test only logs the link that opened the window. The popup's URL arrives
            // through the transport below.
            if (mWebView.getHitTestResult().getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE || mWebView.getHitTestResult().getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                String url;
                url = mWebView.getHitTestResult().getExtra();
                Log.e("sysabex", "childView shouldOverrideUrlLoading url2 => " + url);
            }

            // Removing all children drops any earlier popup, so at most one child view exists.
            view.removeAllViews();
            childView = new WebView(view.getContext());
            childView.getSettings().setJavaScriptEnabled(true);
            childView.setWebChromeClient(this);
            // The popup gets a plain client. It handles savePhoto? and saveFile? like the main
            // client and loads all other URLs itself, so intent:, tel: and sms: links are not
            // routed out. It has no JavaScript bridge.
            childView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    Log.e("sysabex", "childView shouldOverrideUrlLoading url => " + url);
                    // URLs containing youtube.com load directly in the popup before the download
                    // markers are checked.
                    if (url.contains("youtube.com")) {
                        return false;
                    }
                    if (url.contains("savePhoto?")) {
                        int start = url.indexOf("?");
                        String url2download = url.substring(start + 1);
                        new DownloadImage().execute(url2download);
                        return true;
                    }
                    if (url.contains("saveFile?")) {
                        try {
                            url = URLDecoder.decode(url, "UTF-8");
                        } catch (Exception e) {
                        }
                        int start = url.indexOf("?");
                        String url2download = url.substring(start + 1);

                        int fileNameStart = url.indexOf("&fileName=");
                        String filename = url.substring(fileNameStart + 10);

                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url2download));

                        String extension = filename.substring(filename.lastIndexOf(".") + 1, filename.length()).toLowerCase();
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                        request.allowScanningByMediaScanner();
                        request.setTitle(filename);
                        request.setMimeType(mimeType);
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                        String cookies = CookieManager.getInstance().getCookie(url2download);
                        request.addRequestHeader("Cookie", cookies);
                        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        dm.enqueue(request);
                        Toast.makeText(getApplicationContext(), "다운로드를 시작합니다.", Toast.LENGTH_LONG).show();
                        return true;
                    }
                    return false;
                }
            });
            childView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            childView.getSettings().setTextZoom(100);
            // The main WebView's content may be scrolled, so placing the child at the current
            // scroll offset lines it up with the visible area.
            childView.setY(view.getScrollY());

            childView.getSettings().setDomStorageEnabled(true);
            childView.getSettings().setJavaScriptEnabled(true);
            childView.getSettings().setUseWideViewPort(true);
            childView.getSettings().setSupportZoom(true);
            childView.getSettings().setBuiltInZoomControls(true);
            childView.getSettings().setAllowFileAccess(true);
            childView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            childView.getSettings().setAppCacheEnabled(true);
            childView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            childView.getSettings().setSupportMultipleWindows(true);

            view.addView(childView);
            // Handing the new view back through the WebViewTransport and sending the message tells
            // the WebView where the popup loads. Returning true confirms a window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(childView);
            resultMsg.sendToTarget();

            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // Called when the popup closes itself. It is removed from mWebView and childView is
            // cleared, so back presses navigate again.
            Log.d("windows.open", "onCloseWindow");
            super.onCloseWindow(window);
            mWebView.removeView(window);
            childView = null;
        }

        // For Android 3.0+
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // Oldest overload: opens a plain GET_CONTENT picker with TYPE_IMAGE instead of the
            // custom dialog. Its result returns with INPUT_FILE_REQUEST_CODE.
            mUploadMessage = uploadMsg;


            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(TYPE_IMAGE);
            startActivityForResult(i, INPUT_FILE_REQUEST_CODE);
        }

        // For Android 3.0+
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // Forwards to the three-argument form with an empty capture value.
            openFileChooser(uploadMsg, acceptType, "");
        }

        //For Android 4.1
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Stores the single-Uri callback and opens the same chooser that newer versions use.
            mUploadMessage = uploadMsg;

            imageChooser();
        }

        // For Lollipop 5.0+ Devices
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A callback still pending from an earlier chooser is answered with null before the
            // new one is stored. cameraMode follows the input's capture setting; if reading it
            // throws, the value left by the last navigation stays.
            System.out.println("WebViewActivity A>5, OS Version : " + Build.VERSION.SDK_INT + "\t onSFC(WV,VCUB,FCP), n=3");

            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }

            mFilePathCallback = filePathCallback;
            try {
                // null체크 처리
                cameraMode = fileChooserParams.isCaptureEnabled();
            } catch (Exception e) {

            }
            Log.e("fileChooserParams", cameraMode + "");

            imageChooser();

            return true;
        }

        /**
         * Delegates to imageChooserDo on the activity.
         */
        private void imageChooser() {
            imageChooserDo();
        }
    }

    /**
     * Builds a camera intent only when a camera app exists and a temp file could be made;
     * otherwise it is null. In camera mode with a camera intent, the camera starts at once.
     * Otherwise a non-cancelable dialog lists camera, album and file. The chosen row starts the
     * camera, the TedImagePicker multi-image picker, or the PDF/image picker.
     */
    public void imageChooserDo() {
        Log.e("image", "imageChooser()");

        // Camera capture image intent
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (captureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
                captureIntent.putExtra("PhotoPath", mCameraPhotoPath);
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e(getClass().getName(), "Unable to create Image File", ex);
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {

                // Above API 23 the camera gets a FileProvider URI. The stored path is a file: URI
                // in both cases, so getResultUri can return it directly.
                if (Build.VERSION.SDK_INT > 23) {
                    Uri FixUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", photoFile);
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FixUri);
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                } else {
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                }
            } else {
                captureIntent = null;
            }
        }

        // Create file chooser intent
        final Intent takePictureIntent = captureIntent;
        final Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // Allowing multiple selection makes results arrive as ClipData, which onActivityResult
        // turns into a Uri array.
        contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        contentSelectionIntent.setType(TYPE_IMAGE);
        // 선택 가능한 file type 지정
        contentSelectionIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf", "image/*"});

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TYPE_IMAGE);

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "작업 선택");

        Intent[] extraIntents = {};
        if (takePictureIntent != null) {
            extraIntents = new Intent[]{takePictureIntent, contentSelectionIntent};
        }
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

        // 카메라 모드에서는 카메라만 실행
        if (cameraMode && takePictureIntent != null) {
            startActivityForResult(takePictureIntent, INPUT_FILE_REQUEST_CODE);
        } else {
            // Marks the dialog as open so onResume does not cancel the callback while it is shown.
            // Any row tap clears it again.
            imageUpload = true;

            // Three rows, each icon paired with the label at the same index. The click handler
            // picks the action by comparing labels, so labels and handlers must change together.
            int [] images = {R.drawable.btn_call, R.drawable.btn_call, R.drawable.btn_call};
            String [] texts = {"카메라", "앨범", "파일(PDF/이미지)"};
            List<HashMap<String, Object>> alterdialoglist = new ArrayList<HashMap<String, Object>>();
            for(int i=0; i < images.length; i++) {
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("image", images[i]);
                item.put("text", texts[i]);
                alterdialoglist.add(item);
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);					// ... Dialog 생성
            final LayoutInflater inflater = getLayoutInflater();
            final View layout = inflater.inflate(R.layout.alert_dialog, null);			// ... layout 설정
            builder.setView(layout);																//... 커스터마이징한 View (layout)를 builder에 세팅

            // ... dialog생성 후, layout의 버튼 클릭 리스너 설정
            final ListView alterdialog_listview = (ListView)layout.findViewById(R.id.listview_alterdialog_list);
            final AlertDialog dialog = builder.create();

            SimpleAdapter sAdapter = new SimpleAdapter(MainActivity.this, alterdialoglist,
                    R.layout.alert_dialog_row,
                    new String[] {"image", "text"},
                    new int[] { R.id.alertDialogItemImageView, R.id.alertDialogItemTextView});
            alterdialog_listview.setAdapter(sAdapter);
            alterdialog_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    imageUpload = false;
                    final String itemName = texts[position];
                    if("카메라".equals(itemName)){
                        startActivityForResult(takePictureIntent, INPUT_FILE_REQUEST_CODE);
                    }else if("파일(PDF/이미지)".equals(itemName)){
                        startActivityForResult(contentSelectionIntent, INPUT_FILE_REQUEST_CODE);
                    }else if("앨범".equals(itemName)){
                        Log.e("image", "앨범");
                        // The picker hides its camera tile, and the selected Uris are passed to
                        // mFilePathCallback in selection order.
                        TedImagePicker.with(MainActivity.this)
                                .showCameraTile(false)
                                .startMultiImage(uriList -> {
                                    // 선택한 이미지들을 업로드 콜백으로 전달
                                    Uri[] results = new Uri[uriList.size()];
                                    for (int ii = 0; ii < uriList.size() ; ii++) {
                                        Uri item = uriList.get(ii);
                                        Log.e("FAT=", "일반폰/다중 : " + item.toString());
                                        results[ii] = item;
                                    }
                                    mFilePathCallback.onReceiveValue(results);
                                    mFilePathCallback = null;
                                });
                    }
                    dialog.dismiss();
                }
            });

            // The dialog cannot be dismissed without choosing a row, so the callback moves on to
            // one of the three flows.
            dialog.setCancelable(false);
            // AlertDialog background 설정
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    // 파일 선택 결과 Uri 반환, 데이터가 없으면 카메라 촬영 경로 사용
    private Uri getResultUri(Intent data) {
        // With no data string, as after a camera capture, the saved camera path is returned, or
        // null if there is none. On Lollipop and later the data string itself is parsed, e.g. a
        // content: URI. Older levels resolve a real path through RealPathUtil and prefix "file:".
        Uri result = null;
        if (data == null || TextUtils.isEmpty(data.getDataString())) {
                if (mCameraPhotoPath != null) {
                    result = Uri.parse(mCameraPhotoPath);
                }
        } else {
            String filePath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "" : "file:";
            result = Uri.parse(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? data.getDataString() : filePath + RealPathUtil.getRealPath(this, data.getData()));
        }
        return result;
    }

    /**
     * Creates an empty file named "JPEG_<yyyyMMdd_HHmmss>_" plus a unique suffix from
     * createTempFile and ".jpg". Above API 23 it lives in the app's internal files directory and
     * is shared with the camera through the FileProvider, so that directory must be in the
     * provider's paths. Older levels use the public Pictures folder, created if missing.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if(Build.VERSION.SDK_INT > 23) {
            storageDir = getFilesDir();
        }
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        return imageFile;
    }

    // 알림 취소 후 WellaVik mVaccine 종료 안내
    public void realtimefinish() {
        // Cancels the two notifications whose ids come from Global and shows a closing toast. It
        // is called before the process is killed from the permission dialogs and from the
        // back-press exit.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(Global.MESSAGE_ID);
        mNotificationManager.cancel(Global.MESSAGE_ID1);
        Toast.makeText(this, "WellaVik mVaccine을 종료합니다.", Toast.LENGTH_SHORT).show();
    }

    // 딥링크 처리
    public void sendactionCheck(){
        // Delivers the launch-time deep link at most once. It is sent only while
        // deepLinkPageFinish is false, and the flag becomes true in any case, after which onResume
        // handles action links itself.
        if(!deepLinkPageFinish && deepLinkUrl!=null && !deepLinkUrl.isEmpty()) {
            Log.e("onPageFinished", deepLinkUrl);
            mWebViewInterface.sendactionResult(deepLinkUrl);
        }
        deepLinkPageFinish = true;
    }

    // 미디어 스캔 요청
    public void filescan(File file) {
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    // 푸시 메시지 본문의 ***! 또는 ***~ 구간을 읽어 화면 이동
    public void moveLinkView() {

        // Turns the push message into navigation. Text between two "***!" markers holds key=value
        // pairs separated by "|" and is sent as {"sid":"push_link","data":{...}}. Text between two
        // "***~" markers is passed to sendactionResult. Toast codes: E101 no message, E102 empty
        // text, E103 malformed body, E104 no marker.
        if(msg == null) {
            Log.d("PushNotiReceiver", CommonCode.pushNotiMsgId + " MSG_ID 값이 없습니다.");
            Toast.makeText(this, "화면 이동에 실패하였습니다.[E101]", Toast.LENGTH_LONG).show();
        } else if("".equals(msg.msgText)) {
            Log.d("PushNotiReceiver", CommonCode.pushNotiMsgId + " msg.msgText 값이 없습니다.");
            Toast.makeText(this, "화면 이동에 실패하였습니다.[E102]", Toast.LENGTH_LONG).show();
        }else {
            Log.d("PushNotiReceiver", "msg.msgId" + msg.msgId);
            Log.d("PushNotiReceiver", "msg.msgText" + msg.msgText);
            if (msg.msgText.indexOf("***!") > -1) {
                try {
                    // The fixed padding on both sides keeps split from dropping an empty last
                    // piece, so a body with two markers yields three parts. For "Go
                    // ***!page=a|id=7***! now", part 1 is "page=a|id=7" and the page receives
                    // {"page":"a","id":"7"}. With one marker only two parts exist, so reading part
                    // 2 throws and E103 is shown.
                    String getStrMsg = "8478172983" + msg.msgText + "8478172983";
                    String[] getStrMsgArr = getStrMsg.split("\\*\\*\\*!");

                    Log.d("msg.msgText", "0***!" + getStrMsgArr[0]);
                    Log.d("msg.msgText", "1***!" + getStrMsgArr[1]);
                    Log.d("msg.msgText", "2***!" + getStrMsgArr[2]);

                    String[] value = getStrMsgArr[1].split("\\|");

                    Map<String, Object> logItem = new HashMap<>();
                    logItem.put("sid", "push_link");
                    Map<String, String> postMap = new HashMap<>();
                    for (int i=0; i<value.length; i++){
                        // Each pair is split on "=". A pair without "=" throws and shows E103, and
                        // "a=b=c" keeps only "b" as the value of "a". Duplicate keys keep the last
                        // value.
                        String[] notiStr = value[i].split("=");
                        postMap.put(notiStr[0],notiStr[1]);
                    }
                    logItem.put("data", postMap);
                    sendJavascript("android_recv_event_from_native", new JSONObject(logItem).toString());
                    Log.d("msg.msgText", "JSONDATA" + new JSONObject(logItem).toString());
                    Toast.makeText(this, "(로그인 후)화면 이동을 시작합니다.", Toast.LENGTH_LONG).show();
                }catch(Exception e) {
                    Toast.makeText(this, "화면 이동에 실패하였습니다.[E103]", Toast.LENGTH_LONG).show();
                }
            }else if (msg.msgText.indexOf("***~") > -1) {
                try {
                    String getStrMsg = "8478172983" + msg.msgText + "8478172983";
                    String[] getStrMsgArr = getStrMsg.split("\\*\\*\\*~");

                    Log.d("msg.msgText", "0***~" + getStrMsgArr[0]);
                    Log.d("msg.msgText", "1***~" + getStrMsgArr[1]);
                    Log.d("msg.msgText", "2***~" + getStrMsgArr[2]);

                    // The middle part, e.g. "x" from "***~x***~", is passed on as the action path.
                    mWebViewInterface.sendactionResult(getStrMsgArr[1]);

                    Toast.makeText(this, "(로그인 후)화면 이동을 시작합니다.", Toast.LENGTH_LONG).show();
                }catch(Exception e) {
                    Toast.makeText(this, "화면 이동에 실패하였습니다.[E103]", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "화면 이동에 실패하였습니다.[E104]", Toast.LENGTH_LONG).show();
            }
        }
    }

    // 자동 가로모드 처리
    public void rotate(String disp) {
        // "l" requests landscape only when the screen is portrait, and "p" requests portrait only
        // when it is landscape; other values do nothing. The requested orientation stays fixed
        // afterwards, so the screen no longer follows the sensor until another request.
        if("l".equals(disp) && getResources().getConfiguration().orientation == getResources().getConfiguration().ORIENTATION_PORTRAIT) {
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } catch(IllegalStateException e) {
                Log.e("ORIENTATION_PORTRAIT", "catch");
            }
        }
        if("p".equals(disp) && getResources().getConfiguration().orientation == getResources().getConfiguration().ORIENTATION_LANDSCAPE) {
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch(IllegalStateException e) {
                Log.e("ORIENTATION_PORTRAIT", "catch");
            }
        }
    }

    /**
     * Builds the long-press menu only for images whose address is an http or https URL; any other
     * image shows an error toast. Exceptions while building the menu are swallowed, so no menu
     * appears.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,  ContextMenu.ContextMenuInfo menuInfo) {
        try {
            super.onCreateContextMenu(menu, v, menuInfo);

            final WebView.HitTestResult webviewHittestResult = mWebView.getHitTestResult();
            final String DownloadImageUrl = webviewHittestResult.getExtra();

            if (webviewHittestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                    webviewHittestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                if (URLUtil.isNetworkUrl(DownloadImageUrl)) {
                    menu.add(0, 1, 0, "이미지 저장").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            String[] PERMISSIONS = {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            };
                            // The name is guessed from the URL. When no MIME type matches its
                            // extension, the extension is replaced by ".png", so "img.xyz" becomes
                            // "img.png". The file goes to public Downloads through
                            // DownloadManager, and the toast appears as soon as the download is
                            // queued.
                            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(DownloadImageUrl);
                            String filename = URLUtil.guessFileName(DownloadImageUrl, DownloadImageUrl, fileExtension);
                            String mimeType = null;
                            if (fileExtension != null) {
                                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                            }
                            if (mimeType == null) {
                                filename = filename.replace(filename.substring(filename.lastIndexOf(".")), ".png");
                            }

                            DownloadManager.Request request = new DownloadManager.Request(
                                    Uri.parse(DownloadImageUrl));
                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility(
                                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                            dm.enqueue(request);
                            Toast.makeText(MainActivity.this, "다운로드 했습니다.", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    });
                    menu.add(0, 2, 0, "이미지 복사").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Copies the image address as plain text, not the image data.
                            String copytext = webviewHittestResult.getExtra();
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("label", copytext);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(MainActivity.this, "클립보드에 복사했습니다.", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    });
                    menu.add(0, 3, 0, "공유").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // 이미지 공유
                            List<Target> targets = new ArrayList<>();
                            // Picasso loads the image into this target. onBitmapLoaded writes it
                            // to a file through getLocalBitmapUri and opens the share chooser;
                            // load failures are ignored.
                            Target target = new Target() {
                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                }

                                @Override
                                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                    // 전달받은 Bitmap을 파일로 저장한 Uri로 공유
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("image/*");

                                    intent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));

                                    // From API 24 the stream is a FileProvider content URI, so the
                                    // receiving app needs the read permission granted on the
                                    // intent.
                                    if (android.os.Build.VERSION.SDK_INT >=	Build.VERSION_CODES.N) { // API 24 이상.
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 임시권한부여
                                    }

                                    startActivity(Intent.createChooser(intent, "Share Image"));
                                }

                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                }
                            };
                            targets.add(target);

                            // Target이 수거되지 않도록 View에 보관
                            ImageView imageView = MainActivity.this.findViewById(R.id.main_target);
                            imageView.setTag(target);

                            Picasso.get().load(DownloadImageUrl).into((Target) imageView.getTag());

                            return false;
                        }

                    });
                }else{
                    Toast.makeText(this, "오류가 발생하였습니다.",Toast.LENGTH_SHORT).show();
                }
            }
        }catch (Exception e){

        }
    }

    // 공유용 비트맵을 파일로 저장하고 Uri 반환
    public Uri getLocalBitmapUri(Bitmap bmp) {
        // Writes the bitmap as PNG into the app's external Pictures directory under "shareimage"
        // plus the current milliseconds. It returns a FileProvider URI above API 23 or a file URI
        // before that, and null on an I/O error. PNG is lossless, so the quality value 90 has no
        // effect.
        Uri bmpUri = null;
        try
        {
            File file =  new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shareimage" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            if(Build.VERSION.SDK_INT > 23) {
                bmpUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file);
            }else{
                bmpUri = Uri.fromFile(file);
            }

        } catch(IOException e)
        {
            e.printStackTrace();
        }
        return bmpUri;
    }

}

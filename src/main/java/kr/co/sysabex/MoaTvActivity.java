/*
 * Shows a web page in a WebView. The page comes either from a "url" extra or from an incoming data
 * URI, and before Android P streaming pages go to MoaTvVideoActivity instead. The WebViewClient
 * loads every link itself. ChromeClient overlays full-screen video and sets the shared
 * fullscreenmode flag, which onBackPressed reads to choose between re-hiding the system bars,
 * going back in history or a two-press exit. A long press on a web image offers download,
 * copy-address and share actions. The static web and context fields are set in onCreate and used
 * by the anonymous callbacks.
 */
package kr.co.sysabex;

import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MoaTvActivity extends AppCompatActivity {


    ImageButton btn_close;
    TextView top_title;

    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * leaves the screen.
     */
    private long backKeyPressedTime = 0;
    /**
     * Text shown on the first back press; the data-URI path sets it again.
     */
    String end_msg = "한번 더 누르면 영업지원으로 이동합니다.";
    /**
     * Application context saved in onCreate; the posted Runnables start MoaTvVideoActivity through
     * it, so they add FLAG_ACTIVITY_NEW_TASK.
     */
    public static Context context;
    /**
     * Static so the anonymous client and Runnables reach the same view; each onCreate replaces it.
     */
    private static WebView web;
    /**
     * Last URL handed to the WebView by onCreate or by the client.
     */
    private String preUrl = "";
    /**
     * True while ChromeClient shows a full-screen custom view; onBackPressed reads it.
     */
    private Boolean fullscreenmode = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 액션바 없애기

        setContentView(R.layout.activity_moa_tv);

        top_title = (TextView) findViewById(R.id.top_title);
        context = this.getApplicationContext();
        // FLAG_SECURE blocks screenshots of this window and keeps its content off non-secure
        // displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        web = (WebView) findViewById(R.id.main_webview);
        // Registering the WebView makes a long press on it call onCreateContextMenu.
        registerForContextMenu(web);
        web.getSettings().setJavaScriptEnabled(true); // 자바 스크립트를 사용할 수 있음
        web.getSettings().setBuiltInZoomControls(true); // 줌을 사용할 수 있음
        web.getSettings().setSupportZoom(true); // 줌 지원
        web.getSettings().setUseWideViewPort(true); // wide viewport 를 사용하도록 설정
        web.getSettings().setLoadWithOverviewMode(true); // 컨텐츠가 웹뷰보다 클 때 스크린 크기에 맞게 조정
        web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); // 스크롤바 구현
        web.getSettings().setAllowFileAccess(false);// 파일 접근 불가능하도록 설정
        web.setScrollbarFadingEnabled(false); // 스크롤바가 사라지지 않도록 함
        web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 캐쉬안함
        web.getSettings().setAppCacheEnabled(false); // 캐쉬 기능도 모두 종료
        web.getSettings().setMediaPlaybackRequiresUserGesture(false);//자동재생
        web.getSettings().setAllowContentAccess(true);
        web.getSettings().setLoadsImagesAutomatically(true);

        String agentStr = web.getSettings().getUserAgentString();
        web.getSettings().setUserAgentString(agentStr + "");

        web.setWebViewClient(new WebViewClient() {



            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("sysabex", "MoaTvActivity` shouldOverrideUrlLoading url => " + url);


                // Before Android P a URL containing moatvstream opens MoaTvVideoActivity with the
                // URL as the "url" extra; posting the start to the view defers it to a later turn
                // of the UI thread's queue.
                if (url.contains("moatvstream")) {

                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
                        web.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent i = new Intent(context.getApplicationContext(), MoaTvVideoActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.putExtra("url", url);
                                context.startActivity(i);
                                if(preUrl.contains("moatv")){
                                }
                            }
                        });
                    }else{
                        // From P on, stream URLs load in this view and are recorded as preUrl like
                        // any other link.
                        preUrl = url;
                        view.loadUrl(url);
                    }
                } else if (url.contains("sagapp://home")) {
                    finish();
                } else {
                    preUrl = url;
                    view.loadUrl(url);
                }
                return true;
            }
        });

        web.setWebChromeClient(new ChromeClient());

        // A data URI means the screen was opened from a link; without one, the "url" extra names
        // the page.
        if (getIntent() != null) {
            if (getIntent().getData() != null) {
                // 암시적 인텐트
                Log.e("MoaTvActivity", "암시적 인텐트");
                String msg = getIntent().getData().toString();
                String msgReplaceAllNotUseStr = getUrl(msg).replaceAll("", "").trim();
                Log.e("getUrl replaceAll", msgReplaceAllNotUseStr);

                // A # in the value marks a page to show in this WebView; without one, the URL
                // opens in an external app and this screen closes.
                if(msgReplaceAllNotUseStr.contains("#")) {
                    Log.e("msgUrlLin", "#");
                    String msgUrlLin = msgReplaceAllNotUseStr.replaceAll("#", "");
                    if (!msgUrlLin.startsWith("http://") && !msgUrlLin.startsWith("https://")) {
                        msgUrlLin = "http://" + msgUrlLin;
                    }
                    String[] domainstr =  msgUrlLin.split("/");
                    String domain = domainstr[2];
                    top_title.setText(domain);
                    end_msg = "한번 더 누르면 영업지원으로 이동합니다.";

                    // YouTube links force reverse landscape; an IllegalStateException from that
                    // call is only logged.
                    if(msgUrlLin.contains("youtube")){
                        try {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        } catch(IllegalStateException e){
                            Log.e("ORIENTATION_LANDSCAPE", "catch");
                        }
                    }

                    if (msgUrlLin.contains("moatvstream")) {
                        if(Build.VERSION.SDK_INT< Build.VERSION_CODES.P){
                            // finalurl is an effectively final copy for the Runnable. finish runs
                            // at once, and the queued Runnable starts the video activity
                            // afterwards through the application context.
                            String finalurl = msgUrlLin;
                            web.post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent i = new Intent(context.getApplicationContext(), MoaTvVideoActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.putExtra("url", finalurl);
                                    context.startActivity(i);
                                }
                            });
                            finish();
                        }else{
                            web.loadUrl(msgUrlLin);
                        }
                    } else {
                        preUrl = msgUrlLin;
                        web.loadUrl(msgUrlLin);
                    }
                }else{
                    Log.e("msgUrlLin", "@@@");
                    if (!msgReplaceAllNotUseStr.startsWith("http://") && !msgReplaceAllNotUseStr.startsWith("https://")) {
                        msgReplaceAllNotUseStr = "http://" + msgReplaceAllNotUseStr;
                    }
                    Log.e("msgUrlLin  ", "^" + msgReplaceAllNotUseStr + "^");
                    openPopupBrowser(msgReplaceAllNotUseStr);
                    finish();
                }
            } else {
                // 명시적 인텐트
                Log.e("MoaTvActivity", "명시적 인텐트");
                // The "url" extra is loaded directly; if it is absent, preUrl becomes null.
                preUrl = getIntent().getStringExtra("url");
                web.loadUrl(preUrl);
            }
        }

        // The close button finishes the activity without walking WebView history.
        btn_close = (ImageButton) findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Trims the URL and opens it with ACTION_VIEW through the WebView's context, so the system
     * chooses which app handles it.
     */
    public void openPopupBrowser(String url) {
        Log.d("sysabex", "url " + "Popup Open== " + url);
        String msgUrlLin = url.trim();
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(msgUrlLin));
        web.getContext().startActivity(it);
    }

    private String getUrl(String url) {
        String retUrl = "";
        if (!url.contains("url=")) {
        } else {
            retUrl = url.substring(url.indexOf("url=") + 4, url.length());
            Log.e("getUrl", retUrl);
        }
        return retUrl;
    }


    /**
     * Handles the WebView's full-screen video requests by overlaying the supplied view on the
     * window's decor view. When the video ends, it restores the saved system UI visibility and
     * orientation.
     */
    public class ChromeClient extends WebChromeClient {

        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;


        @Override
        public Bitmap getDefaultVideoPoster() {
            // With no custom view shown, a blank 50x50 ARGB bitmap serves as the poster; while one
            // is shown, the video_poster drawable is decoded.
            if (mCustomView == null) {
                return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.video_poster);
        }


        /**
         * Reverses onShowCustomView: it removes the overlay, restores the saved visibility and
         * orientation, and then tells the WebView through the callback that the view is gone.
         */
        @Override
        public void onHideCustomView() {
            Log.e("MoaTvActivity","onHideCustomView");
            fullscreenmode = false;

            ((FrameLayout) getWindow().getDecorView()).removeView(this.mCustomView);
            // Clearing the reference lets the next onShowCustomView take the show path.
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Log.e("MoaTvActivity","onHideCustomView");
            fullscreenmode = true;

            // If a view is already shown, the new request only hides the current one and the new
            // view is never attached, so fullscreenmode ends up false.
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = view;
            // Visibility and orientation are saved before they change so that onHideCustomView can
            // put them back.
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getRequestedOrientation();
            this.mCustomViewCallback = callback;
            ((FrameLayout) getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // IMMERSIVE lets a swipe bring the bars back, which is why onBackPressed applies the
            // same flags again.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }



    @Override
    public void onBackPressed() {
        Log.e("MoaTvActivity","onBackPressed fullscreenmode=" + fullscreenmode);

        // While a custom view fills the screen, Back only re-hides the system bars and does not
        // leave the video.
        if(fullscreenmode == true){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }else{
            // Otherwise Back walks WebView history first. With no history left, the first press
            // shows end_msg and a press within 2000 ms finishes: presses at 10000 and 11500 ms set
            // backKeyPressedTime to 10000, and the second press is at or before 12000, so it
            // exits.
            if (web.canGoBack()) {
                web.goBack();
            } else if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
                backKeyPressedTime = System.currentTimeMillis();
                Toast.makeText(this, end_msg, Toast.LENGTH_SHORT).show();
            } else if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, final ContextMenu.ContextMenuInfo menuInfo) {
        try {
            super.onCreateContextMenu(menu, v, menuInfo);
            final WebView.HitTestResult webviewHittestResult = web.getHitTestResult();
            final String DownloadImageUrl = webviewHittestResult.getExtra();
            if (webviewHittestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || webviewHittestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                if (URLUtil.isNetworkUrl(DownloadImageUrl)) {
                    // Queues the image with DownloadManager into the public Downloads directory;
                    // the toast appears once the request is enqueued, before the download
                    // finishes.
                    menu.add(0, 1, 0, "").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            String[] PERMISSIONS = {
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE, // 외부 저장소
                                    android.Manifest.permission.READ_EXTERNAL_STORAGE

                            };

                            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(DownloadImageUrl);
                            String fileName = URLUtil.guessFileName(DownloadImageUrl, DownloadImageUrl, fileExtension);
                            String mimeType = null;
                            if (fileExtension != null) {
                                mimeType = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                            }
                            // When the extension has no known MIME type, the name's extension is
                            // replaced with .png, e.g. "photo.xyz" becomes "photo.png".
                            if (mimeType == null) {
                                fileName = fileName.replace(fileName.substring(fileName.lastIndexOf(".")), ".png");
                            }

                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(DownloadImageUrl));
                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                            DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                            dm.enqueue(request);

                            Toast.makeText(MoaTvActivity.this, "다운로드 했습니다.", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    });

                    menu.add(0, 2, 0, "").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Copies the image URL to the clipboard as plain text.
                            String data = webviewHittestResult.getExtra();

                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("label", data);  // 이미지 주소를 클립보드에 복사
                            clipboard.setPrimaryClip(clip);

                            Toast.makeText(MoaTvActivity.this, "클립보드에 복사했습니다.", Toast.LENGTH_SHORT).show();

                            return false;
                        }
                    });

                    menu.add(0, 3, 0, "").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Picasso holds its Target only weakly, so the target is stored as a
                            // tag on an ImageView to keep it alive until the bitmap arrives.
                            List<Target> targets = new ArrayList<>();
                            Target target = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    // Once loaded, the bitmap is written to a local file and
                                    // offered through a share chooser; onBitmapFailed is empty, so
                                    // a failed load shows nothing.
                                    Intent sharing_intent = new Intent(Intent.ACTION_SEND);
                                    sharing_intent.setType("image/*");

                                    sharing_intent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
                                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                                        sharing_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //이미지 권한문제땜에 필요
                                    }
                                    startActivity(Intent.createChooser(sharing_intent, "Share Image"));
                                }

                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                }
                            };

                            targets.add(target);
                            ImageView imageView = findViewById(R.id.main_target);
                            imageView.setTag(target);
                            Picasso.get().load(DownloadImageUrl).into(target);
                            return false;
                        }
                    });
                } else {
                    Toast.makeText(this, "오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes the bitmap as a PNG named by the current time into the app's external Pictures
     * directory. Above API 23 it returns a content URI from the package's ".provider"
     * FileProvider, and otherwise a file URI. It returns null if writing throws IOException; the
     * quality argument has no effect for PNG.
     */
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shareimage" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            if (Build.VERSION.SDK_INT > 23) {
                bmpUri = FileProvider.getUriForFile(this.getApplicationContext(),
                        this.getApplicationContext().getPackageName() + ".provider", file);

            } else {
                bmpUri = Uri.fromFile(file);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }
}

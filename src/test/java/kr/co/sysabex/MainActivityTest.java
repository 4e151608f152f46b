package kr.co.sysabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.eltenor.appiron.android.AppIronServer;
import com.sun.net.httpserver.HttpServer;

import gun0912.tedimagepicker.TedImagePickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Collections;

import kr.co.sysabex.appiron.AppIronHelper;
import kr.co.sysabex.util.WebViewInterface;

/** The start and the main screen's jobs, through MainActivity as Android runs it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppIronServer appIron;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        // The server knows this package only as "5.0-44". The test below registers "4.9-43"
        // instead and gets result 8000.
        appIron = new AppIronServer().register("kr.co.sysabex", "5.0-44");
        // Both run before any test builds the activity, because the start checks them during
        // creation.
        AppSetup.pointAt(appIron);
        AppSetup.grantPermissions();
    }

    @After
    public void tearDown() {
        // Closing the server here makes any later start in the same test fail on the network; the
        // security test relies on this.
        appIron.close();
    }

    private void start(Intent intent) {
        // setup() runs create, start and resume; the idle() that follows lets work posted during
        // them run.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        webView = AppSetup.webView(activity);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // This takes the next started activity from the queue, or null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The newest download the app asked DownloadManager for. */
    private ShadowDownloadManager.ShadowRequest lastDownload() {
        DownloadManager dm = app.getSystemService(DownloadManager.class);
        long id = -1;
        // The last row's id is taken as the newest request.
        try (Cursor cursor = dm.query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
            }
        }
        return shadowOf(shadowOf(dm).getRequest(id));
    }

    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    private WebChromeClient chrome() {
        return shadowOf(webView).getWebChromeClient();
    }

    private WebViewInterface bridge() {
        // The page reaches the bridge under the name android_send_message_to_native.
        return (WebViewInterface) shadowOf(webView).getJavascriptInterface("android_send_message_to_native");
    }

    @Test
    public void startPassesTheChecksAndLoadsTheMainPage() {
        start(AppSetup.launcherIntent());

        // "0000" is the passing result. The session id and the token are filled only on a pass.
        assertEquals("0000", AppIronHelper.getAppironResult());
        assertFalse(AppIronHelper.getAppironSessionId().isEmpty());
        assertFalse(AppIronHelper.getAppironToken().isEmpty());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("file:///"));
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/index.html"));
        assertNotNull(bridge());
        // The default user agent gets " SAG" appended.
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" SAG"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // A passing start leaves no dialog, no started activity and no finishing screen behind.
        assertNull(dialog());
        assertNull(nextStarted());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anUnregisteredOrChangedAppGetsTheSecurityDialogAndExits() throws Exception {
        // the server knows only an older build of the app
        try (AppIronServer other = new AppIronServer().register("kr.co.sysabex", "4.9-43")) {
            // CHECK_URL_SETTING sends the start's check to this other server instead.
            System.setProperty(AppIronHelper.CHECK_URL_SETTING, other.checkUrl());
            start(AppSetup.launcherIntent());
        }
        // "8000" is the answer for a build the server does not have registered.
        assertEquals("8000", AppIronHelper.getAppironResult());
        assertEquals("보안 검증", shadowOf(dialog()).getTitle().toString());
        assertEquals("등록되지 않은 앱입니다.", shadowOf(dialog()).getMessage().toString());

        // once finished the app is in the background; the "Process Killer" ends it and then stops
        ActivityManager am = activity.getSystemService(ActivityManager.class);
        activity.getApplicationInfo().processName = "kr.co.sysabex"; // as on a device (Robolectric leaves it unset)
        ActivityManager.RunningAppProcessInfo proc =
                new ActivityManager.RunningAppProcessInfo(app.getApplicationInfo().processName, Process.myPid(), null);
        // Cached importance marks the process as in the background, which the Process Killer waits
        // for.
        proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(proc));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // The killer thread can only be found by its name. It must stop within the 5 s join.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("Process Killer".equals(thread.getName())) {
                thread.join(5000);
                assertFalse(thread.isAlive());
            }
        }
        // This is the package the app passed to killBackgroundProcesses.
        assertEquals("kr.co.sysabex", shadowOf(am).getBackgroundPackage());

        // the stand-in server gone: a network failure, and still no start
        start(AppSetup.launcherIntent());
        // With the server closed the result begins with "11", and the dialog reports a
        // communication failure.
        assertTrue(AppIronHelper.getAppironResult().startsWith("11"));
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("통신 장애가 발생하였습니다."));
    }

    @Test
    public void withoutNetworkOrPermissionsTheStartStops() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Capabilities with no transport mean no usable network.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        // A denied CAMERA sends the start to PermissionCheckActivity for a result.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        start(AppSetup.launcherIntent());

        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("네트워크(LTE/3G/WIFI)가 연결되지 않았습니다."));
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PermissionCheckActivity.class.getName(), ask.getComponent().getClassName());

        // the permission screen asks for what checkPerm() checks; WRITE_EXTERNAL_STORAGE is never granted from API 33
        PermissionCheckActivity screen = Robolectric.buildActivity(PermissionCheckActivity.class, ask).setup().get();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals(4, asked.length);
        // With request code 100 and result 0 for granted, -1 for denied, the third permission may
        // be refused but the fourth may not. [0,0,-1,-1] gives CANCELED and [0,0,-1,0] gives OK.
        screen.onRequestPermissionsResult(100, asked, new int[]{0, 0, -1, -1});
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // A cancelled permission screen finishes the activity and kills the process.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        screen = Robolectric.buildActivity(PermissionCheckActivity.class, ask).setup().get();
        screen.onRequestPermissionsResult(100, asked, new int[]{0, 0, -1, 0});
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void linksAreRoutedByTheirScheme() {
        start(AppSetup.launcherIntent());

        // True means the app handled the link and the WebView will not load it.
        assertTrue(client().shouldOverrideUrlLoading(webView, "tel:0212345678"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());
        assertTrue(client().shouldOverrideUrlLoading(webView, "sms:01012345678"));
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

        // intent: opens its custom URL, and the page reloads when the user comes back
        assertTrue(client().shouldOverrideUrlLoading(webView, "intent:kakaolink://send?x=1#Intent;package=com.kakao.talk;end;"));
        assertEquals("kakaolink://send?x=1", nextStarted().getDataString());
        // Coming back after an intent: link reloads the page exactly once.
        controller.pause().resume();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // An intent: link that cannot be parsed is given back to the WebView.
        assertFalse(client().shouldOverrideUrlLoading(webView, "intent:broken"));

        // appfree links go to the store while the app is not installed
        assertTrue(client().shouldOverrideUrlLoading(webView, "appfree://run"));
        assertEquals("market://details?id=com.lumensoft.touchenappfree", nextStarted().getDataString());

        // a page load shows the progress dialog until it finishes or fails
        client().onPageStarted(webView, "https://page.example/next.do", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        client().onPageFinished(webView, "https://page.example/next.do");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        client().onPageStarted(webView, "https://page.example/next.do", null);
        // A failed load (code -2) also closes the progress dialog.
        client().onReceivedError(webView, -2, "offline", "https://page.example/next.do");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // other links load in place; the camera-only page switches the file chooser to camera mode
        assertTrue(client().shouldOverrideUrlLoading(webView, "https://page.example/FNGCMSS9001.do"));
        assertEquals("https://page.example/FNGCMSS9001.do", shadowOf(webView).getLastLoadedUrl());
        assertTrue(MainActivity.cameraMode);
        assertTrue(client().shouldOverrideUrlLoading(webView, "https://page.example/next.do"));
        assertFalse(MainActivity.cameraMode);
    }

    @Test
    public void saveFileDownloadsWithTheCookiesAndOpensWhenDone() throws Exception {
        start(AppSetup.launcherIntent());
        CookieManager.getInstance().setCookie("https://files.example/", "sid=42");

        // Everything after "saveFile?" is the download URL. Its fileName parameter gives the title
        // and the name under Download, and the ".pdf" ending gives the MIME type.
        assertTrue(client().shouldOverrideUrlLoading(webView,
                "https://files.example/saveFile?https://files.example/get.do?id=7&fileName=doc.pdf"));
        ShadowDownloadManager.ShadowRequest request = lastDownload();
        assertEquals("https://files.example/get.do?id=7&fileName=doc.pdf", request.getUri().toString());
        assertEquals("doc.pdf", request.getTitle().toString());
        assertEquals("application/pdf", request.getMimeType().toString());
        assertTrue(request.getDestination().getPath().endsWith("/Download/doc.pdf"));
        assertTrue(request.getRequestHeaders().toString().contains("sid=42"));
        assertEquals("다운로드를 시작합니다.", ShadowToast.getTextOfLatestToast());
        // a page's link to a file on another host sends that host's cookies, not the page's
        CookieManager.getInstance().setCookie("https://page.example/", "sid=page");
        // The cookies are looked up by the file URL's host, not by the page's.
        assertTrue(client().shouldOverrideUrlLoading(webView, "https://page.example/saveFile?https://files.example/b.pdf&fileName=b.pdf"));
        String headers = lastDownload().getRequestHeaders().toString();
        assertTrue(headers, headers.contains("sid=42") && !headers.contains("sid=page"));

        // the system reports a finished download as file:///<path>, which the app resolves against the
        // process's "/" directory: the report here names the file as a device would see it
        File file = new File(Environment.getExternalStorageDirectory(), "Download/doc.pdf");
        DownloadManager.Request done = new DownloadManager.Request(Uri.parse("https://files.example/doc.pdf"))
                .setDestinationUri(Uri.parse("file:///" + file.getAbsolutePath()));
        // The enqueue id and a successful status are what the completion receiver looks up.
        long id = app.getSystemService(DownloadManager.class).enqueue(done);
        shadowOf(done).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://kr.co.sysabex.provider/download/doc.pdf", open.getDataString());
        assertEquals("application/pdf", open.getType());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void savePhotoStoresTheImageInDownloads() throws Exception {
        HttpServer images = imageServer();
        try {
            start(AppSetup.launcherIntent());
            File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            downloads.mkdirs();
            // The image after "savePhoto?" is fetched off the main thread, so the test waits for
            // the toast.
            assertTrue(client().shouldOverrideUrlLoading(webView, "https://page.example/savePhoto?" + imageUrl(images)));
            waitFor(() -> "저장되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
            File[] saved = downloads.listFiles((dir, name) -> name.endsWith("downimage.PNG"));
            assertEquals(1, saved.length);
            assertTrue(saved[0].length() > 0);

            // a link that gives no image is reported, not saved
            assertTrue(client().shouldOverrideUrlLoading(webView, "https://page.example/savePhoto?" + imageUrl(images).replace("a.png", "none.png")));
            waitFor(() -> "오류가 발생하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            images.stop(0);
        }
    }

    @Test
    public void windowOpenShowsAChildWindowUntilClosedOrBack() {
        start(AppSetup.launcherIntent());
        // The anchor under the touch is set before the window opens.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://page.example/popup"));

        WebView child = openWindow();
        // The child window is added as a view inside the main WebView.
        assertEquals(webView, child.getParent());
        WebViewClient childClient = shadowOf(child).getWebViewClient();
        // In the child, a YouTube link is left to the child WebView to load.
        assertFalse(childClient.shouldOverrideUrlLoading(child, "https://www.youtube.com/watch?v=1"));
        CookieManager.getInstance().setCookie("https://page.example/", "sid=page");
        // saveFile links in the child are downloaded like in the main view, with the file host's
        // cookies.
        assertTrue(childClient.shouldOverrideUrlLoading(child, "https://page.example/saveFile?https://files.example/a.png&fileName=a.png"));
        assertEquals("a.png", lastDownload().getTitle().toString());
        assertFalse(lastDownload().getRequestHeaders().toString().contains("sid=page"));

        // Back closes an open child window first and does not ask the page.
        activity.onBackPressed();
        assertNull(child.getParent());
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());

        child = openWindow();
        chrome().onCloseWindow(child);
        assertNull(child.getParent());
    }

    private WebView openWindow() {
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        // The transport rides on a main-looper message, and idle() delivers it so the child
        // WebView is attached.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(chrome().onCreateWindow(webView, false, true, message));
        idle();
        return transport.getWebView();
    }

    @Test
    public void fileChooserHandsThePickedFilesToThePage() {
        start(AppSetup.launcherIntent());
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> got[0] = value;
        Uri a = Uri.parse("content://media/external/images/1");
        Uri b = Uri.parse("content://media/external/images/2");

        // "파일(PDF/이미지)": the system's chooser, several files
        chrome().onShowFileChooser(webView, callback, new Params(false));
        // The dialog has three rows: row 1 is the album and row 2 is the system chooser.
        ListView rows = dialog().findViewById(R.id.listview_alterdialog_list);
        assertEquals(3, rows.getAdapter().getCount());
        rows.performItemClick(null, 2, 2);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Intent result = new Intent();
        // Two ClipData items come back as two URIs, in order.
        result.setClipData(new ClipData("files", new String[]{"image/*"}, new ClipData.Item(a)));
        result.getClipData().addItem(new ClipData.Item(b));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals(2, got[0].length);
        assertEquals(b, got[0][1]);

        // "앨범": the image picker
        got[0] = null;
        chrome().onShowFileChooser(webView, callback, new Params(false));
        ((ListView) dialog().findViewById(R.id.listview_alterdialog_list)).performItemClick(null, 1, 1);
        Intent album = nextStarted();
        assertEquals(TedImagePickerActivity.class.getName(), album.getComponent().getClassName());
        TedImagePickerActivity picker = Robolectric.buildActivity(TedImagePickerActivity.class, album).setup().get();
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(a));
        assertEquals(a, got[0][0]);

        // camera mode: straight to the camera, the photo's file comes back
        got[0] = null;
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.camera.example";
        camera.activityInfo.name = "com.camera.example.Capture";
        // A camera activity is registered so the capture intent resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        chrome().onShowFileChooser(webView, callback, new Params(true));
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The photo is written to this provider URI. The result carries no data, so the page gets
        // a file URI with the same file name.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("kr.co.sysabex.provider", output.getAuthority());
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals("file", got[0][0].getScheme());
        assertTrue(got[0][0].getPath().endsWith(output.getLastPathSegment()));
    }

    /**
     * createIntent returns null because the app builds its own intents. Only the mode, the accept
     * types and the capture flag are read.
     */
    private static class Params extends WebChromeClient.FileChooserParams {
        private final boolean capture;

        Params(boolean capture) {
            this.capture = capture;
        }

        @Override public int getMode() { return MODE_OPEN_MULTIPLE; }
        @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        @Override public boolean isCaptureEnabled() { return capture; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return null; }
    }

    @Test
    public void imageMenuSavesCopiesAndShares() throws Exception {
        HttpServer images = imageServer();
        try {
            start(AppSetup.launcherIntent());
            String url = imageUrl(images);
            shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
            ContextMenuBuilder menu = new ContextMenuBuilder(activity);
            activity.onCreateContextMenu(menu, webView, null);
            // The three items are ids 1 save, 2 copy the URL, and 3 share.
            assertEquals(3, menu.size());

            menu.performIdentifierAction(1, 0);
            assertEquals(url, lastDownload().getUri().toString());
            assertTrue(lastDownload().getDestination().getPath().endsWith("/Download/a.png"));

            menu.performIdentifierAction(2, 0);
            assertEquals(url, app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

            // Sharing first downloads the image into the provider's pictures folder, so the test
            // waits for the chooser.
            menu.performIdentifierAction(3, 0);
            Intent[] chooser = new Intent[1];
            waitFor(() -> (chooser[0] = nextStarted()) != null);
            assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
            Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("kr.co.sysabex.provider", stream.getAuthority());
            assertTrue(stream.getPath().startsWith("/pictures/shareimage"));

            // no menu for an image that is not on the network
            shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "data:image/png;base64,AA=="));
            menu = new ContextMenuBuilder(activity);
            activity.onCreateContextMenu(menu, webView, null);
            assertEquals(0, menu.size());
            assertEquals("오류가 발생하였습니다.", ShadowToast.getTextOfLatestToast());
        } finally {
            images.stop(0);
        }
    }

    @Test
    public void backKeyAsksThePageOrOffersToExit() {
        start(AppSetup.launcherIntent());
        client().doUpdateVisitedHistory(webView, "https://page.example/a.do", false);
        client().doUpdateVisitedHistory(webView, "https://page.example/b.do", false);
        client().doUpdateVisitedHistory(webView, "https://page.example/c.do", false);

        activity.onBackPressed();
        idle();
        // The newest three history URLs are passed oldest first, with slashes escaped as in JSON.
        assertEquals("androidBackBtn(\"https:\\/\\/page.example\\/a.do\",\"https:\\/\\/page.example\\/b.do\",\"https:\\/\\/page.example\\/c.do\");",
                shadowOf(webView).getLastEvaluatedJavascript());
        // the page goes back: the history drops its newest entry
        client().doUpdateVisitedHistory(webView, "https://page.example/b.do", false);
        activity.onBackPressed();
        idle();
        assertEquals("androidBackBtn(\"\",\"https:\\/\\/page.example\\/a.do\",\"https:\\/\\/page.example\\/b.do\");",
                shadowOf(webView).getLastEvaluatedJavascript());

        // on the main page the back key offers to exit
        client().doUpdateVisitedHistory(webView, "https://page.example/FNGSAMS0154.do", false);
        activity.onBackPressed();
        assertEquals("영업지원 모바일 앱을 종료하시겠습니까?", shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("WellaVik mVaccine을 종료합니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void keyHashIsTheSha1OfTheSigningCertificate() throws Exception {
        Signature signature = new Signature("0123abcd");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{signature};
        // The key hash is the SHA-1 digest of the signature bytes, Base64-encoded with NO_WRAP.
        String expected = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(signature.toByteArray()), Base64.NO_WRAP);
        assertEquals(expected, MainActivity.getKeyHash(app));
    }

    @Test
    public void deepLinksReachThePage() throws Exception {
        // at create: kept until the page has checked the version
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("krcomeritzfiresag://action?menu=FNG01")));
        // The link data is taken off the intent at create and held back.
        assertNull(activity.getIntent().getData());
        // It is sent only after a passing version check, as promiseId "deep_link" with the query
        // as param.
        assertTrue(bridge().getVersionCheck("5.0").contains("\"sucYn\":\"1\""));
        idle();
        assertEquals("javascript:android_recv_message_from_native('{\"promiseId\":\"deep_link\",\"data\":{\"param\":\"menu=FNG01\"}}');",
                shadowOf(webView).getLastLoadedUrl());

        // at resume: sent at once
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("krcomeritzfiresag://action?menu=FNG02"))).resume();
        idle();
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("\"param\":\"menu=FNG02\""));

        // any other link back is the KakaoPay result, answered to the page's kakaopay request
        bridge().postMessage("{\"promiseId\":\"p7\",\"param\":{\"sid\":\"kakaopay\",\"tx_id\":\"T1\"}}");
        // The kakaopay request opens the KakaoTalk URI with tx_id and remembers promiseId p7 for
        // the return link.
        assertTrue(nextStarted().getDataString().startsWith("kakaotalk://kakaopay/cert/sign?tx_id=T1"));
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("krcomeritzfiresag://kakaopaysuccess?tx_id=T1&signature=S9&code=null"))).resume();
        idle();
        String sent = shadowOf(webView).getLastLoadedUrl();
        assertTrue(sent.contains("\"promiseId\":\"p7\""));
        assertTrue(sent.contains("\"signature\":\"S9\""));
        // A literal code=null in the return link reaches the page as an empty string.
        assertTrue(sent.contains("\"code\":\"\""));

        // a bare link without a parameter starts the app and sends nothing
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("krcomeritzfiresag://action")));
        // With no query nothing is held, so the last load stays index.html.
        bridge().getVersionCheck("5.0");
        idle();
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/index.html"));
    }

    @Test
    public void shakingIsReportedToThePageWhileSwitchedOn() throws Exception {
        SensorManager sm = app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        start(AppSetup.launcherIntent());

        bridge().postMessage("{\"promiseId\":\"s1\",\"param\":{\"sid\":\"shake\",\"shake_sensor\":\"on\"}}");
        assertTrue(shadowOf(sm).hasListener(activity, accelerometer));
        // a shake is two readings 100-560 ms apart; a later one (a busy machine) is a slow move: shake until heard
        shake(sm, accelerometer, 0f);
        for (int i = 1; i < 50 && !String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains("shake_status"); i++) {
            Thread.sleep(150);
            // Odd i gives 30 and even i gives 0, so each step is a jump of 30 on every axis.
            shake(sm, accelerometer, i % 2 == 1 ? 30f : 0f);
            idle();
        }
        // Shake events go through evaluateJavascript as an escaped JSON string, with "shake" as
        // both promiseId and sid.
        assertEquals("android_recv_event_from_native(\"{\\\"promiseId\\\":\\\"shake\\\",\\\"data\\\":{\\\"shake_status\\\":\\\"shake\\\"},\\\"sid\\\":\\\"shake\\\"}\");",
                shadowOf(webView).getLastEvaluatedJavascript());

        controller.pause().resume();
        // The listener survives pause and resume; only "off" removes it.
        assertTrue(shadowOf(sm).hasListener(activity, accelerometer));
        bridge().postMessage("{\"promiseId\":\"s2\",\"param\":{\"sid\":\"shake\",\"shake_sensor\":\"off\"}}");
        assertFalse(shadowOf(sm).hasListener(activity));
    }

    private static void shake(SensorManager sm, Sensor sensor, float value) {
        // Real nanoTime timestamps let the interval check see the sleep between readings.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[]{value, value, value}).setTimestamp(System.nanoTime()).build());
    }

    private static HttpServer imageServer() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/btn_call.png"));
        // Port 0 takes a free port, and imageUrl reads back the port actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String imageUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        // Each round idles the main looper by 50 ms as well, so toasts and starts posted from
        // other threads are seen.
        for (int i = 0; i < 400 && !met; i++) { // up to 20 s on a busy machine
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // also lets delayed work elsewhere run
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }
}

package kr.co.sysabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import kr.co.sysabex.call.PermissionPop;
import kr.co.sysabex.msgBox.MsgBoxListActivity;

/** Each job the web page starts through the bridge (postMessage sids and the directly exposed methods). */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Page page;

    @Before
    public void setUp() throws Exception {
        page = new Page();
    }

    @After
    public void tearDown() {
        // System properties outlive a test method, so the id set by the Kakao test is cleared here
        // to keep it from reaching the next test.
        page.close();
        System.clearProperty("kakao.user.id");
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void versionCheckPassesTheCurrentAppAndSendsAnOlderOneToTheStore() throws Exception {
        // The installed app is 5.0. The argument 4.9 is not newer, so sucYn is "1" and a toast
        // names the current version.
        assertEquals("1", new JSONObject(page.bridge.getVersionCheck("4.9")).getString("sucYn"));
        // The reply is read before Page.idle() and the toast only after it.
        Page.idle();
        assertEquals("현재 버전은 5.0 입니다.", ShadowToast.getTextOfLatestToast());

        // The argument 5.1 is newer than the installed 5.0, so sucYn is "2" and the update dialog
        // follows.
        assertEquals("2", new JSONObject(page.bridge.getVersionCheck("5.1")).getString("sucYn"));
        Page.idle();
        assertEquals("버전 업데이트 필요", shadowOf(dialog()).getTitle());
        // Confirming the update opens the store listing for this package and finishes the
        // activity.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Page.idle();
        assertEquals("market://details?id=kr.co.sysabex", Page.nextStarted().getDataString());
        assertTrue(page.activity.isFinishing());

        // versions are compared part by part
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "5.10";
        // As numbers, 10 > 9, so 5.10 counts as newer than 5.9 even though "5.10" sorts before
        // "5.9" as text.
        assertEquals("1", new JSONObject(page.bridge.getVersionCheck("5.9")).getString("sucYn"));
        // 5.10.1 matches 5.10 in its first two parts and has one more, so it counts as newer.
        assertEquals("2", new JSONObject(page.bridge.getVersionCheck("5.10.1")).getString("sucYn"));
    }

    @Test
    public void messageBoxAndLogoutOpenTheirScreens() throws Exception {
        // Page.post takes the promiseId, then the sid, then key/value pairs for the param.
        page.post("1", "message_show");
        assertEquals(MsgBoxListActivity.class.getName(), Page.nextStarted().getComponent().getClassName());

        // Logout shows a toast, starts MainActivity again and finishes the current screen.
        page.post("2", "logout");
        assertEquals("로그아웃 되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), Page.nextStarted().getComponent().getClassName());
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void kakaoLoginAnswersWithTheSignedInIdOrShowsTheFailure() throws Exception {
        // With kakao.user.id set, the kakao_login reply carries that id under data.id and echoes
        // the caller's promiseId.
        System.setProperty("kakao.user.id", "4711");
        page.post("k1", "kakao_login");
        // The login answers later, so the reply is read only after Page.wait.
        Page.wait(2);
        JSONObject reply = page.loaded("android_recv_message_from_native");
        assertEquals("k1", reply.getString("promiseId"));
        assertEquals("4711", reply.getJSONObject("data").getString("id"));

        System.clearProperty("kakao.user.id");
        // Without the property, the failure reaches the user as a toast, not as a reply.
        page.bridge.getKakaoId();
        Page.wait(2);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("오류가 발생하였습니다."));
    }

    @Test
    public void phoneNumberIsNormalisedOrFallsBackToTheSerial() throws Exception {
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // The country code is swapped for a leading 0 and spaces and dashes are dropped: "+82
        // 10-1234-5678" becomes "01012345678".
        shadowOf(tm).setLine1Number("+82 10-1234-5678");
        page.post("p1", "get_phone_number");
        assertEquals("01012345678", page.loaded("android_recv_message_from_native").getJSONObject("data").getString("number"));

        // With an empty line number the reply falls back to Build.SERIAL, still under the
        // request's promiseId.
        shadowOf(tm).setLine1Number("");
        page.post("p2", "get_phone_number");
        JSONObject reply = page.loaded("android_recv_message_from_native");
        assertEquals("p2", reply.getString("promiseId"));
        assertEquals(android.os.Build.SERIAL, reply.getJSONObject("data").getString("number"));
    }

    @Test
    public void windowOpenShowsPortalPagesInAppAndOthersInTheBrowser() throws Exception {
        // A moatv link opens in MoaTvActivity with the address as the "url" extra. Any other
        // address goes to ACTION_VIEW.
        page.post("w1", "window_open", "url", "https://moatv.example/watch?v=1");
        Intent inApp = Page.nextStarted();
        assertEquals(MoaTvActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals("https://moatv.example/watch?v=1", inApp.getStringExtra("url"));

        page.post("w2", "window_open", "url", "https://www.example.com/a");
        Intent outside = Page.nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.example.com/a", outside.getDataString());
    }

    @Test
    public void finishDialogEndsTheApp() throws Exception {
        page.post("f1", "open_finish_dialog");
        assertEquals("영업지원 모바일 앱을 종료하시겠습니까?", shadowOf(dialog()).getMessage());
        // Confirming both finishes the activity and kills the process. Finishing alone would leave
        // the process running.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Page.idle();
        assertTrue(page.activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void reloadRotationAndDialogCloseActOnTheMainScreen() throws Exception {
        page.post("r1", "webview_reload");
        assertEquals(1, shadowOf(page.webView).getReloadInvocations());

        // An orientation of "l" requests landscape.
        page.post("s1", "screen", "orientation", "l");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.activity.getRequestedOrientation());

        // The flag is set first so that dialog_close's reset of it can be seen.
        page.activity.fromAndroidBackBtn = true;
        page.post("d1", "dialog_close");
        assertFalse(page.activity.fromAndroidBackBtn);
    }

    @Test
    public void networkStatusNamesWifiOrTheMobileGeneration() throws Exception {
        // With no setup, the network Robolectric reports is answered as "wifi".
        page.post("n1", "network_status");
        assertEquals("wifi", page.loaded("android_recv_message_from_native").getJSONObject("data").getString("status"));

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A cellular transport makes the answer a mobile generation, taken from the telephony
        // network type: LTE is "4g".
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        page.post("n2", "network_status");
        JSONObject reply = page.loaded("android_recv_message_from_native");
        assertEquals("n2", reply.getString("promiseId"));
        assertEquals("4g", reply.getJSONObject("data").getString("status"));
    }

    @Test
    public void popupWebviewShowsThePageUnderItsTitle() throws Exception {
        page.post("pw1", "popup_webview", "url", "https://www.example.com/terms", "title", "약관");
        Intent intent = Page.nextStarted();
        assertEquals(PopupWebviewActivity.class.getName(), intent.getComponent().getClassName());
        // The popup is built from the started intent, so the title and the URL must travel in its
        // extras.
        PopupWebviewActivity popup = Robolectric.buildActivity(PopupWebviewActivity.class, intent).setup().get();
        assertEquals("약관", ((TextView) popup.findViewById(R.id.top_title)).getText().toString());
        assertEquals("https://www.example.com/terms", shadowOf((android.webkit.WebView) popup.findViewById(R.id.main_webview)).getLastLoadedUrl());
    }

    @Test
    public void base64DownloadSavesUnderAFreeNameAndRefusesPathsOutsideDownloads() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The same name is saved twice. The second copy gets "(1)" before the last dot only,
        // giving "report.v2(1).pdf". "notes" has no extension and keeps its name.
        for (String name : new String[]{"report.v2.pdf", "report.v2.pdf", "notes"}) {
            page.post("b", "base64download", "filename", name, "base64string", "data:application/pdf;base64,aGVsbG8=");
        }
        // The data-URL prefix is stripped and the payload decoded, which the test reads back as
        // "hello".
        assertEquals("hello", Files.readString(new File(downloads, "report.v2(1).pdf").toPath()));
        assertTrue(new File(downloads, "notes").exists());
        // The newest broadcast after a save is a media-scanner scan of the file.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        assertEquals("저장되었습니다.", ShadowToast.getTextOfLatestToast());

        // "../" would put the file in the parent of Downloads. The save is refused, nothing is
        // written, and the retry toast is shown.
        page.post("b", "base64download", "filename", "../escape.txt", "base64string", "data:text/plain;base64,aGVsbG8=");
        assertFalse(new File(downloads.getParentFile(), "escape.txt").exists());
        assertEquals("잠시후 다시 시도해 주시기 바랍니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whowhoConsentAsksForTheCallLogAndOverlayThenAnswersAndKeepsTheChoice() throws Exception {
        page.post("c1", "whowho", "requestUseYN", "Y");
        // Consent "Y" is not answered at once. PermissionPop is started for a result first.
        Intent ask = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(PermissionPop.class.getName(), ask.getComponent().getClassName());

        PermissionPop pop = Robolectric.buildActivity(PermissionPop.class, ask).setup().get();
        assertEquals(Manifest.permission.READ_CALL_LOG, shadowOf(pop).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        // Request code 1 with result 0 (granted) for the call log moves PermissionPop on to the
        // overlay settings screen.
        pop.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CALL_LOG}, new int[]{0});
        Intent overlay = shadowOf(pop).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The settings screen reports RESULT_CANCELED even after granting, so PermissionPop must
        // rely on canDrawOverlays. It returns RESULT_OK here despite the cancelled result.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(pop).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_OK, shadowOf(pop).getResultCode());
        assertTrue(pop.isFinishing());

        shadowOf(page.activity).receiveResult(ask, Activity.RESULT_OK, null);
        Page.idle();
        // This reply arrives after an activity result and is checked through page.evaluated, not
        // page.loaded.
        JSONObject reply = page.evaluated("android_recv_message_from_native");
        assertEquals("c1", reply.getString("promiseId"));
        assertEquals("Y", reply.getJSONObject("data").getString("responsUseYN"));

        // "N" is answered at once and stored as callUseYN in the "callUse" preferences.
        page.post("c2", "whowho", "requestUseYN", "N");
        assertEquals("N", page.loaded("android_recv_message_from_native").getJSONObject("data").getString("responsUseYN"));
        assertEquals("N", app.getSharedPreferences("callUse", 0).getString("callUseYN", null));
        // "S" changes nothing and answers with the stored choice, here "N".
        page.post("c3", "whowho", "requestUseYN", "S");
        reply = page.loaded("android_recv_message_from_native");
        assertEquals("c3", reply.getString("promiseId"));
        assertEquals("N", reply.getJSONObject("data").getString("responsUseYN"));
    }

    @Test
    public void qrReaderScansAndAnswersOrToastsWhenCancelled() throws Exception {
        page.post("q1", "qr_reader");
        Intent scan = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        ZxingActivity reader = Robolectric.buildActivity(ZxingActivity.class, scan).setup().get();
        assertEquals("QR코드를 인식해서 출석처리 해주세요", ((TextView) reader.findViewById(com.google.zxing.client.android.R.id.zxing_status_view)).getText().toString());

        // The scanner's SCAN_RESULT extra comes back to the page as data.param under the request's
        // promiseId.
        shadowOf(page.activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ROOM-12"));
        Page.idle();
        JSONObject reply = page.evaluated("android_recv_message_from_native");
        assertEquals("q1", reply.getString("promiseId"));
        assertEquals("ROOM-12", reply.getJSONObject("data").getString("param"));

        // A cancelled scan shows a toast and sends no reply.
        shadowOf(page.activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals("QR스캔이 취소되었습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareUrlOffersTheLinkToShare() {
        // shareUrl offers a fixed link as ACTION_SEND text inside a chooser.
        page.bridge.shareUrl();
        Intent chooser = Page.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://share.insurer.example/pdfview.do?pdf=/sample/sample.pdf", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}

package com.WellaVik.mVaccine.b2b2c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.WellaVik.mVaccine.b2b2c.Labels;
import com.WellaVik.mVaccine.b2b2c.main.CodeReceiver;
import com.WellaVik.mVaccine.b2b2c.receiver.ScanReceiver;
import com.WellaVik.mVaccine.b2b2c.service.DetectionResultSendService;
import com.WellaVik.mVaccine.b2b2c.service.OnInstallService;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.ConfigStringDecoder;
import com.WellaVik.mVaccine.b2b2c.util.ExtraKeyDecoder;
import com.WellaVik.mVaccine.b2b2c.util.RootingCheckThread;
import com.WellaVik.mVaccine.b2b2c.util.StringDecoder;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** The scan screens' jobs that run without a hidden resource name: result codes, the host callback, dialogs' buttons. */
@RunWith(RobolectricTestRunner.class)
public class ScanScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the sample host's callback, registered as main.MainActivity does
        app.registerReceiver(new CodeReceiver(), new IntentFilter(app.getPackageName() + StringDecoder.decode("")),
                Context.RECEIVER_NOT_EXPORTED);
        // current is static, so it is cleared before and after each test to keep one test's
        // activity out of the next.
        BackgroundScanActivity.current = null;
    }

    @After
    public void tearDown() {
        BackgroundScanActivity.current = null;
    }

    private String hostGot() {
        // The host's CodeReceiver only gets the broadcast when the main looper runs, and the code
        // it shows as a toast is what the host got.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Presses a button of the newest alert dialog, then runs the work it posted.
     */
    private static void click(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BackgroundScan backgroundScan(Integer category) {
        Intent intent = new Intent(app, BackgroundScan.class);
        // With null the category extra is left out, as the threats-found tests need.
        if (category != null) {
            intent.putExtra(ConfigStringDecoder.getStringResource(""), category.intValue());
        }
        return Robolectric.buildActivity(BackgroundScan.class, intent).create().get();
    }

    @Test
    public void miniScanWithoutTheEngineLibraryReturns1000() {
        ActivityController<BackgroundScanActivity> controller =
                Robolectric.buildActivity(BackgroundScanActivity.class, new Intent(app, BackgroundScanActivity.class));
        BackgroundScanActivity activity = controller.create().get();
        // 1000 is the result when the engine library cannot load, as on this JVM.
        assertEquals(1000, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backgroundAlertSetsTheCategoryAndTellsTheHost() {
        BackgroundScan scan = backgroundScan(1250);
        // The positive button must return the category as the result code and tell the host.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1250, shadowOf(scan).getResultCode());
        assertTrue(scan.isFinishing());
        assertEquals("1250", hostGot());
    }

    @Test
    public void rootingWarningContinueReleasesTheWaitingMiniScan() {
        BackgroundScanActivity waiting = Robolectric.buildActivity(BackgroundScanActivity.class).get();
        // A mini scan waiting on the rooting answer is found through the static current.
        BackgroundScanActivity.current = waiting;
        BackgroundScan scan = backgroundScan(1210);
        click(DialogInterface.BUTTON_POSITIVE);
        // The continue button must set scanReady on the waiting activity, not only finish the
        // alert.
        assertTrue(waiting.scanReady);
        assertEquals(1210, shadowOf(scan).getResultCode());
        assertEquals("1210", hostGot());
    }

    @Test
    public void threatsFoundQuestionOpensTheLogOrCloses() {
        BackgroundScan open = backgroundScan(null);
        click(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the result log, and the negative one closes with 1100.
        Intent next = shadowOf(open).getNextStartedActivity();
        assertEquals(ResultLogActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(open.isFinishing());

        BackgroundScan close = backgroundScan(null);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1100, shadowOf(close).getResultCode());
        assertEquals("1100", hostGot());
    }

    @Test
    public void detectionNotificationDismissedTellsTheHost1100() {
        DetectionResultSendService service = Robolectric.buildService(DetectionResultSendService.class).create().get();
        // No extras are given, so the dismissal path alone is tested.
        service.onStartCommand(new Intent(app, DetectionResultSendService.class), 0, 1);
        assertEquals("1100", hostGot());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void miniScanThreadChecksRootingOnItsOwnScannerAndLetsGo() {
        BackgroundScanActivity activity = Robolectric.buildActivity(BackgroundScanActivity.class).get();
        activity.autoScan = true;
        // run() on the test thread; the lock and the isRun flag must both be released even when
        // the root check gives no answer.
        new BgScanRunThread(activity).run(); // no native engine here: the root check gives no answer
        assertFalse(BackgroundScanActivity.stateLock.isLocked());
        assertFalse(CommonUtil.isRun);
    }

    @Test
    public void miniScanHandlerRunsTheActivitysMessages() {
        BackgroundScanActivity activity = Robolectric.buildActivity(BackgroundScanActivity.class).get();
        // Message 99 must end the activity with 1100.
        activity.handler.sendEmptyMessage(99);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1100, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullScanWaitCountdownGivesUpAfterThreeTicks() {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).get();
        // Three ticks of message 100 keep waiting, and the fourth gives up with 1000.
        for (int i = 0; i < 3; i++) {
            activity.handler.sendEmptyMessage(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.handler.sendEmptyMessage(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        ScanActivity stopped = Robolectric.buildActivity(ScanActivity.class).get();
        // With stopped set, even five ticks must not finish the activity.
        stopped.stopped = true;
        for (int i = 0; i < 5; i++) {
            stopped.handler.sendEmptyMessage(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stopped.isFinishing());
    }

    @Test
    public void fullScanRootingWarningExitsOrLetsTheScanGoOn() {
        ScanActivity exit = Robolectric.buildActivity(ScanActivity.class).get();
        AlertDialog dialog = new AlertDialog.Builder(exit).create();
        // Rooting warning: exit returns 1210 and finishes, and continue sets scanDone and keeps
        // the activity open.
        new ResultExitDialogListener((ScanActivityHandler) exit.handler).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1210, shadowOf(exit).getResultCode());
        assertTrue(exit.isFinishing());

        ScanActivity goOn = Robolectric.buildActivity(ScanActivity.class).get();
        new ResultContinueFlagDialogListener((ScanActivityHandler) goOn.handler).onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(goOn.scanDone);
        assertFalse(goOn.isFinishing());
    }

    @Test
    public void resultLogCloseGives1230WhenARebootIsNeeded() {
        ResultLogActivity log = Robolectric.buildActivity(ResultLogActivity.class).get();
        log.isCured = true;
        // A cure with no reboot closes with 1100 and tells the host, and rebootRequired gives 1230
        // instead.
        new ResultLogButtonClickListener(log).onClick(null);
        assertEquals(1100, shadowOf(log).getResultCode());
        assertEquals("1100", hostGot());

        ResultLogActivity reboot = Robolectric.buildActivity(ResultLogActivity.class).get();
        reboot.isCured = true;
        reboot.rebootRequired = true;
        new ResultLogButtonClickListener(reboot).onClick(null);
        assertEquals(1230, shadowOf(reboot).getResultCode());
        assertTrue(reboot.isFinishing());
    }

    @Test
    public void rootingMonitorAlertAcknowledgedTellsTheHost1210() {
        // ROOTING_YES in the intent makes BgRtCheck show the alert at once.
        Intent intent = new Intent(app, BgRtCheck.class).putExtra(RootingCheckThread.unscramble(""), CommonUtil.ROOTING_YES);
        BgRtCheck check = Robolectric.buildActivity(BgRtCheck.class, intent).create().get();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1210, shadowOf(check).getResultCode());
        assertTrue(check.isFinishing());
        assertEquals("1210", hostGot());
    }

    @Test
    public void installedPackageIsHandedToTheInstallScan() {
        new ScanReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fresh")));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OnInstallService.class.getName(), started.getComponent().getClassName());
        // The extra must hold the bare package name, without the "package:" prefix of the Uri.
        assertEquals("com.example.fresh", started.getStringExtra(ExtraKeyDecoder.getResourceKey("")));
    }

    @Test
    public void installScanOfASystemAppStopsTheService() {
        PackageInfo system = new PackageInfo();
        system.packageName = "com.example.system";
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = system.packageName;
        // FLAG_SYSTEM marks the package as a system app, which the install scan must skip.
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(system);
        OnInstallService service = Robolectric.buildService(OnInstallService.class).create().get();
        // SDK_INT is a static field seen by later tests, so it is restored in finally.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25); // 8+ first shows a notice from hidden resource names
        try {
            service.onStartCommand(new Intent(Labels.getLabel("")).putExtra(ExtraKeyDecoder.getResourceKey(""), system.packageName), 0, 1);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void miniScanSkipsAResultWithoutADetectionName() {
        BackgroundScanActivity activity = Robolectric.buildActivity(BackgroundScanActivity.class).get();
        // A result with a null detection name must not be counted.
        new BackgroundScanListener(activity).onResult("com.example.app", null);
        assertEquals(0, activity.detectedCount);
    }

    @Test
    public void deviceInfoIsPostedAsJsonToTheServer() throws Exception {
        final String[] received = new String[2];
        // Port 0 lets the system pick a free port, and the handler records the method, the content
        // type and the body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received[0] = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            in.transferTo(body);
            received[1] = body.toString("UTF-8");
            byte[] reply = "{\"\":\"200\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        try {
            CommonUtil.sendDeviceInfo(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/device");
        } finally {
            // stop(0) runs in finally, so a failed send does not leave the server running.
            server.stop(0);
        }
        // Content-Type may carry a charset after the type, hence startsWith.
        assertTrue(received[0], received[0].startsWith("POST application/json"));
        assertNotNull(new JSONObject(received[1]));
    }
}

package com.drataro.sdk.push;

import static com.drataro.sdk.PmsTestSupport.app;
import static com.drataro.sdk.PmsTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.drataro.sdk.PMS;
import com.drataro.sdk.PmsTestSupport;
import com.drataro.sdk.api.request.DeviceCert;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.push.mqtt.MQTTService;
import com.drataro.sdk.push.mqtt.RestartReceiver;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWebView;

import stubs.pms.PmsApiServer;
import stubs.pms.PushBroker;

/** A push delivered by FCM or by the MQTT broker, its notification and tap, and the popup. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiveTest {
    private PmsApiServer server;
    private PMS pms;
    private FCMPushService fcm;
    private int received;

    /** the app's notification receiver */
    public static class TapReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Before
    public void setUp() throws Exception {
        PmsTestSupport.reset();
        server = PmsApiServer.start();
        pms = PmsTestSupport.pms(server, "cust-1");
        pms.setNotiIcon(android.R.drawable.ic_dialog_info);
        // A notification tap is sent as this action to the class set on the next line.
        pms.setNotiReceiver("kr.co.pms.merizt.push.notification");
        pms.setNotiReceiverClass(TapReceiver.class.getName());
        // Each push handed to the app adds one. The tests use this count to see whether a push got
        // through.
        pms.setOnReceivePushListener((context, bundle) -> {
            received++;
            return true;
        });
        fcm = Robolectric.setupService(FCMPushService.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Map<String, String> push(String id) {
        Map<String, String> data = new HashMap<>();
        // "i" is the message id. Pushes without it are dropped, and repeats of it are ignored.
        data.put("i", id);
        data.put("t", "T");
        data.put("notiTitle", "Title " + id);
        data.put("notiMsg", "Body " + id);
        return data;
    }

    private void deliver(Map<String, String> data, String from) {
        fcm.onMessageReceived(new RemoteMessage(from, data, "fcm-" + data.get("i")));
        // Runs the notification and popup work that the service posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent lastBroadcast(String action) {
        Intent found = null;
        // The last matching broadcast wins.
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    @Test
    public void fcmPushIsStoredNotifiedAndItsTapGoesToTheAppReceiver() {
        deliver(push("501"), "sender-1");

        assertEquals(1, received);
        assertNotNull(pms.selectMsgWhereMsgId("501"));
        Notification n = notifications().get(0);
        assertEquals("Title 501", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shadowOf(n.contentIntent).isBroadcast());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("kr.co.pms.merizt.push.notification", tap.getAction());
        assertEquals(TapReceiver.class.getName(), tap.getComponent().getClassName());
        assertEquals("501", tap.getStringExtra("i"));
        // A push also starts the popup activity.
        assertEquals(PushPopupActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // "another-sender" is not the sender id given to PMS.getInstance, so this push is ignored.
        deliver(push("502"), "another-sender");
        assertEquals(1, received);

        fcm.onNewToken("token-1");
        assertEquals("token-1", PMSUtil.getGCMToken(app()));
    }

    @Test
    public void unsetRingAndVibeFlagsGiveASoundingChannelWithoutAppMetaData() {
        // With empty flags and no app meta-data, the channel still sounds and vibrates.
        new Prefs(app()).putString("ring_flag", "");
        new Prefs(app()).putString("vibe_flag", "");
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData = null;
        deliver(push("550"), "sender-1");

        Notification n = notifications().get(0);
        NotificationChannel channel = ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(n.getChannelId());
        assertNotNull(channel.getSound());
        assertTrue(channel.shouldVibrate());
    }

    @Test
    public void incompleteDuplicateAndSilencedPushesAreNotNotified() {
        // With mqtt_flag Y, a push without an id is not passed on but asks RestartReceiver to
        // start MQTT.
        new Prefs(app()).putString("mqtt_flag", "Y");
        Map<String, String> noId = push("600");
        noId.remove("i");
        deliver(noId, "sender-1");
        assertEquals(0, received);
        assertEquals(RestartReceiver.class.getName(), lastBroadcast("MQTT.FORCE_START").getComponent().getClassName());

        deliver(push("601"), "sender-1");
        // The second delivery of the same id is ignored.
        deliver(push("601"), "sender-1");
        assertEquals(1, received);

        // With noti_flag N, the push is stored and broadcast but neither passed to the listener
        // nor notified. The only notification stays 601's.
        new Prefs(app()).putString("noti_flag", "N");
        deliver(push("602"), "sender-1");
        assertEquals(1, received);
        assertEquals("602", lastBroadcast("com.drataro.sdk.push").getStringExtra("i"));
        assertNotNull(pms.selectMsgWhereMsgId("602"));
        assertEquals("Title 601", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void imagePushIsShownWithItsPicture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG served on loopback, for the notification's picture.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/", ex -> {
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        images.start();
        try {
            Map<String, String> data = push("650");
            data.put("notiImg", "http://127.0.0.1:" + images.getAddress().getPort() + "/a.png");
            deliver(data, "sender-1");
            until(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the image loader's batch delay
                return received == 1;
            });
            Notification n = notifications().get(0);
            assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        } finally {
            images.stop(0);
        }
    }

    /** points the SDK at the broker and certifies the device, with the private (MQTT) push on or off */
    private SharedPreferences certifyForBroker(PushBroker broker, boolean privatePush) throws Exception {
        server.setPrivatePush(privatePush);
        SharedPreferences mqtt = app().getSharedPreferences("mqttconnectioninfo.pref", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the certificate request and the service read the
        // broker URL.
        mqtt.edit().putString("pref_mqtt_server_check", "Y").putString("pref_mqtt_server_url", broker.url()).commit();
        PmsTestSupport.Reply cert = new PmsTestSupport.Reply();
        new DeviceCert(app()).request(null, cert);
        assertEquals("000", cert.await());
        return mqtt;
    }

    /** a service started and connected to the broker, with the started services cleared */
    private ServiceController<MQTTService> connectToBroker(PushBroker broker) throws Exception {
        SharedPreferences mqtt = certifyForBroker(broker, true);
        Intent start = new Intent(app(), MQTTService.class).setAction("MQTT.START");
        ServiceController<MQTTService> service = Robolectric.buildService(MQTTService.class, start).create().startCommand(0, 1);
        // Status 2 arrives together with exactly one broker client.
        until(() -> mqtt.getInt("pref_mqtt_status", 0) == 2 && broker.connectedClients() == 1);
        // Later checks for "no new start" then see only services started after this point.
        shadowOf(app()).clearStartedServices();
        return service;
    }

    @Test
    public void mqttPushArrivesThroughTheBroker() throws Exception {
        PushBroker broker = PushBroker.start();
        try {
            SharedPreferences mqtt = certifyForBroker(broker, true);

            pms.startMQTTService(app());
            shadowOf(Looper.getMainLooper()).idle();
            Intent start = shadowOf(app()).getNextStartedService();
            assertEquals("MQTT.START", start.getAction());
            ServiceController<MQTTService> service = Robolectric.buildService(MQTTService.class, start).create().startCommand(0, 1);
            until(() -> mqtt.getInt("pref_mqtt_status", 0) == 2);
            // A connected service keeps a keep-alive alarm scheduled.
            assertNotNull(alarm("MQTT.KEEPALIVE"));

            broker.publish("YOUR_PMS_APP_KEY", new JSONObject(push("701")).toString());
            until(() -> received == 1);
            assertNotNull(pms.selectMsgWhereMsgId("701"));
            assertEquals("Title 701", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));

            // the broker goes away: a reconnect is scheduled
            broker.stop();
            until(() -> mqtt.getInt("pref_mqtt_status", 0) == 3 && alarm("MQTT.RECONNECT") != null);

            // a keep-alive alarm while disconnected, with the screen off, leaves no lock held
            shadowOf(app().getSystemService(PowerManager.class)).setIsScreenOn(false);
            service.withIntent(new Intent(app(), MQTTService.class).setAction("MQTT.KEEPALIVE")).startCommand(0, 2);
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
            service.destroy();
        } finally {
            broker.stop();
        }
    }

    /** threads of the MQTT service that sleep in a loop, as its connect thread does while it waits for the user id */
    private static long waitingConnectThreads() {
        // A thread counts if its top frame is sleep and any frame belongs to a nested class of
        // MQTTService.
        return Thread.getAllStackTraces().values().stream().filter(stack -> stack.length > 0 && "sleep".equals(stack[0].getMethodName())
                && Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(MQTTService.class.getName() + "$"))).count();
    }

    @Test
    public void mqttStartsBeforeTheDeviceIsCertifiedShareOneConnectThread() throws Exception {
        PushBroker broker = PushBroker.start();
        try {
            // Threads from earlier tests may still be waiting, so the count is taken relative to
            // this baseline.
            long before = waitingConnectThreads();
            new Prefs(app()).putString("mqtt_flag", "Y");
            app().getSharedPreferences("mqttconnectioninfo.pref", Context.MODE_PRIVATE).edit()
                    .putString("pref_mqtt_server_check", "Y").putString("pref_mqtt_server_url", broker.url()).commit();
            Intent start = new Intent(app(), MQTTService.class).setAction("MQTT.START");
            ServiceController<MQTTService> service = Robolectric.buildService(MQTTService.class, start).create().startCommand(0, 1);
            // A second start comes before the device is certified.
            service.startCommand(0, 2);
            until(() -> waitingConnectThreads() > before);
            // The pause gives a second connect thread time to appear, yet there must still be
            // exactly one more.
            Thread.sleep(300);
            assertEquals(before + 1, waitingConnectThreads());

            SharedPreferences mqtt = certifyForBroker(broker, true);
            until(() -> mqtt.getInt("pref_mqtt_status", 0) == 2 && broker.connectedClients() == 1);
            service.destroy();
        } finally {
            broker.stop();
        }
    }

    @Test
    public void mqttSwitchedOffByTheServerStopsTheServiceForGood() throws Exception {
        PushBroker broker = PushBroker.start();
        try {
            ServiceController<MQTTService> service = connectToBroker(broker);
            SharedPreferences mqtt = certifyForBroker(broker, false); // the next certificate answer has the MQTT flag N
            // The restart makes the service read the MQTT flag N from the new certificate answer.
            new RestartReceiver().onReceive(app(), new Intent("MQTT.START"));
            service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);

            until(() -> broker.connectedClients() == 0);
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            assertEquals(0, mqtt.getInt("pref_mqtt_status", -1));
            // The service stops itself and asks for no restart or keep-alive.
            assertNull(shadowOf(app()).getNextStartedService());
            assertNull(alarm("MQTT.KEEPALIVE"));

            service.destroy(); // Android destroys a service that stopped itself
            assertNull(shadowOf(app()).getNextStartedService());
        } finally {
            broker.stop();
        }
    }

    @Test
    public void mqttStopDisconnectsAndAsksForNoNewStart() throws Exception {
        PushBroker broker = PushBroker.start();
        try {
            ServiceController<MQTTService> service = connectToBroker(broker);

            pms.stopMQTTService(app());
            // stopMQTTService goes through stopService.
            assertEquals(MQTTService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
            service.destroy(); // as Android does after stopService

            until(() -> broker.connectedClients() == 0);
            // After the disconnect, nothing starts the service again.
            assertNull(shadowOf(app()).getNextStartedService());
        } finally {
            broker.stop();
        }
    }

    @Test
    public void tlsBrokerWithoutItsKeyFetchesTheSignKeyAndRetriesLater() throws Exception {
        server.setPrivatePush(true);
        server.setSignKey("-----BEGIN CERTIFICATE-----\nMIIB\n-----END CERTIFICATE-----\n", "pass-1");
        SharedPreferences mqtt = app().getSharedPreferences("mqttconnectioninfo.pref", Context.MODE_PRIVATE);
        mqtt.edit().putString("pref_mqtt_server_check", "Y").putString("pref_mqtt_server_url", "ssl://127.0.0.1:8883")
                .putLong("retryInterval", 2).commit();
        PmsTestSupport.Reply cert = new PmsTestSupport.Reply();
        new DeviceCert(app()).request(null, cert);
        assertEquals("000", cert.await());

        ServiceController<MQTTService> service = Robolectric.buildService(MQTTService.class,
                new Intent(app(), MQTTService.class).setAction("MQTT.START")).create().startCommand(0, 1);
        until(() -> "pass-1".equals(PMSUtil.getSignPass(app())) && alarm("MQTT.RECONNECT") != null);
        assertTrue(PMSUtil.getSignKey(app()).startsWith("-----BEGIN CERTIFICATE-----"));
        service.destroy();
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Alarms are matched by the action of their saved intent.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Depth-first, with the root checked before its children.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static Intent popupIntent(Map<String, String> data) {
        Bundle extras = new Bundle();
        // Every value becomes a string extra, as in a push's data.
        data.forEach(extras::putString);
        return new Intent(app(), PushPopupActivity.class).putExtras(extras);
    }

    private static ActivityController<PushPopupActivity> popup(Map<String, String> data) {
        return Robolectric.buildActivity(PushPopupActivity.class, popupIntent(data)).setup();
    }

    @Test
    public void popupShowsTheMessageAndItsButtonsCloseOrOpenTheApp() {
        // The popup shows the title "Sales" above the message.
        pms.setPopupSetting(true, "Sales");
        PushPopupActivity text = popup(push("801")).get();
        View root = text.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        for (TextView view : views(root, TextView.class)) {
            texts.add(view.getText().toString());
        }
        assertTrue(texts.contains("Sales"));
        assertTrue(texts.contains("Body 801"));
        List<Button> buttons = views(root, Button.class);
        assertEquals(2, buttons.size());
        // The second button opens the app. It records the id in read_list, broadcasts to
        // TapReceiver and finishes the popup.
        buttons.get(1).performClick();
        assertTrue(PMSUtil.arrayFromPrefs(app(), "read_list").toString().contains("801"));
        Intent open = lastBroadcast("kr.co.pms.merizt.push.notification");
        assertEquals(TapReceiver.class.getName(), open.getComponent().getClassName());
        assertEquals("801", open.getStringExtra("i"));
        assertTrue(text.isFinishing());

        Map<String, String> richData = push("802");
        // Type "H" shows a WebView and a single close button.
        richData.put("t", "H");
        richData.put("message", "<p>rich</p>");
        PushPopupActivity rich = popup(richData).get();
        View richRoot = rich.getWindow().getDecorView();
        assertEquals(1, views(richRoot, WebView.class).size());
        List<Button> richButtons = views(richRoot, Button.class);
        assertEquals(1, richButtons.size());
        richButtons.get(0).performClick();
        assertTrue(rich.isFinishing());
        assertNull(lastBroadcast("MQTT.FORCE_START"));
    }

    @Test
    public void popupShowsOnlyTheNewestPushItsHtmlAsSentAndAPageWithoutBridge() throws Exception {
        pms.setPopupSetting(true, "Sales");
        ActivityController<PushPopupActivity> popup = popup(push("803"));
        Map<String, String> rich = push("804");
        rich.put("t", "H");
        rich.put("message", "<p>50% off, #1</p>");
        // A newer push replaces the one on screen, so only one button remains.
        popup.newIntent(popupIntent(rich));
        View root = popup.get().getWindow().getDecorView();
        assertEquals(1, views(root, Button.class).size());
        ShadowWebView.LoadData html = shadowOf(views(root, WebView.class).get(0)).getLastLoadData();
        // The HTML arrives base64-encoded; decoded, the '%' and '#' come back unchanged.
        assertEquals("<p>50% off, #1</p>", new String(Base64.decode(html.data, Base64.DEFAULT), "UTF-8"));

        Map<String, String> link = push("805");
        // Type "L" loads the URL into the same single WebView, with no "pms" JavaScript interface,
        // no geolocation and no automatic windows.
        link.put("t", "L");
        link.put("message", "http://localhost/sale");
        popup.newIntent(popupIntent(link));
        WebView page = views(root, WebView.class).get(0);
        assertEquals(1, views(root, WebView.class).size());
        assertEquals("http://localhost/sale", shadowOf(page).getLastLoadedUrl());
        assertNull(shadowOf(page).getJavascriptInterface("pms"));
        assertFalse(((RoboWebSettings) page.getSettings()).getGeolocationEnabled());
        assertFalse(page.getSettings().getJavaScriptCanOpenWindowsAutomatically());
    }
}

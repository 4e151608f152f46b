package com.drataro.sdk;

import static com.drataro.sdk.PmsTestSupport.app;
import static com.drataro.sdk.PmsTestSupport.pms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drataro.sdk.api.request.DeviceCert;
import com.drataro.sdk.api.request.NewMsg;
import com.drataro.sdk.api.request.ReadMsg;
import com.drataro.sdk.api.request.SessionErrorTest;
import com.drataro.sdk.api.request.SetConfig;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.Prefs;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.pms.PmsApiServer;

/** The SDK's settings, session and message jobs against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class PmsApiTest {
    private PmsApiServer server;
    private PMS pms;

    @Before
    public void setUp() throws Exception {
        // Runs before PMS.getInstance, so the SDK is built afresh against this test's application.
        PmsTestSupport.reset();
        server = PmsApiServer.start();
        pms = pms(server, "cust-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static JSONObject msg(String title) throws Exception {
        return new JSONObject().put("pushTitle", title).put("msgText", title + " text");
    }

    /**
     * row is the page size. With "2" and four messages for cust-1 the sync takes two pages, yet
     * the callback still fires once.
     */
    private PmsTestSupport.Reply sync(String reqUserMsgId, String row) throws Exception {
        PmsTestSupport.Reply reply = new PmsTestSupport.Reply();
        new NewMsg(app()).request("N", reqUserMsgId, "-1", "1", row, reply);
        reply.await();
        return reply;
    }

    @Test
    public void initKeepsDefaultsAndSettingsInTheSharedPrefs() {
        Prefs prefs = new Prefs(app());
        assertEquals("Y", prefs.getString("noti_flag"));
        assertEquals("-1", prefs.getString("max_user_msg_id"));
        assertEquals("sender-1", PMSUtil.getGCMProjectId(app()));
        assertEquals(server.url(), PMSUtil.getServerUrl(app()));
        pms.setPopupNoti(false);
        assertEquals("N", prefs.getString("alert_flag"));
        assertEquals(0, pms.selectNewMsgCnt());
    }

    @Test
    public void syncCertifiesThenStoresAllPagesOnce() throws Exception {
        String first = server.queueMessage("cust-1", msg("one")).getString("msgId");
        server.queueMessage("cust-1", msg("two"));
        server.queueMessage("cust-1", msg("rich").put("msgType", "H"));
        // The past expireDate keeps this message out of the new count (3 of 4), while
        // max_user_msg_id still moves to 4.
        server.queueMessage("cust-1", msg("old").put("expireDate", "20000101000000"));
        // A message for another customer never reaches this device.
        server.queueMessage("someone-else", msg("not mine"));

        PmsTestSupport.Reply reply = sync("-1", "2");

        assertEquals("000", reply.code.get());
        assertEquals(1, reply.calls);
        // No session existed, so the sync certified the device before asking for messages.
        assertEquals("devicecert_complete", PMSUtil.getDeviceCertStatus(app()));
        assertNotNull(PMSUtil.getAppUserId(app()));
        assertEquals("4", new Prefs(app()).getString("max_user_msg_id"));
        assertEquals(3, pms.selectNewMsgCnt());
        Msg one = pms.selectMsgWhereMsgId(first);
        assertEquals("one text", one.msgText);
        assertNotNull(pms.selectMsgGrp("1"));
        assertNotNull(pms.selectMsgGrp("-1"));
        // Returns the number of rows deleted.
        assertEquals(1, pms.deleteMsgId(first));
        assertNull(pms.selectMsgWhereMsgId(first));

        // the next sync asks only for what came after the stored max id
        server.queueMessage("cust-1", msg("later"));
        sync(new Prefs(app()).getString("max_user_msg_id"), "30");
        // Three new messages, minus the deleted one, plus "later", is three again.
        assertEquals(3, pms.selectNewMsgCnt());

        // a message that fails to store still ends the sync with the callback
        server.queueMessage("cust-1", msg("bad").put("expireDate", "never"));
        // The callback still fires exactly once when a message fails to store.
        assertEquals(1, sync(new Prefs(app()).getString("max_user_msg_id"), "30").calls);
    }

    @Test
    public void readMsgMarksReadHereAndOnTheServer() throws Exception {
        server.queueMessage("cust-1", msg("a"));
        server.queueMessage("cust-1", msg("b"));
        server.queueMessage("cust-1", msg("c"));
        sync("-1", "30");

        PmsTestSupport.Reply range = new PmsTestSupport.Reply();
        new ReadMsg(app()).request("1", "1", "2", range);
        assertEquals("000", range.await());
        // Two of the three messages are now read.
        assertEquals(1, pms.selectNewMsgCnt());
        assertTrue(server.isRead("cust-1", "2"));

        PmsTestSupport.Reply list = new PmsTestSupport.Reply();
        // The list form marks read by msgId instead of a range.
        new ReadMsg(app()).request(new JSONArray().put(new JSONObject().put("msgId", "3")), list);
        assertEquals("000", list.await());
        assertEquals(0, pms.selectNewMsgCnt());
        assertTrue(server.isRead("cust-1", "3"));
    }

    @Test
    public void setConfigKeepsTheFlagsTheServerEchoesAndCertReportsThem() throws Exception {
        PmsTestSupport.Reply reply = new PmsTestSupport.Reply();
        new SetConfig(app()).request("N", "Y", reply);
        assertEquals("000", reply.await());
        // The flag is kept as the server echoes it, and the device certificate reports it back.
        assertEquals("N", pms.getMsgFlag());

        PmsTestSupport.Reply cert = new PmsTestSupport.Reply();
        new DeviceCert(app()).request(null, cert);
        assertEquals("000", cert.await());
        assertEquals("N", cert.json.getString("msgFlag"));
        assertEquals("Y", cert.json.getString("notiFlag"));
    }

    @Test
    public void expiredSessionIsRecertifiedAndTheCallRetried() throws Exception {
        PmsTestSupport.Reply first = new PmsTestSupport.Reply();
        new SessionErrorTest(app()).request(first);
        assertEquals("000", first.await());
        String appUserId = PMSUtil.getAppUserId(app());
        String encKey = PMSUtil.getEncKey(app());

        // server side: code 105
        server.expireSession(appUserId);
        PmsTestSupport.Reply again = new PmsTestSupport.Reply();
        new SessionErrorTest(app()).request(again);
        assertEquals("000", again.await());
        // Recertification keeps the same app user id but issues a new encryption key.
        assertEquals(appUserId, PMSUtil.getAppUserId(app()));
        assertNotEquals(encKey, PMSUtil.getEncKey(app()));

        // client side: no call for 30 minutes
        encKey = PMSUtil.getEncKey(app());
        // One minute past the 30-minute limit.
        new Prefs(app()).putString("pref_last_api_time", "" + (System.currentTimeMillis() - 31 * 60 * 1000L));
        PmsTestSupport.Reply late = new PmsTestSupport.Reply();
        new SessionErrorTest(app()).request(late);
        assertEquals("000", late.await());
        assertNotEquals(encKey, PMSUtil.getEncKey(app()));

        // the session runs out while the server is down: the failed certificate reaches the caller
        pms.setServerUrl(closedServerUrl());
        new Prefs(app()).putString("pref_last_api_time", "" + (System.currentTimeMillis() - 31 * 60 * 1000L));
        PmsTestSupport.Reply down = new PmsTestSupport.Reply();
        new SessionErrorTest(app()).request(down);
        // An unreachable server reaches the caller as 902.
        assertEquals("902", down.await());
    }

    /** a server URL on a port that nothing listens on */
    private static String closedServerUrl() throws Exception {
        // Port 0 takes a free port. The socket closes on leaving try, so nothing listens on that
        // port afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/msg-api/";
        }
    }

    @Test
    public void emptyReplyReachesTheCallerAs903() throws Exception {
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", ex -> {
            // A length of -1 sends no body at all. The SDK reports this as 903, both as the code
            // and inside the json.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        empty.start();
        try {
            pms.setServerUrl("http://127.0.0.1:" + empty.getAddress().getPort() + "/msg-api/");
            PmsTestSupport.Reply cert = new PmsTestSupport.Reply();
            new DeviceCert(app()).request(null, cert);
            assertEquals("903", cert.await());
            assertEquals("903", cert.json.getString("code"));
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void noSessionGives901AndNoServerGives902() throws Exception {
        // The status says complete but no session was ever made, so the call gives 901.
        PMSUtil.setDeviceCertStatus(app(), "devicecert_complete");
        PmsTestSupport.Reply noSession = new PmsTestSupport.Reply();
        new SetConfig(app()).request("Y", "Y", noSession);
        assertEquals("901", noSession.await());

        pms.setServerUrl(closedServerUrl());
        // A pending status makes the request certify first. When that fails with 902, the status
        // becomes devicecert_fail.
        PMSUtil.setDeviceCertStatus(app(), "devicecert_pending");
        PmsTestSupport.Reply down = new PmsTestSupport.Reply();
        new NewMsg(app()).request("N", "-1", "-1", "1", "30", down);
        assertEquals("902", down.await());
        assertEquals("devicecert_fail", PMSUtil.getDeviceCertStatus(app()));
    }
}

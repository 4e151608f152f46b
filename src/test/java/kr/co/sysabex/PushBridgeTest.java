package kr.co.sysabex;

import static com.drataro.sdk.PmsTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drataro.sdk.PMS;
import com.drataro.sdk.PmsTestSupport;
import com.drataro.sdk.api.request.SetConfig;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.db.PMSDB;
import com.drataro.sdk.push.FCMPushService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.sysabex.msgBox.MsgBoxListActivity;
import kr.co.sysabex.util.CommonCode;
import stubs.pms.PmsApiServer;

/** Push login and unread count; a tapped push notification back into the page. */
@RunWith(RobolectricTestRunner.class)
public class PushBridgeTest {
    private PmsApiServer server;
    private Page page;
    private PMS pms;

    @Before
    public void setUp() throws Exception {
        PmsTestSupport.reset();
        server = PmsApiServer.start();
        pms = PMS.getInstance(PmsTestSupport.app());
        pms.setServerUrl(server.url());
        page = new Page();
    }

    @After
    public void tearDown() {
        page.close();
        server.stop();
        CommonCode.isPushNoti = false;
    }

    /** the page signs the user in to push messages; the inbox sync brings the one waiting message */
    private void login() throws Exception {
        server.queueMessage("agent-7", new JSONObject().put("pushTitle", "안내").put("msgText", "첫 메시지"));
        page.post("m1", "message_login", "id", "agent-7");
        until(() -> pms.selectNewMsgCnt() == 1);
    }

    /** the push service gets message id from the sender the app registered, then the user taps its notification */
    private Intent pushAndTap(String id, String notiMsg) throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("i", id);
        data.put("t", "T");
        data.put("notiTitle", "영업지원");
        data.put("notiMsg", notiMsg);
        Robolectric.setupService(FCMPushService.class).onMessageReceived(new RemoteMessage("YOUR_PMS_APP_ID", data, "f" + id));
        Page.idle();
        List<Notification> shown = shadowOf(PmsTestSupport.app().getSystemService(NotificationManager.class)).getAllNotifications();
        shown.get(shown.size() - 1).contentIntent.send();
        Page.idle();
        Intent started;
        do {
            started = Page.nextStarted();
        } while (!MainActivity.class.getName().equals(started.getComponent().getClassName()));
        page.controller.pause().newIntent(started).resume();
        Page.idle();
        return started;
    }

    @Test
    public void pushLoginSyncsTheInboxSwitchesReceivingOnAndReportsUnreadCountsAlsoWhenAPushArrives() throws Exception {
        page.bridge.sendNewMsgCnt();
        Page.idle();
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().startsWith("file:"));

        login();
        assertEquals("agent-7", pms.getCustId());
        page.bridge.sendNewMsgCnt();
        Page.idle();
        JSONObject event = page.loaded("android_recv_event_from_native");
        assertEquals("push_count", event.getString("sid"));
        assertEquals("1", event.getJSONObject("data").getString("unreadMessageCount"));

        PmsTestSupport.Reply off = new PmsTestSupport.Reply();
        new SetConfig(PmsTestSupport.app()).request("N", "N", off);
        off.await();
        assertEquals("N", pms.getMsgFlag());
        page.post("m2", "message_login", "id", "agent-7"); // receiving switched off: the login switches it on
        until(() -> "Y".equals(pms.getMsgFlag()) && "Y".equals(pms.getNotiFlag()));

        Map<String, String> data = new HashMap<>();
        data.put("i", "555");
        data.put("t", "T");
        data.put("notiTitle", "영업지원");
        data.put("notiMsg", "새 메시지");
        Robolectric.setupService(FCMPushService.class).onMessageReceived(new RemoteMessage("YOUR_PMS_APP_ID", data, "f555"));
        Page.idle();
        assertEquals("모바일 영업지원 메세지가 수신되었습니다. 알림정보를 확인하세요.", ShadowToast.getTextOfLatestToast());
        assertEquals("2", page.loaded("android_recv_event_from_native").getJSONObject("data").getString("unreadMessageCount"));
    }

    @Test
    public void tappedLinkPushWaitsForTheMessageThenMovesThePage() throws Exception {
        login();
        server.queueMessage("agent-7", new JSONObject().put("msgId", "9001").put("msgText", "상품설명서 ***!menu=doc|id=77***! 확인"));
        Intent tap = pushAndTap("9001", "[바로가기] 상품설명서");
        assertEquals("9001", tap.getStringExtra("msgId"));
        assertEquals("잠시만 기다려 주시면 자동으로 화면이 이동됩니다.", ShadowToast.getTextOfLatestToast());

        until(() -> "상품설명서 ***!menu=doc|id=77***! 확인".equals(pms.selectMsgWhereMsgId("9001").msgText));
        Page.wait(3);
        JSONObject event = page.evaluated("android_recv_event_from_native");
        assertEquals("push_link", event.getString("sid"));
        assertEquals("doc", event.getJSONObject("data").getString("menu"));
        assertEquals("77", event.getJSONObject("data").getString("id"));

        server.queueMessage("agent-7", new JSONObject().put("msgId", "9003").put("msgText", "인증 ***~menu=cert***~"));
        pushAndTap("9003", "상품설명서 인증");
        until(() -> pms.selectMsgWhereMsgId("9003").msgText.contains("cert"));
        Page.wait(3);
        assertEquals("menu=cert", page.loaded("android_recv_message_from_native").getJSONObject("data").getString("param"));

        pushAndTap("9002", "[바로가기] 없는 메시지");
        until(() -> pms.selectMsgWhereMsgId("9002") == null);
        Page.wait(20);
        assertEquals("화면 이동에 실패하였습니다.[E101]", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappedVideoPushAsksThePageForTheSessionThenOffersTheVideo() throws Exception {
        login();
        server.queueMessage("agent-7", new JSONObject().put("msgId", "9100").put("msgText", "신상품 안내 !https://moatv.example/v/9 영상보기"));
        pushAndTap("9100", "신상품 영상보기");
        assertEquals("sesn_efct", page.evaluated("android_recv_event_from_native").getString("sid"));

        page.post("e1", "sesn_efct", "sesn", "N");
        assertEquals("로그인 완료후 영상이 자동으로 재생됩니다.", ShadowToast.getTextOfLatestToast());
        page.post("e2", "sesn_efct", "sesn", "Y");
        until(() -> pms.selectMsgWhereMsgId("9100").msgText.contains("moatv"));
        Page.wait(3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Page.idle();
        Intent video = Page.nextStarted();
        assertEquals(MoaTvActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://moatv.example/v/9", video.getStringExtra("url"));
    }
    /** the page opens the message box on the messages the sync stored */
    private ListView messageBox(String... texts) throws Exception {
        for (String text : texts) {
            server.queueMessage("agent-7", new JSONObject().put("pushTitle", "알림").put("msgText", text));
        }
        page.post("m1", "message_login", "id", "agent-7");
        until(() -> pms.selectNewMsgCnt() == texts.length);
        page.post("b1", "message_show");
        box = Robolectric.buildActivity(MsgBoxListActivity.class, Page.nextStarted()).setup().get();
        Page.wait(1);
        return box.findViewById(R.id.msg_list);
    }

    private MsgBoxListActivity box;

    /** row i of the list (rows are listed newest first) */
    private static View row(ListView list, int i) {
        Page.wait(1);
        return list.getChildAt(i);
    }

    private static String click(View row, int id) {
        row.findViewById(id).performClick();
        return Page.nextStarted().getDataString();
    }

    @Test
    public void messageBoxRowsCallTextLinkAndPlayAndOpeningOneMarksItRead() throws Exception {
        ListView list = messageBox("연락 주세요 #phoneNumber=01055556666 ***!menu=a***! 끝", "상세 ***~menu=notice***~",
                "영상 !https://moatv.example/v/3 참고 www.example.com/info");
        View call = row(list, 2);
        assertEquals("연락 주세요   끝", ((TextView) call.findViewById(R.id.msgContentDetail)).getText().toString());
        assertEquals("tel:01055556666", click(call, R.id.btnCall));
        assertEquals("sms:01055556666", click(call, R.id.btnSMS));
        assertEquals("krcomeritzfiresag://action?menu=notice", click(row(list, 1), R.id.btnLink));

        row(list, 0).findViewById(R.id.list_detailLayout).performClick();
        String userMsgId = ((Msg) list.getItemAtPosition(0)).userMsgId;
        until(() -> server.isRead("agent-7", userMsgId) && "Y".equals(((Msg) list.getItemAtPosition(0)).readYn));
        View video = row(list, 0);
        assertEquals(View.VISIBLE, video.findViewById(R.id.msgContentDetailLayout).getVisibility());
        assertEquals("inappview://?url=#https://moatv.example/v/3", click(video, R.id.btnVideo));
        URLSpan[] links = ((Spanned) ((TextView) video.findViewById(R.id.msgContentDetail)).getText()).getSpans(0, 100, URLSpan.class);
        assertEquals("inappview://?url=www.example.com/info", links[0].getURL());
    }

    @Test
    public void messageBoxOpensALinkWithADollarAndAMessageWithoutText() throws Exception {
        Msg empty = new Msg();
        empty.userMsgId = "0";
        empty.msgId = "0";
        empty.msgText = null;
        empty.readYn = "Y";
        empty.regDate = "20000101000000";
        empty.expireDate = "29991231000000";
        PMSDB.getInstance(PmsTestSupport.app()).insertMsg(empty);
        ListView list = messageBox("가격표 https://shop.example/list?price=$5");

        row(list, 0).findViewById(R.id.list_detailLayout).performClick();
        TextView text = row(list, 0).findViewById(R.id.msgContentDetail);
        assertEquals("가격표 https://shop.example/list?price=$5", text.getText().toString());
        assertEquals("inappview://?url=https://shop.example/list?price=$5", ((Spanned) text.getText()).getSpans(0, 100, URLSpan.class)[0].getURL());

        row(list, 1).findViewById(R.id.list_detailLayout).performClick();
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.msgContentDetailLayout).getVisibility());
        assertEquals("", ((TextView) row(list, 1).findViewById(R.id.msgContentDetail)).getText().toString());
    }

    @Test
    public void messageBoxDeletesTheCheckedOnesThenAllFromTheStore() throws Exception {
        ListView list = messageBox("하나", "둘", "셋");
        row(list, 1).findViewById(R.id.msgCheck).performClick();
        Page.wait(1);
        assertEquals("1/", ((TextView) box.findViewById(R.id.deleteMsgCount)).getText().toString());
        int[] changes = {0}; // the rows drawn again with nothing selected ask for no further redraw
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        box.findViewById(R.id.msg_del).performClick();
        Page.wait(1);
        assertEquals(1, changes[0]);
        assertEquals("2", ((TextView) box.findViewById(R.id.allMsgCount)).getText().toString());
        assertEquals("하나", ((Msg) list.getItemAtPosition(1)).msgText);
        assertEquals(2, pms.selectNewMsgCnt());

        box.findViewById(R.id.msg_all).performClick();
        Page.wait(1);
        assertEquals("취소", ((TextView) box.findViewById(R.id.msg_all)).getText().toString());
        box.findViewById(R.id.msg_del).performClick();
        assertEquals(0, list.getCount());
        assertEquals(0, pms.selectNewMsgCnt());
    }
}

// Stand-in for the push SDK's API server (deviceCert.m, newMsg.m, readMsg.m, setConfig.m, sessionErrorTest.m, getSignKey.m).
package stubs.pms;

import com.drataro.sdk.common.security.SA2Dec;
import com.drataro.sdk.common.security.SA2Enc;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers devices and hands out sessions (appUserId, encKey), keeps each user's receive flags and the messages
 * queued for a user (custId or appUserId), pages them out by userMsgId and records reads. Requests and replies use the
 * SDK's own cipher (SA2Enc/SA2Dec): deviceCert under the SDK's default key, the rest under the session key.
 */
public class PmsApiServer {
    /** the SDK's default key (APIManager.DEFAULT_ENC_KEY) */
    static final String DEFAULT_ENC_KEY = "YOUR_DEFAULT_ENC_KEY";

    static class Device {
        String appUserId;
        String encKey;
        String custId;
        String msgFlag = "Y";
        String notiFlag = "Y";
        boolean session;
    }

    private final HttpServer http;
    private final Map<String, Device> byUuid = new HashMap<>();
    private final Map<String, Device> byAppUserId = new HashMap<>();
    private final Map<String, List<JSONObject>> inbox = new HashMap<>();
    private long lastUserMsgId;
    private long lastMsgId = 1000;
    private boolean privatePush;
    private String signKey;
    private String signPass;

    private PmsApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/msg-api/", this::handle);
        http.start();
    }

    /** starts on a free loopback port */
    public static PmsApiServer start() throws IOException {
        return new PmsApiServer();
    }

    /** the base URL for PMS.setServerUrl */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/msg-api/";
    }

    public void stop() {
        http.stop(0);
    }

    /** whether certified devices are told to use the private (MQTT) push */
    public synchronized void setPrivatePush(boolean on) {
        privatePush = on;
    }

    /** the MQTT server's TLS certificate (PEM) and password that getSignKey.m hands out */
    public synchronized void setSignKey(String pem, String pass) {
        signKey = pem;
        signPass = pass;
    }

    /**
     * Queues a message for a user (custId or appUserId). Fields not given get defaults: msgType T, group 1, unread,
     * registered now, expiring in 7 days. Returns the message with its userMsgId and msgId.
     */
    public synchronized JSONObject queueMessage(String user, JSONObject fields) throws Exception {
        JSONObject msg = new JSONObject(fields.toString());
        long now = System.currentTimeMillis();
        msg.put("userMsgId", String.valueOf(++lastUserMsgId));
        put(msg, "msgId", String.valueOf(++lastMsgId));
        put(msg, "msgType", "T");
        put(msg, "msgGrpCd", "1");
        put(msg, "msgGrpNm", "");
        put(msg, "readYn", "N");
        put(msg, "regDate", date(now));
        put(msg, "expireDate", date(now + 7L * 24 * 3600 * 1000));
        for (String key : new String[]{"appLink", "iconName", "pushTitle", "pushMsg", "msgText", "map1", "map2", "map3"}) {
            put(msg, key, "");
        }
        inbox.computeIfAbsent(user, k -> new ArrayList<>()).add(msg);
        return msg;
    }

    /** ends a device's session, as a timeout on the server would: its next call gets 105 */
    public synchronized void expireSession(String appUserId) {
        byAppUserId.get(appUserId).session = false;
    }

    private static void put(JSONObject obj, String key, String value) throws Exception {
        if (!obj.has(key)) {
            obj.put(key, value);
        }
    }

    private static String date(long time) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(time));
    }

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        try {
            String api = ex.getRequestURI().getPath().substring("/msg-api/".length());
            reply = answer(api, form(ex.getRequestBody()).get("d"));
        } catch (Exception e) {
            reply = "{\"code\":\"200\",\"msg\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] body = reply.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        Map<String, String> map = new HashMap<>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private synchronized String answer(String api, String d) throws Exception {
        if (d == null) {
            return result("100", "no d").toString();
        }
        if ("deviceCert.m".equals(api)) {
            return SA2Enc.encode(deviceCert(new JSONObject(SA2Dec.decrypt(d, DEFAULT_ENC_KEY))).toString(), DEFAULT_ENC_KEY);
        }
        JSONObject outer = new JSONObject(SA2Dec.decrypt(d, DEFAULT_ENC_KEY));
        Device dev = byAppUserId.get(outer.optString("id"));
        if (dev == null || !dev.session) {
            return result("105", "wrong session").toString();
        }
        JSONObject req = new JSONObject(SA2Dec.decrypt(outer.getString("data"), dev.encKey));
        JSONObject res;
        switch (api) {
            case "newMsg.m": res = newMsg(dev, req); break;
            case "readMsg.m": res = readMsg(dev, req); break;
            case "setConfig.m": res = setConfig(dev, req); break;
            case "sessionErrorTest.m": res = result("000", "session ok"); break;
            case "getSignKey.m":
                res = signKey == null ? result("201", "no sign key")
                        : result("000", "ok").put("signKey", signKey).put("signPass", signPass);
                break;
            default: res = result("101", "unknown api " + api);
        }
        return SA2Enc.encode(res.toString(), dev.encKey);
    }

    private static JSONObject result(String code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private JSONObject deviceCert(JSONObject req) throws Exception {
        String uuid = req.optString("uuid");
        if (uuid.isEmpty()) {
            return result("100", "uuid is missing");
        }
        Device dev = byUuid.get(uuid);
        if (dev == null) {
            dev = new Device();
            dev.appUserId = "U" + (byUuid.size() + 1);
            byUuid.put(uuid, dev);
            byAppUserId.put(dev.appUserId, dev);
        }
        dev.custId = req.optString("custId", null);
        dev.encKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        dev.session = true;
        String push = privatePush ? "Y" : "N";
        return result("000", "ok").put("appUserId", dev.appUserId).put("encKey", dev.encKey)
                .put("msgFlag", dev.msgFlag).put("notiFlag", dev.notiFlag).put("mqttFlag", push).put("privateFlag", push);
    }

    private List<JSONObject> messages(Device dev) {
        List<JSONObject> list = new ArrayList<>(inbox.getOrDefault(dev.appUserId, new ArrayList<>()));
        if (dev.custId != null && !dev.custId.equals(dev.appUserId)) {
            list.addAll(inbox.getOrDefault(dev.custId, new ArrayList<>()));
        }
        return list;
    }

    private static long id(JSONObject msg) {
        return Long.parseLong(msg.optString("userMsgId"));
    }

    /** type N: messages after reqUserMsgId (oldest first), P: before it (newest first); paged by pageInfo */
    private JSONObject newMsg(Device dev, JSONObject req) throws Exception {
        boolean next = !"P".equals(req.optString("type"));
        long reqId = Long.parseLong(req.optString("reqUserMsgId", "-1"));
        String grp = req.optString("msgGrpCd", "-1");
        int page = Integer.parseInt(req.getJSONObject("pageInfo").getString("page"));
        int row = Integer.parseInt(req.getJSONObject("pageInfo").getString("row"));
        List<JSONObject> all = messages(dev);
        long max = reqId;
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject msg : all) {
            max = Math.max(max, id(msg));
            boolean inGroup = "-1".equals(grp) || grp.equals(msg.optString("msgGrpCd"));
            if (inGroup && (next ? id(msg) > reqId : id(msg) < reqId)) {
                hits.add(msg);
            }
        }
        hits.sort((a, b) -> next ? Long.compare(id(a), id(b)) : Long.compare(id(b), id(a)));
        JSONArray msgs = new JSONArray();
        for (int i = (page - 1) * row; i < Math.min(hits.size(), page * row); i++) {
            msgs.put(hits.get(i));
        }
        return result("000", "ok").put("maxUserMsgId", String.valueOf(max)).put("msgs", msgs);
    }

    /** a group range {msgGrpCd, firstUserMsgId, lastUserMsgId} or a list {reads:[{msgId: userMsgId}]} */
    private JSONObject readMsg(Device dev, JSONObject req) throws Exception {
        JSONArray reads = req.optJSONArray("reads");
        for (JSONObject msg : messages(dev)) {
            boolean read;
            if (reads != null) {
                read = false;
                for (int i = 0; i < reads.length(); i++) {
                    read |= msg.optString("userMsgId").equals(reads.getJSONObject(i).optString("msgId"));
                }
            } else {
                read = req.optString("msgGrpCd").equals(msg.optString("msgGrpCd"))
                        && id(msg) >= Long.parseLong(req.getString("firstUserMsgId"))
                        && id(msg) <= Long.parseLong(req.getString("lastUserMsgId"));
            }
            if (read) {
                msg.put("readYn", "Y");
            }
        }
        return result("000", "ok");
    }

    private JSONObject setConfig(Device dev, JSONObject req) throws Exception {
        dev.msgFlag = req.optString("msgFlag", dev.msgFlag);
        dev.notiFlag = req.optString("notiFlag", dev.notiFlag);
        return result("000", "ok").put("msgFlag", dev.msgFlag).put("notiFlag", dev.notiFlag);
    }

    /** whether the user's message with this userMsgId has been reported read */
    public synchronized boolean isRead(String user, String userMsgId) {
        for (JSONObject msg : inbox.getOrDefault(user, new ArrayList<>())) {
            if (msg.optString("userMsgId").equals(userMsgId)) {
                return "Y".equals(msg.optString("readYn"));
            }
        }
        return false;
    }
}

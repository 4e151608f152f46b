package com.drataro.sdk.push.mqtt;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.request.GetSignKey;
import com.drataro.sdk.bean.Logs;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DateUtil;
import com.drataro.sdk.common.util.FileUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.StringUtil;
import com.drataro.sdk.db.PMSDB;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;
import org.json.JSONObject;

/**
 * Android에서 Service 개발을 위해서는 MQTTService 및 ServiceBinder 객체의 생성이 필요하다.
 */

public class MQTTService extends Service implements IPMSConsts, MqttCallback {

    private static final String TAG = "MQTT";

    /**
     * Bind 객체
     */
    private final IBinder m_MqttBinder = new MQTTBinder();

    /**
     * Preference File 읽기/쓰기를 위한 SharedPreferences 객체
     */
    private SharedPreferences m_Prefs = null;

    /**
     * MQTT 서버로 접속하기 위한 접속 옵션을 설정하기 위한 MqttConnectOptions 객체
     */
    private MqttConnectOptions m_Opts = null;

    /**
     * MQTT Server 에 Publish / Subscribe 작업을 위한 MQTT Client 객체
     */
    private HumusonMqttClient m_Client = null;

    /**
     * Network 상태 변화를 감지하기 위한 ConnectivityManager 객체
     */
    private ConnectivityManager m_ConnectivityManager = null;

    /**
     * FileUtil 객체
     */
    private FileUtil m_Futil = null;

    /**
     * MQTT 서버로 접속시 필수 구성요소인 Server URI (접속 폼 : [protocol]://[host]:[port]
     */
    private URI m_ServerFullUri = null;

    /**
     * Wi-Fi 의 Sleep 상태를 방지하기 위해 사용되는 WifiLock 객체
     */
    private WifiManager.WifiLock m_WifiLock = null;

    /**
     * CPU 의 Sleep 상태를 방지하기 위해 사용되는 WakeLock 객체
     */
    private PowerManager.WakeLock m_Cpulock = null;

    private PMSDB m_DB = null;

    private Timer m_Timer = null;

    /**
     * The latest connect thread. Before it creates the client it waits for the app user id.
     */
    private Thread m_ConnectThread = null;

    /**
     * MQTT 서버로 접속 인증시 사용자 Client ID 값 (현재 설정된 정보 -> AppUserId)
     */
    private String m_strClientID = "";

    /**
     * MQTT 서버로 접속시 Topic 값 (현재 설정된 정보 -> ApplicationKey)
     */
    private String m_strTopic = "";

    /**
     * MQTT Server URI 의 구성 요소 중 Protocol 부분 (mqtt, ssl 등..)
     */
    private String m_strServerProtocol = "";

    /**
     * MQTT Server URI 의 구성 요소중 Server IP 부분 (domain 또는 ip address가 될수 있다.)
     */
    private String m_strServerIp = "";

    /**
     * MQTT Service 의 여러 동작중 예외 메시지 (또는 연결 관련 상태 메시지) 출력을 위한 변수
     */
    private String m_strExceptionMsg = "";

    /**
     * MQTT Service 의 현재 수행 작업 Action 을 저장하는 변수
     */
    private String m_strAction = "";

    /**
     * MQTT Server URI 의 구성 요소 중 Server Port 부분
     */
    private int m_nServerPort = 0;

    //Keep Alive
    public static final String PREF_KEEPALIVE_INTERVAL = "keepalive_interval";
    /**
     * Upper bound for the reconnect delay. Once the doubling retry delay reaches 24 hours
     * (86,400,000 ms), scheduleReconnect starts the sequence again from one minute.
     */
    private static final long INITIAL_MAX_INTERVAL = 86400000L; // 24시간
    /**
     * Base unit of the reconnect delay. The stored retry count multiplies it: a count of 1 gives
     * 60,000 ms, 2 gives 120,000 ms, 4 gives 240,000 ms, and so on.
     */
    private static final long INITIAL_RETRY_INTERVAL = 1000 * 60; // 1분
    private static final String PREF_FILE_NAME = "mqttconnectioninfo.pref";
    public static final String PREF_RETRY = "retryInterval";
    public static final String PREF_APP_FIRST = "mqtt_first";

    //Mqtt Public
    public static final int MQTT_QOS_0 = 0;
    public static final int MQTT_QOS_1 = 1;
    public static final int MQTT_QOS_2 = 2;
    /**
     * A persistent session (clean session false) makes the broker keep this client's subscription
     * between connections. This is why isAlreadySubscribe lets subscribe run only once per
     * install.
     */
    private static final boolean MQTT_CLEAN_SESSION = false;
    public static final String INTENT_RECEIVED_MSG = "org.mosquitto.android.mqtt.MSGRECVD";
    public static final String KEY_MSG = "org.mosquitto.android.mqtt.MSG";
    public static final String PREF_MQTT_STATUS = "pref_mqtt_status";
    private static final String MQTT_SERVER_CHECK = "pref_mqtt_server_check";
    private static final String MQTT_SERVER_URL = "pref_mqtt_server_url";

    /**
     * Connection states are stored in the preference file under PREF_MQTT_STATUS rather than in a
     * field. This lets each onStartCommand, alarm and callback read the same value.
     */
    private static final int STATUS_NOT_CONNECTED = 0;
    private static final int STATUS_CONNECTING = 1;
    private static final int STATUS_CONNECTED = 2;
    private static final int STATUS_RECONNECTING = 3;

    /**
     * Android System Service 에 의해 서비스가 실행될때 호출되는 Callback method
     *
     * @param intent service를 실행하는 startService() 또는 Service를 Bin하는 bindService()에 넘겨주는 Intent 객체
     */
    @Override
    public IBinder onBind(Intent intent) {
        CLog.e("onBind()");
        return m_MqttBinder;
    }

    /**
     * Android System Service 에 의해 서비스가 종료될때 호출되는 Callback method
     */
    @Override
    public void onDestroy() {
        try { stop(); }
        catch (Exception e) { e.printStackTrace(); }
        super.onDestroy();
    }

    /**
     * Android System Service 에 의해서 서비스가 만들어지고 서비스가 생성되었을때 호출되는 Callback method
     * 서비스 사용에 필요한 정보를 초기화 한다.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // The preference file holds the connection state, retry count, keep-alive interval and
        // first-subscribe flag. Every later step reads from it, so it must be opened before
        // anything else.
        m_Prefs = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
        m_Futil = new FileUtil();
        m_Opts = new MqttConnectOptions();
        // This must stay false. With it false the broker keeps the single subscription made on
        // first connect (see isAlreadySubscribe).
        m_Opts.setCleanSession(MQTT_CLEAN_SESSION);
        m_DB = PMSDB.getInstance(getApplicationContext());
        m_ConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    }

    /**
     * Service 가 시작할때마다 실행되어야 하는 Callback method
     */
    @Override
    @SuppressLint({"Override", "InlinedApi"})
    public int onStartCommand(Intent intent, int flags, int startId) {
        CLog.d(TAG, "onStartCommand:" + flags + "," + startId + "," + intent);

        try {

            // private 설정이 되지 않았을 경우 종료
            if("N".equals(PMSUtil.getMQTTFlag(getApplicationContext())) || "N".equals(PMSUtil.getPrivateFlag(getApplicationContext()))) {
                stop();
                return START_NOT_STICKY;
            }

            //서버 URI 생성, MQTT Server from Setting
            if("Y".equals(m_Prefs.getString(MQTT_SERVER_CHECK, "N")))
                m_ServerFullUri = new URI(m_Prefs.getString(MQTT_SERVER_URL, ""));
            else
                m_ServerFullUri = new URI(PMSUtil.getMQTTServerUrl(getApplicationContext()));

            // 서버 프로토콜 초기화
            m_strServerProtocol = m_ServerFullUri.getScheme();
            // 서버 IP 초기화
            m_strServerIp = m_ServerFullUri.getHost();
            // 서버 포트 초기화
            m_nServerPort = m_ServerFullUri.getPort();
            // 접속 topic 지정 (AppKey)
            m_strTopic = PMSUtil.getApplicationKey(getApplicationContext());

            // 서버 접속 URL 이 있는 경우 서비스 시작
            if (m_strServerProtocol != null && m_strServerIp != null && m_nServerPort != -1)
            {

                try {
                    // A sticky restart delivers a null intent. That makes this call throw
                    // NullPointerException, and the catch below treats it as a fresh start.
                    m_strAction = intent.getAction();
                    if (m_strAction == null) {
                        CLog.i(TAG, "Starting service with no action Probably from a crash");
                        m_strAction = "";
                    } else {
                        // 최초 서비스 시작에 대한 체크: a connect thread that still waits for the user id
                        // before creating the client takes no second one beside it.
                        if (m_Client == null) {
                            if (m_ConnectThread == null || !m_ConnectThread.isAlive()) {
                                m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
                                start();
                            }
                        }
                        else if (m_strAction.equals("MQTT.FORCE_START")) {
                            if (!isConnected()) {
                                m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
                                start();
                            }
                        } else if (m_strAction.equals("MQTT.STOP")) {
                            stop();
                        } else if (m_strAction.equals("MQTT.KEEPALIVE")) {
                            keepAlive();
                        } else {
                            // 접속 상태 체크
                            int statusCt = getCheckConnection();

                            switch (statusCt) {
                                case STATUS_NOT_CONNECTED : {
                                    // The state is read from preferences. A START or
                                    // CHANGERECONNECT is ignored while connecting, connected or
                                    // reconnecting, so repeated start requests do not open
                                    // parallel connections.
                                    if (m_strAction.equals("MQTT.START") || m_strAction.equals("MQTT.CHANGERECONNECT"))
                                        start();
                                } break;

                                case STATUS_RECONNECTING : {
                                    // RECONNECT alarms are acted on only while the stored state is
                                    // RECONNECTING and a network is up. Otherwise the alarm is
                                    // dropped until the next trigger.
                                    if (m_strAction.equals("MQTT.RECONNECT")) {
                                        if (isNetworkAvailable()) {
                                            reconnectIfNecessary();
                                        }
                                    }
                                } break;
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    CLog.e("NullPointerException");
                    // intent 없이 서비스가 재시작된 경우 상태를 초기화하고 다시 접속한다.
                    if (intent == null) {
                        m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
                        start();
                    }
                }
            }
            else {
                CLog.e(TAG, "AndroidManifast.xml 에 Sever URL이 설정이 되지 않았습니다.");
            }

        } catch (URISyntaxException e) {
            CLog.e(TAG, "AndroidManifast.xml 에 Sever URL이 설정이 되지 않았습니다.");
        }


        // START_STICKY asks the system to recreate the service with a null intent after it is
        // killed. The NullPointerException branch above handles that case.
        return START_STICKY;
    }

    private int getCheckConnection() {
        int statusCt = m_Prefs.getInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED);

        switch (statusCt) {
            case STATUS_NOT_CONNECTED : {
                CLog.i(TAG, "not connected");
            } break;

            case STATUS_CONNECTING : {
                CLog.d(TAG, "already request connecting");
            } break;

            case STATUS_CONNECTED : {
                CLog.d(TAG, "already connected");
            } break;

            case STATUS_RECONNECTING : {
                CLog.d(TAG, "already recconnecting");
            } break;
        }

        return statusCt;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        CLog.d(TAG, "onStart:" + startId);
    }

    /**
     * 서비스를 시작하는 동작을 한다.
     */
    private synchronized void start() {
        CLog.i(TAG, "MQTT Service Start");
        if (hasScheduledKeepAlives()) { stopKeepAlives(); }
        connect();
    }

    /**
     * 서비스를 정지하는 동작을 한다.
     */
    private synchronized void stop() {
        CLog.i(TAG, "MQTT Service Stop");

        // An explicit STOP is skipped when nothing is running. Any other caller forces the state
        // to NOT_CONNECTED before tearing down.
        if("MQTT.STOP".equals(m_strAction)) {
            int statusCt = getCheckConnection();
            if (statusCt == STATUS_NOT_CONNECTED || statusCt == STATUS_RECONNECTING) {
                CLog.i(TAG, "Attemtpign to stop connection that isn't running");
                return;
            }
        } else {
            m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
        } // end if-else - mqtt action stop check

        // new Thread event 처리
        if (this.m_Client != null) {
            // The disconnect runs on its own thread because it waits for the broker's reply. It
            // must not block the synchronized stop or the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        m_Client.disconnect();
                    } catch (MqttException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } // end run()
            }).start();
        }

        m_strAction = "";
        stopKeepAlives();
        cancelReconnect();
        stopSelf();
    }

    /**
     * Wi-Fi 가 Sleep 상태가 되었을때 Wi-Fi 및 CPU 의 Sleep 상태를 방지하기 위한 처리를 수행
     */
    private synchronized void sleepWakeUpSetting() {
        CLog.i(TAG, "sleepWakeUpSetting()");
        // WifiManager 객체 생성
        WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        // WifiLock 인스턴스 생성
        this.m_WifiLock = wm.createWifiLock("wifilock");
        // The lock is reference counted, so each acquire needs a matching release.
        // cancelWakeUpSetting releases once and then drops the reference.
        m_WifiLock.setReferenceCounted(true);

        // Wake Up 할 PowerManager 객체를 시스템으로 부터 받아온다.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // PARTIAL_WAKE_LOCK - CPU 가 wake 된 상태로 유지됨을 보장한다. ( 단말의 screen off 상태 및 keyboard backlight 가 off 되어 있을때, 그러나 이때 입력은 비활성화 상태)
        m_Cpulock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Tag");

        // Locks are taken only while the screen is off. With the screen on, no locks are held and
        // cancelWakeUpSetting finds nothing to release.
        if (!pm.isScreenOn()) {
            m_Cpulock.acquire();
            m_WifiLock.acquire();
        } // end if - screen status check
    }

    /**
     * This is safe to call repeatedly or when nothing was acquired. Each lock is released only if
     * it is currently held.
     */
    private void cancelWakeUpSetting(){
        CLog.i(TAG, "cancelWakeUpSetting()");
        if(m_WifiLock != null && m_WifiLock.isHeld()) {
            m_WifiLock.release();
            m_WifiLock = null;
        } // end if

        if(m_Cpulock != null && m_Cpulock.isHeld()) {
            m_Cpulock.release();
            m_Cpulock = null;
        } // end if
    }

    /**
     * MQTT Client 접속 요청 thread 를 생성하고 시작한다.
     */
    private synchronized void connect() {
        (m_ConnectThread = new Thread(new Runnable() {
            public void run() {
                try {
                    CLog.i(TAG, "Connecting with URL: " + m_ServerFullUri.toString() + ", topic = " + m_strTopic);
                    insertPrivateLogs(Logs.START);

                    m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_CONNECTING).commit();

                    // The connect thread waits here without limit, polling every 5 s, until an app
                    // user id exists. That id is both the MQTT client id and the user name.
                    while(StringUtil.isEmpty(PMSUtil.getAppUserId(getApplicationContext()))) {
                        CLog.i(TAG, "appUserId is null, sleep(5000)");
                        try { Thread.sleep(5000); } catch(Exception e) {}
                    }

                    //m_strClientID 생성
                    m_strClientID = PMSUtil.getAppUserId(getApplicationContext());
                    CLog.d(TAG, "clientId = " + m_strClientID);

                    //CPU WakeUp Lock 상태로 설정
                    sleepWakeUpSetting();

                    // 파일기반 기버전 접속에 대한 설정
                    MqttDefaultFilePersistence dataStore = new MqttDefaultFilePersistence(getFilesDir().toString());

                    // The client is created once per service instance. Later connects reuse it
                    // with refreshed options, so the client id fixed on the first connect stays in
                    // use.
                    if (m_Client == null) {
                        m_Client = new HumusonMqttClient(m_ServerFullUri.toString(), m_strClientID, dataStore);
                    } //end if

                    int keepAlive = getKeepAlive();
                    // The keep-alive is sent in seconds. For example, a server value of 600 plus a
                    // random 300–500 gives 900–1100, and this call sends 910–1110. The extra 10 s
                    // is headroom over the local ping alarm, which uses the unpadded value.
                    m_Opts.setKeepAliveInterval(keepAlive + 10);
                    m_Opts.setConnectionTimeout(30);
                    m_Opts.setUserName(m_strClientID);
                    m_Opts.setPassword(m_strTopic.toCharArray());

                    // 지정된 MQTT Server URI Protocal 정보가 ssl 인 경우에 대한 처리
                    if("ssl".equals(m_strServerProtocol)) {
                        try {
                            String signkey = PMSUtil.getSignKey(getApplicationContext());
                            String pass = PMSUtil.getSignPass(getApplicationContext());
                            // The socket factory is built from the stored sign key and pass. Any
                            // failure here, such as a missing key, goes to the key-refresh path
                            // instead of the plain reconnect path.
                            m_Opts.setSocketFactory(SelfSignedSocketFactory.getSSLSocketFactory(new ByteArrayInputStream(signkey.getBytes()), pass));
                        } catch (Exception e) {
                            e.printStackTrace();

                            // A stored retry count of 1 means no reconnect has been scheduled
                            // since the last success. In that case the key fetch waits a random
                            // 0–300 s, so many devices do not request keys at the same moment.
                            // Later failures fetch at once.
                            if (m_Prefs.getLong(PREF_RETRY, 1) == 1) {
                                int time = randomRange(0, 300) * 1000;
                                CLog.i("Timer = " + time + "ms");
                                m_Timer = new Timer();
                                m_Timer.schedule(new UpdateTimeTask(), time);

                            } else {
                                getSSLSignKey();
                            }

                            // Returning here leaves the state at CONNECTING. The reconnect is
                            // scheduled later, only when the sign-key response arrives.
                            return;
                        }
                    }

                    m_Client.setCallback(MQTTService.this);

                    CLog.d(TAG, "try connect to broker");
                    m_Client.connect(m_Opts);
                    // 해당 device 에서 이미 등록된 Topic 인지 확인 후 등록 여부에 따른 설정
                    if(m_Client.isConnected() && isAlreadySubscribe()) {
                        CLog.i(TAG, "Subscrube Call");
                        m_Client.subscribe(m_strTopic, MQTT_QOS_2);
                    }


                    CLog.d(TAG, "succsess connect, topic = " + m_strTopic);

                    // A successful connect resets the backoff, so the next failure starts again
                    // from about one minute.
                    m_Prefs.edit().putLong(PREF_RETRY, 1).commit();

                    try {
                        insertPrivateLogs(Logs.SUCCESS); // 접속로그 성공
                    } catch (Exception ex) { ex.printStackTrace(); }

                    cancelWakeUpSetting();

                    // keep alive interval(키 유지 시간)값을 기준으로 keep alive 알람을 시작한다.
                    startKeepAlives();
                    m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_CONNECTED).commit();

                } catch (MqttException e) {
                    m_strExceptionMsg = (e.getMessage() != null) ? e.getMessage() : "NULL";
                    CLog.e(TAG, "MqttException: " + m_strExceptionMsg);
                    // Handshake failures are detected by the exception text. They go to the
                    // sign-key refresh instead of the plain reconnect path.
                    if(e.toString().indexOf("SSLHandshake") != -1) {
                        if (m_Prefs.getLong(PREF_RETRY, 1) == 1) {
                            int time = randomRange(0, 300) * 1000;
                            CLog.e("Timer = " + time + "ms");
                            m_Timer = new Timer();
                            m_Timer.schedule(new UpdateTimeTask(), time);
                        } else {
                            getSSLSignKey();
                        }
                    } else {
                        m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
                        insertPrivateLogs(Logs.FAIL); // 접속 실패 로그
                        scheduleReconnect();
                        cancelWakeUpSetting();
                    }
                } catch (Exception e) {
                    CLog.e(TAG, "Exception: " + ((e.getMessage() != null) ? e.getMessage() : "NULL"));
                    if(e.toString().indexOf("SSLHandshake") != -1) {
                        if (m_Prefs.getLong(PREF_RETRY, 1) == 1) {
                            int time = randomRange(0, 300) * 1000;
                            CLog.e("Timer = " + time + "ms");
                            m_Timer = new Timer();
                            m_Timer.schedule(new UpdateTimeTask(), time);
                        } else {
                            getSSLSignKey();
                        }
                    } else {
                        m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
                        insertPrivateLogs(Logs.FAIL); // 접속 실패 로그
                        scheduleReconnect();
                        cancelWakeUpSetting();
                    }
                } // end catch - (e)
            }
        })).start();
    }

    private boolean isAlreadySubscribe() {
        // This returns true exactly once per preference file. The flag is set before the subscribe
        // is tried, so a failed first subscribe is not retried.
        if(!m_Prefs.getBoolean(PREF_APP_FIRST, false)) {
            m_Prefs.edit().putBoolean(PREF_APP_FIRST, true).commit();
            return true;
        }
        return false;
    }

    private void getSSLSignKey() {
        GetSignKey sign = new GetSignKey(getApplicationContext());
        sign.request(m_strTopic, new APIManager.APICallback() {
            @Override
            public void response(String header, JSONObject response) {
                // The response content is not inspected. Any reply marks the connection
                // NOT_CONNECTED and schedules a normal backoff reconnect, and it cancels any
                // pending delayed key fetch.
                m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
                insertPrivateLogs(Logs.FAIL);
                cancelWakeUpSetting();
                scheduleReconnect();

                if (m_Timer != null) {
                    m_Timer.cancel();
                    m_Timer = null;
                }
            }
        });
    }

    /**
     * 한정된 리소스내에서 객체가 지속적으로 원격지의 Server 와 데이터 송수신이 지속적으로 처리되어야 하기 때문에 타 어플리케이션(혹은 시스템)과 자원의
     * 공유가 일어나 접속 종료 되어질 수 있음으로 클라이언트에서는 Server 와 접속 연결이 보장되어야 할때 주기적으로 Server 에
     * 송수신 여부 확인을 위한 데이터를 요청함으로써 Server 와 접속 연결을 보장 => Keep Alive 기능
     * ==> MQTT 클라이언트에서 구현된 기능을 원격의 MQTT Server(broker) 로 부터 KeepAlive 주기에 응답을 받았는지 여부 확인을 위한 설정 메소드
     */
    private void startKeepAlives(){
        CLog.e("startKeepAlives()");
        // The value is the one stored by getKeepAlive, in seconds. For example, 1000 s gives a
        // repeating alarm every 1,000,000 ms, first firing one period from now. A stored 0 would
        // give a zero period.
        int keepAlive = m_Prefs.getInt(PREF_KEEPALIVE_INTERVAL, 0);
        keepAlive *= 1000; // change milliseconds
        long firstWakeUpTime = System.currentTimeMillis();
        long stopTimerScheduleTime = firstWakeUpTime + keepAlive;
        CLog.e("" + keepAlive);

        Intent i = new Intent();
        i.setClass(this, MQTTService.class);
        i.setAction("MQTT.KEEPALIVE");

        // The request code and action match those in stopKeepAlives. This makes both
        // PendingIntents equal, so cancel removes this alarm.
        PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, stopTimerScheduleTime, keepAlive, pi);

    }

    /**
     * keep alive 기능을 사용하지 않을때 설정 해제 Method
     */
    private void stopKeepAlives() {
        CLog.e("stopKeepAlives()");
        // The stored interval is cleared here, and getKeepAlive stores a new one on the next
        // connect.
        m_Prefs.edit().putInt(PREF_KEEPALIVE_INTERVAL, 0).commit();

        Intent i = new Intent();
        i.setClass(this, MQTTService.class);
        i.setAction("MQTT.KEEPALIVE");

        PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }

    /**
     * KeepAlive 주기 요청시 알람(펜딩 인텐트)이 발생되면 실행하여 서버 접속 상태를 체크
     */
    private synchronized void keepAlive(){
        // The locks are held during the ping and released on every path, before a failure moves
        // on to reconnect (which takes its own locks) or stop.
        sleepWakeUpSetting();

        if(isConnected()) {
            try {
                sendKeepAlive();
                cancelWakeUpSetting();
            } catch (MqttConnectivityException e) {
                e.printStackTrace();
                cancelWakeUpSetting();
                // The client is not connected, so this path reconnects only if the stored state is
                // RECONNECTING.
                reconnectIfNecessary();
            } catch (MqttPersistenceException e) {
                e.printStackTrace();
                cancelWakeUpSetting();
                stop();
            } catch (MqttException e) {
                e.printStackTrace();
                cancelWakeUpSetting();
                stop();
            }
        } else {
            cancelWakeUpSetting();
        } // end if - (isConnected())
    }

    private int getKeepAlive() {
        // The server keep-alive string must parse as an integer, or this throws
        // NumberFormatException into connect's generic catch. The added random 300–500 s spreads
        // the pings of different devices.
        int keep = Integer.valueOf(PMSUtil.getMQTTServerKeepAlive(getApplicationContext())) + randomRange(300, 500);

        m_Prefs.edit().putInt(PREF_KEEPALIVE_INTERVAL, keep).commit();
        CLog.i(TAG, "Keep Alive Time -> " + keep + "s");

        return keep;
    }

    private int randomRange(int min, int max) {
        // Both bounds are inclusive. For example, randomRange(0, 300) yields 0..300 because the
        // span is max - min + 1 = 301.
        return (int) (Math.random() * (( max - min ) + 1)) + min;
    }

    public void scheduleReconnect() {
        CLog.i(TAG, "scheduleReconnect");

        // Up to 60 s of random jitter is added to each delay, so devices do not reconnect at the
        // same moment.
        int intervalStateTime = randomRange(0, 60000);
        long intervalResult = 0;
        long retryCount = 1;
        long nowMills = System.currentTimeMillis();

        retryCount = m_Prefs.getLong(PREF_RETRY, 1);
        // With count c the delay is jitter + 60,000·c ms, and c doubles after each call: 1, 2, 4,
        // and so on. At c = 2048 the base delay of 122,880,000 ms passes the 24 h cap, so the
        // count resets to 1.
        intervalResult = intervalStateTime + (INITIAL_RETRY_INTERVAL * retryCount);

        CLog.i(TAG, "State Time -> " + intervalStateTime + "ms, Interval -> " + intervalResult + "ms, Interval Count -> " + retryCount);

        // 최대 간격을 넘으면 재시도 간격을 처음부터 다시 시작한다.
        if (INITIAL_MAX_INTERVAL <= intervalResult) {
            retryCount = 1;
            intervalResult = intervalStateTime + (INITIAL_RETRY_INTERVAL * retryCount);
        }

        CLog.i(TAG, "Rescheduling connection in " + intervalResult + "ms");
        // The doubled count is stored for the next failure. A value other than 1 also makes SSL
        // failures fetch the sign key immediately.
        m_Prefs.edit().putLong(PREF_RETRY, (2 * retryCount)).commit();
        m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_RECONNECTING).commit();

        Intent i = new Intent();
        i.setClass(this, MQTTService.class);
        i.setAction("MQTT.RECONNECT");

        // This uses the same request code and action as cancelReconnect, so that method can cancel
        // this alarm.
        PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, nowMills + intervalResult, pi);
    }

    public void cancelReconnect() {
        CLog.i(TAG, "cancelReconnect");

        // Cancelling also resets the backoff to its first step.
        m_Prefs.edit().putLong(PREF_RETRY, 1).commit();
        Intent i = new Intent();
        i.setClass(MQTTService.this, MQTTService.class);
        i.setAction("MQTT.RECONNECT");

        PendingIntent pi = PendingIntent.getService(MQTTService.this, 0, i, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }

    private synchronized void reconnectIfNecessary() {
        int statusCt = getCheckConnection();
        CLog.i(TAG, "reconnectIfNecessary status -> " + statusCt + ", m_Client -> " + m_Client);
        // The reconnect runs only in the RECONNECTING state. It reads m_Client directly, so a
        // client must already exist.
        if (statusCt ==  STATUS_RECONNECTING && !m_Client.isConnected()) {
            connect();
        } // end if - statusCt
    }

    private boolean isNetworkAvailable() {
        NetworkInfo info = m_ConnectivityManager.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        return info.isConnected();
    }

    private boolean isConnected() {
        if (m_Client != null && !m_Client.isConnected())
            CLog.i(TAG, "Mismatch between what we think is connected and what is connected");
        if (m_Client != null)
            return m_Client.isConnected();
        return false;
    }

    private synchronized boolean hasScheduledKeepAlives() {
        Intent i = new Intent();
        i.setClass(this, MQTTService.class);
        i.setAction("MQTT.KEEPALIVE");
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

        return pi != null;
    }

    @Override
    public void connectionLost(Throwable cause) {
        CLog.i(TAG, "connectionLost");
        stopKeepAlives();
        // The state is set to NOT_CONNECTED before the check below, so the check passes whenever a
        // network is available. The state then becomes RECONNECTING and an immediate connect is
        // tried.
        m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_NOT_CONNECTED).commit();
        try {
            insertPrivateLogs(Logs.STOP);
        } catch(Exception e) { e.printStackTrace(); }

        if (isNetworkAvailable() && getCheckConnection() == STATUS_NOT_CONNECTED) {
            m_Prefs.edit().putInt(PREF_MQTT_STATUS, STATUS_RECONNECTING).commit();
            reconnectIfNecessary();
        } // end if - isNetworkAvailable()
    }

    public void insertPrivateLogs(String kind) {
        Logs log = new Logs();
        log.date = DateUtil.getNowDateMo();
        log.time = DateUtil.getNowTime();
        log.logFlag = "P"; // P : private
        log.privateLog = kind;

        // Logs are stored only when private logging is enabled. The kind codes used in this class
        // are 0 for connect attempt, 1 for success, 2 for failure and 3 for connection lost.
        if("Y".equals(PMSUtil.getPrivateLogFlag(getApplicationContext()))){
            m_DB.insertLog(log);
        }

    }

    private synchronized void sendKeepAlive() throws MqttConnectivityException, MqttPersistenceException, MqttException{
        // The connection is checked first, so a dropped client is reported as
        // MqttConnectivityException and leads to a reconnect rather than a stop.
        if (!isConnected())
            throw new MqttConnectivityException();
        m_Client.reqPing();
    }

    private class MqttConnectivityException extends Exception {
        private static final long serialVersionUID = -7385866796799469420L;
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        // The payload is decoded with the platform default charset.
        String strMessage = new String(message.getPayload());
        CLog.d(TAG, "messageArrived:message = " + strMessage);
        broadcastReceivedMessage(strMessage);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken arg0) {

    }
    /**
     * Service 와 Activity 간의 Data 교환을 위하여 Broadcast Receiver 를 구현하여 Intent Data 를 전달하기 위한 method
     *
     * @param message : Service 에서 전달하고자 하는 데이터 String format
     */
    private void broadcastReceivedMessage(String message) {
        CLog.d(TAG, "broadcastReceivedMessage:message = " + message);
        Intent broadcastIntent = new Intent(INTENT_RECEIVED_MSG);
        broadcastIntent.addCategory(getApplication().getPackageName());
        // Setting the package limits delivery to receivers inside this app.
        broadcastIntent.setPackage(getApplication().getPackageName());
        broadcastIntent.putExtra(KEY_MSG, message);
        sendBroadcast(broadcastIntent);
    }

    @Override
    public void onRebind(Intent intent) {
        CLog.e("onRebind!!!");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        CLog.e("onUnbind!!");
        // Returning true makes the system call onRebind when a client binds again.
        return true;
    }

    class UpdateTimeTask extends TimerTask {

        @Override
        public void run() {
            CLog.i("UpdateTimeTask!!!");

            // This runs on the Timer thread after the random delay chosen in connect.
            getSSLSignKey();
        }

    }

    /**
     * MQTTBinder 를 구현하여 Activity 에서 MQTTService 객체를 사용할 수 있도록 bind 한다.
     */
    public class MQTTBinder extends Binder {
        /**
         * Service Interface 구현 Method
         *
         * @return 현재 진행중인 MQTT Service 객체 반환
         */
        public MQTTService getService() {
            return MQTTService.this;
        }

        public void startIfNotConnected() {
            // This only asks for a start when the client is not connected. onStartCommand then
            // decides whether a new connection is needed.
            if (!isConnected())
                actionStart(getApplicationContext());
        }
    } // end public class MQTTBinder extends Binder


    public static void actionStart(Context context) {
        Intent intent = new Intent(context, MQTTService.class);
        intent.setAction("MQTT.START");
        context.startService(intent);
    }

    public static void actionStop(Context context) {
        Intent intent = new Intent(context, MQTTService.class);
        intent.setAction("MQTT.STOP");
        context.startService(intent);
    }

    public static void actionNetworkChangeRestart(Context context) {
        Intent intent = new Intent(context, MQTTService.class);
        intent.setAction("MQTT.CHANGERECONNECT");
        context.startService(intent);
    }

    public static void actionKeepAlive(Context context) {
        Intent intent = new Intent(context, MQTTService.class);
        intent.setAction("MQTT.KEEPALIVE");
        context.startService(intent);
    }

}

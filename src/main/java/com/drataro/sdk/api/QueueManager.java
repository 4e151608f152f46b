package com.drataro.sdk.api;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.drataro.sdk.push.mqtt.SelfSignedSocketFactory;

/**
 * Request Queue Manager class.
 * 
 * 내부적으로 사용되는 Volley RequestQueue객체 총체적 관리.
 * 
 *
 */
public class QueueManager {
    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance() call, once and
     * thread-safely.
     */
    private static class QueueManagerHolder {
        private static final QueueManager INSTANCE = new QueueManager();
    }

    /** The Constant THREAD_POOL_COUNT. */
    private final int THREAD_POOL_COUNT = 6;
    private RequestQueue requestQueue = null;

    /**
     * 생성자를 private으로 설정하여 싱글톤패턴 구현
     */
    private QueueManager() {
        if (requestQueue == null) {
            // HTTPS connections use the socket factory from SelfSignedSocketFactory. NoCache
            // stores no responses, and six threads dispatch requests.
            BasicNetwork network = new BasicNetwork(new HurlStack(null, SelfSignedSocketFactory.ApiSSLSocketFactory("TLS")));
            requestQueue = new RequestQueue(new NoCache(), network, THREAD_POOL_COUNT);
            requestQueue.start();
        }
    }

    /**
     * QueueManagerHolder의 INSTANCE 필드를 리턴
     * 
     * @return QueueManagerHolder의 INSTANCE(class object)
     */
    public static QueueManager getInstance() {
        return QueueManagerHolder.INSTANCE;
    }

    /**
     * RequestQueue에 전달받은 StringRequest객체 전송
     * 
     * @param request the request
     */
    public void addRequestQueue(StringRequest request) {
        // After stop() the queue is null and requests are dropped silently; the singleton never
        // rebuilds it.
        if (requestQueue != null) {
            requestQueue.add(request);
        }
    }
    
    /**
     * Request queue 가져오기
     * 
     * @return the request queue
     */
    public RequestQueue getRequestQueue(){
        return requestQueue;
    }

    /**
     * RequestQueue 중지
     */
    @Deprecated
    public void stop() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }
}

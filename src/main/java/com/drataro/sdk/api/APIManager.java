/*
 * Sends encrypted POST requests to the SDK server through the shared Volley queue and reports each
 * outcome through an APICallback. call() checks network, URL and device certification. While
 * certification is not complete, it runs DeviceCert first and replays the same call once that
 * succeeds. Parameters are encrypted and sent as one form field. The reply goes to
 * processResult(), which decrypts it, enforces a session age kept in preferences, optionally logs
 * it, and maps its code to the callback. An expired session triggers certification again and then
 * replays the stored parameters. mLogs, mbApiState and tempParams are written by call() and read
 * later when a reply arrives.
 */
package com.drataro.sdk.api;

import android.content.Context;
import android.os.SystemClock;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.api.request.DeviceCert;
import com.drataro.sdk.bean.Logs;
import com.drataro.sdk.common.security.SA2Dec;
import com.drataro.sdk.common.security.SA2Enc;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DateUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.PhoneState;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.common.util.StringUtil;
import com.drataro.sdk.db.PMSDB;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 서버 API를 호출한다. 일반적인 작업을 모두 처리하며 필수 파라미터를 확인하고, 호출 후 결과를 인터페이스를 통해 호출 서비스에 전달한다.
 */
public class APIManager implements IPMSConsts {

    /** 서버 콜 응답 결과 처리 콜백 */
    public interface APICallback {
        /**
         * On the failure paths built in this class, resultObj carries "code" and "msg", and code
         * is repeated as the first argument.
         */
        public void response(String code, JSONObject resultObj);
    }

    /** 기본 암호화 키 (deviceCert 및 2중 암호화의 외부 암호화에 사용) */
    private static final String DEFAULT_ENC_KEY = "YOUR_DEFAULT_ENC_KEY";

    private Context mContext;
    private QueueManager mQueueManager;
    private Prefs mPrefs;
	/**
	 * One Logs record per manager. call() fills date, time, flag, API name and parameters, and
	 * processResult adds the decrypted result before it is stored.
	 */
	private Logs mLogs;
	/**
	 * False only for collectLog.m, so log-upload calls are never themselves recorded as API logs.
	 */
	private Boolean mbApiState = false;
	private PMSDB mDB;
	
	/**
	 * The parameters of the last call that reached encryption; a session-expiry replay sends
	 * these, not the parameters captured by the failing reply.
	 */
	private JSONObject tempParams;
	private String authStatus;

    /**
     * @param context
     */
    public APIManager(Context context) {
        // PMSDB and QueueManager are process-wide singletons, while Prefs is created per manager.
        this.mContext = context;
        this.mPrefs = new Prefs(mContext);
		this.mLogs = new Logs();
		this.mDB = PMSDB.getInstance(mContext);
        this.mQueueManager = QueueManager.getInstance();
    }

    /**
     * request the api to the server.
     * 
     * @param url
     * @param params
     * @param apiCallback
     * @throws Exception
     */
	public synchronized void call(final String url, final JSONObject params, final APICallback apiCallback) throws Exception {
        CLog.i("API:request=" + url);

        try {
			if (url.equals("collectLog.m")) {
				mbApiState = false;
			} else {
				mbApiState = true;
			}
			if (mbApiState) {
				mLogs.date = DateUtil.getNowDateMo();
				mLogs.time = DateUtil.getNowTime();
				mLogs.logFlag = "A";
				// Drops the last two characters of the URL, so "deviceCert.m" is logged as
				// "deviceCert".
				mLogs.api = url.substring(0, url.length() - 2);
				mLogs.param = params.toString();
			}
            // Exception.
            if (!PhoneState.getWifiState(mContext) && !PhoneState.get3GState(mContext)) {
                // Errors thrown inside this try are caught below and delivered to apiCallback, so
                // callers usually learn about failures through the callback rather than an
                // exception.
                throw new APIException(CODE_CONNECTION_ERROR, "network not available");
            }
            if (url == null || "".equals(url)) {
                throw new APIException(CODE_URL_IS_NULL, "url is null");
            }
            // Server URL
			String serverUrl = PMSUtil.getServerUrl(mContext);
            CLog.d(" SERVER_URL + url = " + serverUrl + url);

            // authStatus
            authStatus = PMSUtil.getDeviceCertStatus(mContext);
            CLog.d(" DeviceCert Status -> " + authStatus);

            // deviceCert.m, collectLog.m and disusePms.m go ahead without certification;
            // deviceCert.m must be exempt or certification would recurse. The status is set to
            // progress before the request. On success it becomes complete and call() is
            // re-entered, now passing this check; the return keeps the request from being sent
            // uncertified.
            if (!"devicecert_complete".equals(authStatus) && !"deviceCert.m".equals(url) && !"collectLog.m".equals(url) && !"disusePms.m".equals(url)) {
                PMSUtil.setDeviceCertStatus(mContext, "devicecert_progress");
                // authenticate(deviceCert).
				new DeviceCert(mContext).request(null, new APICallback() {
                    @Override
                    public void response(String code, JSONObject resultObj) {
                        try {
                            if (CODE_SUCCESS.equals(code)) {
                                PMSUtil.setDeviceCertStatus(mContext, "devicecert_complete");
                                call(url, params, apiCallback);
                            } else {
                                // fail.
                                PMSUtil.setDeviceCertStatus(mContext, "devicecert_fail");
                                if (apiCallback != null) {
                                    apiCallback.response(code, resultObj);
                                }
                            }
                        } catch (Exception e) {
                            CLog.e(e.getMessage());
                        }
                    }
                });
                return;
            }
            if (params == null || "".equals(params.toString())) {
                throw new APIException(CODE_PARAMS_IS_NULL, "params are null");
            }
            CLog.d(" params(json) = " + params.toString());

            // Can throw an APIException with CODE_SESSION_EXPIRED when no user id or key is
            // stored; that is reported through the callback below.
            final String paramStr = encrypt(url, params.toString());
            CLog.d(" encryptedParam:" + paramStr);

			tempParams = params;

			// StringRequest 리퀘스트 설정
			StringRequest request = new StringRequest(Request.Method.POST,
					serverUrl + url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					// Volley delivers to the main thread by default, so processResult and the
					// callback run there.
					processResult(url, response, apiCallback);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					try {
						// The error JSON is not encrypted. decrypt() then falls back to the plain
						// text, so processResult parses it like a server reply carrying
						// CODE_CONNECTION_ERROR.
						JSONObject respError = new JSONObject();
						respError.put("code", CODE_CONNECTION_ERROR);
						respError.put("msg", error.getMessage());

						processResult(url, respError.toString(), apiCallback);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// request parameter
					Map<String, String> params = new HashMap<String, String>();
					// The whole encrypted payload travels as a single form field named "d".
					params.put("d", paramStr);
					CLog.d(" params(map):" + params.toString());
					return params;
				}
			};

			request.setShouldCache(false);
			request.setTag("PMS-Base-Msg-api");
			request.addMarker("PMS-Base-Msg-api");
			mQueueManager.addRequestQueue(request);

        } catch (Exception e) {
			// Exceptions that are not APIException, such as JSON failures, are reported as
			// connection errors.
			String code = e instanceof APIException ? ((APIException) e).getCode() : CODE_CONNECTION_ERROR;
			String msg = e instanceof APIException ? ((APIException) e).getMsg() : e.getMessage();

            JSONObject obj = new JSONObject();
            obj.put("code", code);
            obj.put("msg", msg);

            CLog.e(msg);

            if (apiCallback != null) {
                apiCallback.response(code, obj);
            }
        }
    }

    /**
     * http api 연결 결과를 처리하고 앱 서버 처리가 성공인지 실패인지 구분한다.
     * 
     * @param url
     * @param result
     * @param apiCallback
     * @return 처리가 성공이면 true 실패면 false
     */
	private boolean processResult(final String url, final String result, final APICallback apiCallback) {
        // code stays null until the reply's code is read; the catch block relies on this to build
        // its own error object.
        String code = null;
        String msg = null;
        JSONObject resultObj = null;
        try {
            if (result == null || "".equals(result)) {
                throw new APIException(CODE_NOT_RESPONSE, "not response");
            }
            // decrypt.
            CLog.d(" result:" + result);
            String respStr = decrypt(url, result);
            CLog.d(" result decrypted String:" + respStr);

			// Only non-log calls are recorded, and only while the preference api_log_flag is "Y".
			if (mbApiState) {
				mLogs.result = respStr;
				if ("Y".equals(mPrefs.getString("api_log_flag"))) {
					mDB.insertLog(mLogs);
				}
			}

            long nowTime = System.currentTimeMillis();
            // deviceCert.m replies skip the age check. Any other reply arriving more than
            // EXPIRE_RETAINED_TIME after the last accepted reply counts as an expired session; if
            // lastTime is T, a reply at T + EXPIRE_RETAINED_TIME + 1 fails.
            if (url.indexOf("deviceCert.m") < 0) {
                long lastTime = Long.parseLong(mPrefs.getString("pref_last_api_time"));
                CLog.i(" diffTime:" + (nowTime - lastTime));
                // devicecert 30 minute.
                if ((lastTime + EXPIRE_RETAINED_TIME) < nowTime) {
                    throw new APIException(CODE_WRONG_SESSION, "expired session");
                }
            }
            // Reached only after the check passes or for deviceCert.m, so each accepted reply
            // restarts the session window.
            mPrefs.putString("pref_last_api_time", "" + nowTime);
            // json 객체 형태로 파싱처리
            resultObj = new JSONObject(respStr);

            code = resultObj.getString("code");
            msg = resultObj.getString("msg");

            // Only success and disuse codes reach the callback from here. Disuse clears the stored
            // customer id, the logged-in id and the whole database, then still reports the code.
            if (CODE_SUCCESS.equals(code)) {
                CLog.i("API:success");
            } else if (CODE_DISUSE_ERROR.equals(code)) {
                // delete appuserid.
                PMSUtil.setCustId(mContext, "");
                mPrefs.putString("logined_cust_id", "");
                mDB.deleteAll();
            } else {
                throw new APIException(code, msg);
            }
            // return.
            if (apiCallback != null) {
                apiCallback.response(code, resultObj);
            }
        } catch (Exception e) {
            CLog.e(e.getMessage());
            // The status becomes pending and certification runs again. On success the last stored
            // parameters are replayed; on failure the caller gets the certification result and the
            // status stays pending, so the next call() certifies again.
            if (e instanceof APIException && CODE_WRONG_SESSION.equals(((APIException) e).getCode())) {
                // authentication.
                PMSUtil.setDeviceCertStatus(mContext, "devicecert_pending");
                new DeviceCert(mContext).request(null, new APICallback() {
                    @Override
                    public void response(String code, JSONObject resultObj) {
                        try {
                            if (CODE_SUCCESS.equals(code)) {
                                PMSUtil.setDeviceCertStatus(mContext, "devicecert_complete");
                                call(url, tempParams, apiCallback);
                            } else if (apiCallback != null) {
                                apiCallback.response(code, resultObj);
                            }
                        } catch (Exception e) {
                            CLog.e(e.getMessage());
                        }
                    }
                });
            } else {
                // a failure before the reply's code was read (no reply, not JSON) gets its code and
                // message, as in call()
                if (code == null) {
                    code = e instanceof APIException ? ((APIException) e).getCode() : CODE_CONNECTION_ERROR;
                    Map<String, String> error = new HashMap<String, String>();
                    error.put("code", code);
                    error.put("msg", e.getMessage());
                    resultObj = new JSONObject(error);
                }
                if (apiCallback != null) {
                    apiCallback.response(code, resultObj);
                }
            }
            // True only when a success or disuse reply reached the callback.
            return false;
        }
        return true;
    }

    /**
     * 암호화.
     * 
     * @param url
     * @param param
     * @return
     * @throws Exception
     */
    private String encrypt(String url, String param) throws Exception {
        // device cert.
		if (isDefaultEncKey(url)) {
            // 기본 암호화 키 사용, encrypt.
            return SA2Enc.encode(param, DEFAULT_ENC_KEY);
        }

        // Requests other than deviceCert.m are encrypted twice: the parameters with the stored
        // per-device key, placed as "data" beside "id" in a JSON object, which is then encrypted
        // with the default key.
        JSONObject input = new JSONObject();
		String custId = PMSUtil.getAppUserId(mContext);
		String encKey = PMSUtil.getEncKey(mContext);
        // An empty user id or key means deviceCert has not stored them yet.
        if (StringUtil.isEmptyArr(new String[]{custId, encKey})) {
            throw new APIException(CODE_SESSION_EXPIRED, "appUserId or encKey is null, have to call deviceCert before");
        }

        input.put("id", custId);
		input.put("data", SA2Enc.encode(param, encKey));
        // 기본 암호화 키를 이용하여 2중 암호화
		return SA2Enc.encode(input.toString(), DEFAULT_ENC_KEY);
    }

    /**
     * 복호화.
     * 
     * @param url
     * @param result
     * @return
     * @throws Exception
     */
    private String decrypt(String url, String result) throws Exception {
        // Any decryption failure, or a null result, returns the input unchanged, which lets
        // plain-text error JSON pass through.
        String resultStr = result;
        try {
            String encKey = getEncKey(url);
            resultStr = SA2Dec.decrypt(result, encKey);
        } catch (Exception e) {}

		return resultStr != null ? resultStr : result;
    }

	/**
	 * Matches the key choice in encrypt(), but replies are decrypted in one layer only.
	 */
	private String getEncKey(String url) {
		return isDefaultEncKey(url) ? DEFAULT_ENC_KEY : PMSUtil.getEncKey(mContext);
    }

	/** devicecert 시 기본 키 사용 여부 확인 */
	private boolean isDefaultEncKey(String url) {
		// A substring test, so any URL containing "deviceCert.m" uses the default key.
		return url.indexOf("deviceCert.m") > -1;
	}

	private boolean isHttps(String url) {
		return false;
	}

	private boolean isMultipart(String url) {
		return false;
    }
}

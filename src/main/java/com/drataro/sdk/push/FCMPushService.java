/*
 * Receives Firebase Cloud Messaging callbacks and passes on only messages whose sender matches the
 * stored project ID. A matching message goes out as an explicit broadcast to PushReceiver, with
 * the data payload serialized as one JSON string and the message ID alongside. A refreshed
 * registration token is saved through PMSUtil. Send results are only logged before the base class
 * handles them.
 */
package com.drataro.sdk.push;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSUtil;

import org.json.JSONObject;

public class FCMPushService extends FirebaseMessagingService implements IPMSConsts {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            CLog.i("FCM " + "OnMessageReceived From : " + remoteMessage.getFrom());
            CLog.i("Message data payload: " + remoteMessage.getData());
            // Messages from any other sender are only logged; if the stored project ID is null,
            // equals throws and the catch below ends the call, so nothing is broadcast.
            if (PMSUtil.getGCMProjectId(this).equals(remoteMessage.getFrom())) {
                Intent intent = new Intent(getApplicationContext(), PushReceiver.class);
                intent.setAction("com.google.android.fcm.intent.RECEIVE");
                intent.addCategory(getApplication().getPackageName());
                // The whole data map becomes one JSON object string, so the receiver gets every
                // payload field under a single extra.
                intent.putExtra("org.mosquitto.android.mqtt.MSG", new JSONObject(remoteMessage.getData()).toString());
                intent.putExtra("message_id", remoteMessage.getMessageId());
                sendBroadcast(intent);
            } else {
                CLog.e("No Match SenderID");
            }
        } catch (Exception e) {
            CLog.e(e.getMessage());
        }
    }

    @Override
    public void onMessageSent(String mid) {
        CLog.e("onMessageSent() " + mid);
        super.onMessageSent(mid);
    }

    @Override
    public void onSendError(String mid, Exception exception) {
        CLog.e("onSendError() " + mid + ", " + exception.toString());
        super.onSendError(mid, exception);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is stored before logging, so later registration code reads the newest value
        // from PMSUtil.
        PMSUtil.setGCMToken(getApplicationContext(), token);
        CLog.i("onNewToken, registration ID = " + token);
    }

}

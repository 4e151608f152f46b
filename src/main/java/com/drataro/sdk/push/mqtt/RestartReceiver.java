package com.drataro.sdk.push.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.common.util.CLog;

/**
 * Starts the MQTT service: MQTT.START, or MQTT.FORCE_START (reconnect unless connected) after an incomplete push.
 */
public class RestartReceiver extends BroadcastReceiver implements IPMSConsts {

    @Override
    public void onReceive(Context context, Intent intent) {
        CLog.i("RestartReceiver:" + intent.getAction());
        // Any other action, null included, does a normal start.
        if (ACTION_FORCE_START.equals(intent.getAction())) {
            context.startService(new Intent(context, MQTTService.class).setAction(ACTION_FORCE_START));
        } else {
            MQTTService.actionStart(context);
        }
    }
}

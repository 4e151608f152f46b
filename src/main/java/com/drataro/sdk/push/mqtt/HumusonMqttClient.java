package com.drataro.sdk.push.mqtt;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Paho client that can send a keep-alive ping on demand.
 */
public class HumusonMqttClient extends MqttClient {

    public HumusonMqttClient(String serverURI, String clientId, MqttClientPersistence persistence) throws MqttException {
        super(serverURI, clientId, persistence);
    }

    public void reqPing() throws MqttException {
        // aClient is the async client that MqttClient wraps. With a null context and callback, the
        // caller is not told the ping's result.
        aClient.checkPing(null, null);
    }
}

// Runs the served MQTT broker (moquette) on a free loopback port for the push SDK, with a publisher for its pushes.
package stubs.pms;

import io.moquette.broker.Server;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Properties;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class PushBroker {
    private final Server server = new Server();
    private final int port;

    private PushBroker() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(port));
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        server.startServer(props);
    }

    public static PushBroker start() throws IOException {
        return new PushBroker();
    }

    /** tcp://127.0.0.1:port */
    public String url() {
        return "tcp://127.0.0.1:" + port;
    }

    /** publishes a push payload (JSON text) to the topic, which is the app key */
    public void publish(String topic, String payload) throws Exception {
        MqttClient client = new MqttClient(url(), "pms-publisher", new MemoryPersistence());
        client.connect();
        client.publish(topic, payload.getBytes("UTF-8"), 2, false);
        client.disconnect();
        client.close();
    }

    /** the number of clients connected now */
    public int connectedClients() {
        return server.listConnectedClients().size();
    }

    public void stop() {
        server.stopServer();
    }
}

// Stand-in AppIron server: answers a check from its own registration list (package and version registered: 0000 with a
// fresh session id and token; anything else: 8000).
package com.eltenor.appiron.android;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AppIronServer implements AutoCloseable {

    private final Set<String> registered = new HashSet<>();
    private final HttpServer server;

    public AppIronServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/appiron/check", exchange -> {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String answer = registered.contains(form.get("package") + " " + form.get("version"))
                    ? "result=0000&sessionId=" + UUID.randomUUID() + "&token=" + UUID.randomUUID()
                    : "result=8000";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** Registers an app: its package and its version as the client sends it ("versionName-versionCode"). */
    public AppIronServer register(String packageName, String version) {
        registered.add(packageName + " " + version);
        return this;
    }

    public String checkUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/appiron/check";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

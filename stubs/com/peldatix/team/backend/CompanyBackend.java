package com.peldatix.team.backend;

import com.google.gson.Gson;
import com.peldatix.team.push.huawei.Api;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the company backend that Api names: the update server (a=version) and the main
 * server's review and order actions, chosen by the URLs' a= parameter, on a free loopback port.
 * An action whose fields are all there is kept in requests and answered with status "0"; a missing
 * field gets status "1" and a msg naming it.
 */
public class CompanyBackend {
    private static final Map<String, String[]> FIELDS = new HashMap<>();

    static {
        FIELDS.put("checkcontract", new String[]{"billno", "userno", "reason", "bosssign", "flag", "isok"});
        FIELDS.put("checkreimbur", new String[]{"billno", "userno", "reason", "bosssign", "flag"});
        FIELDS.put("sethzzreg", new String[]{"hzzregman", "certuid", "status", "reason"});
        FIELDS.put("set_team_sendware", new String[]{"certuid", "admin", "key", "answer"});
        FIELDS.put("set_send_aftersale", new String[]{"certuid", "admin", "userno", "username", "key"});
    }

    /**
     * The fields of each accepted request, query and JSON body together, its action under "a".
     */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    private final String version;
    private final String apkUrl;
    private final HttpServer server;

    public CompanyBackend(String version, String apkUrl) throws IOException {
        this.version = version;
        this.apkUrl = apkUrl;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Points Api's URL fields at this server, keeping their paths and queries.
     */
    public void pointApi() throws IllegalAccessException {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        for (Field field : Api.class.getFields()) {
            String url = (String) field.get(null);
            field.set(null, base + url.substring(url.indexOf('/', "https://".length())));
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<?, ?> body = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Map.class);
            for (Map.Entry<?, ?> entry : body.entrySet()) {
                fields.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        Map<String, String> answer = new LinkedHashMap<>();
        String action = fields.get("a");
        if ("version".equals(action)) {
            answer.put("version", version);
            answer.put("url", apkUrl);
        } else {
            String[] required = FIELDS.get(action);
            String missing = required == null ? "a" : null;
            for (int i = 0; missing == null && i < required.length; i++) {
                String value = fields.get(required[i]);
                if (value == null || value.isEmpty()) {
                    missing = required[i];
                }
            }
            if (missing == null) {
                requests.add(fields);
            }
            answer.put("status", missing == null ? "0" : "1");
            answer.put("msg", missing == null ? "操作成功" : "缺少" + missing);
        }
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}

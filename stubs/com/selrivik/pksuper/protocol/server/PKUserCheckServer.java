// 替身（stand-in）：PK 的用户校验服务器 POST /cp/user/check，在本机回环端口；校验 app_id、用户 token 与 sign
package com.selrivik.pksuper.protocol.server;

import com.selrivik.pksuper.protocol.PKGameHttpSignGenerator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PKUserCheckServer {
    private final HttpServer server;
    private final String appId, appKey;
    // mem_id -> token, real_name, id_card, pi
    private final Map<String, String[]> users = new HashMap<String, String[]>();

    public PKUserCheckServer(String appId, String appKey) throws IOException {
        this.appId = appId;
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/cp/user/check", this::check);
        server.start();
    }

    public PKUserCheckServer addUser(String memId, String token, String realName, String idCard, String pi) {
        users.put(memId, new String[]{token, realName, idCard, pi});
        return this;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/cp/user/check";
    }

    public void stop() {
        server.stop(0);
    }

    private void check(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        for (String kv : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] pair = kv.split("=", 2);
            p.put(pair[0], pair.length < 2 ? "" : URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
        }
        String[] user = users.get(p.get("mem_id"));
        String sign = PKGameHttpSignGenerator.md5("app_id=" + p.get("app_id") + "&mem_id=" + p.get("mem_id")
                + "&user_token=" + p.get("user_token") + "&app_key=" + appKey);
        String msg = !appId.equals(p.get("app_id")) ? "app_id error"
                : user == null || !user[0].equals(p.get("user_token")) ? "user_token error"
                : !sign.equals(p.get("sign")) ? "sign error" : null;
        JSONObject json = new JSONObject();
        try {
            json.put("status", msg == null ? "1" : "0").put("msg", msg);
            if (msg == null) {
                json.put("data", new JSONObject().put("real_name", user[1]).put("id_card", user[2]).put("pi", user[3]));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] out = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }
}

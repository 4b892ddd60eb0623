/*
 * A stand-in of the Douyin open platform's web API for the tests and the example, not the real
 * service: an in-process server on 127.0.0.1; it does not expire tokens.
 */
package douyin;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Function;

public class OpenPlatform {

    private final String key;

    private final String secret;

    private final Map<String, String> users = new HashMap<>();

    // {fan, followed}, in the order follow was called
    private final List<String[]> follows = new ArrayList<>();

    private final Map<String, String> codes = new HashMap<>();

    private final Map<String, String> tokens = new HashMap<>();

    private HttpServer server;

    public OpenPlatform(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }

    public synchronized void addUser(String openId, String nickname) {
        users.put(openId, nickname);
    }

    public synchronized void follow(String fanOpenId, String followedOpenId) {
        follows.add(new String[]{fanOpenId, followedOpenId});
    }

    public synchronized String authorize(String openId) {
        final String code = UUID.randomUUID().toString();
        codes.put(code, openId);
        return code;
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        route("/oauth/access_token", this::accessToken);
        route("/oauth/userinfo", q -> user(owner(q)));
        route("/fans/list", q -> page(q, 1));
        route("/following/list", q -> page(q, 0));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void route(String path, Function<Map<String, String>, JSONObject> handler) {
        server.createContext(path, exchange -> {
            final Map<String, String> q = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                final String[] kv = pair.split("=", 2);
                q.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
            final JSONObject reply = new JSONObject().fluentPut("message", "success");
            int status = 200;
            try {
                synchronized (this) {
                    reply.put("data", handler.apply(q));
                }
            } catch (IllegalStateException e) {
                final String[] error = e.getMessage().split(" ", 2);
                reply.fluentPut("message", "error").put("data", new JSONObject()
                        .fluentPut("error_code", Integer.parseInt(error[0])).fluentPut("description", error[1]));
            } catch (NumberFormatException e) {
                reply.put("message", "error");
                status = 400;
            }
            final byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    private JSONObject accessToken(Map<String, String> q) {
        if (!key.equals(q.get("client_key")) || !secret.equals(q.get("client_secret"))) {
            throw new IllegalStateException("10001 invalid client_key or client_secret");
        }
        final String openId = codes.remove(q.get("code"));
        if (openId == null) {
            throw new IllegalStateException("10002 invalid or used code");
        }
        final String token = UUID.randomUUID().toString();
        tokens.put(token, openId);
        return new JSONObject().fluentPut("access_token", token).fluentPut("expires_in", 86400).fluentPut("open_id", openId);
    }

    private String owner(Map<String, String> q) {
        final String openId = tokens.get(q.get("access_token"));
        if (openId == null || !openId.equals(q.get("open_id"))) {
            throw new IllegalStateException("10003 access_token does not belong to open_id");
        }
        return openId;
    }

    private JSONObject user(String openId) {
        return new JSONObject().fluentPut("open_id", openId).fluentPut("nickname", users.get(openId));
    }

    // side 1: the owner's fans; side 0: whom the owner follows
    private JSONObject page(Map<String, String> q, int side) {
        final String openId = owner(q);
        final int cursor = Integer.parseInt(q.get("cursor"));
        final int count = Integer.parseInt(q.get("count"));
        final List<JSONObject> all = new ArrayList<>();
        for (String[] follow : follows) {
            if (follow[side].equals(openId)) {
                all.add(user(follow[1 - side]));
            }
        }
        final int from = Math.min(cursor, all.size());
        final int to = Math.min(from + count, all.size());
        return new JSONObject().fluentPut("list", all.subList(from, to)).fluentPut("cursor", to)
                .fluentPut("has_more", to < all.size()).fluentPut("total", all.size());
    }
}

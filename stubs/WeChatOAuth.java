/*
 * 本机代替微信开放平台 OAuth 接口的替身 (stand-in), 不是微信的服务。
 * 只有 dzy 调用的两个接口:
 *   /sns/oauth2/access_token?appid=&secret=&code=  code 换出 access_token 和 openid (都由 code 推出)
 *   /sns/userinfo?access_token=&openid=             token 换出用户信息 (openid, nickname, headimgurl)
 * 与微信一样以 UTF-8 字节回答, Content-Type 为 text/plain 且不带 charset。
 * 运行: java stubs/WeChatOAuth.java [端口, 默认 8081]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class WeChatOAuth {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sns/oauth2/access_token", exchange -> {
            Map<String, String> query = query(exchange);
            String code = query.get("code");
            // Here any non-empty code works any number of times, and appid and secret only need to
            // be present. The real endpoint accepts a code once, within a few minutes, and checks
            // appid and secret against the registered app.
            if (code == null || code.isEmpty() || query.get("appid") == null || query.get("secret") == null) {
                answer(exchange, "{\"errcode\":40029,\"errmsg\":\"invalid code\"}");
                return;
            }
            answer(exchange, "{\"access_token\":\"token-" + code + "\",\"expires_in\":7200,\"refresh_token\":\"refresh-" + code
                    + "\",\"openid\":\"openid-" + code + "\",\"scope\":\"snsapi_login\"}");
        });
        server.createContext("/sns/userinfo", exchange -> {
            Map<String, String> query = query(exchange);
            String token = query.getOrDefault("access_token", "");
            String code = token.startsWith("token-") ? token.substring("token-".length()) : "";
            if (code.isEmpty() || !("openid-" + code).equals(query.get("openid"))) {
                answer(exchange, "{\"errcode\":40001,\"errmsg\":\"invalid credential, access_token is invalid\"}");
                return;
            }
            // The real userinfo reply also carries fields such as province, city, country and
            // privilege, which are missing here.
            answer(exchange, "{\"openid\":\"openid-" + code + "\",\"nickname\":\"微信用户" + code
                    + "\",\"sex\":0,\"headimgurl\":\"http://localhost/head/" + code + ".png\"}");
        });
        server.start();
        System.out.println("WeChatOAuth stand-in listening on " + port);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

/*
 * 本机代替阿里云短信服务 (Dysmsapi, RPC 风格) 的替身, 不是阿里云的服务。
 * 只有 dzy 调用的 SendSms: 参数在 query string 中; 短信不外发, 而是打印到本程序的输出。
 * 成功回答 Code "OK"; 缺少或错误的参数回答 HTTP 200 和服务的错误码。不校验签名。
 * 运行: java stubs/AliyunSms.java [端口, 默认 8082]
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
import java.util.UUID;

public class AliyunSms {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8082;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = query(exchange);
            String requestId = UUID.randomUUID().toString().toUpperCase();
            String error = check(query);
            if (error != null) {
                String[] codeAndMessage = error.split(":", 2);
                answer(exchange, "{\"RequestId\":\"" + requestId + "\",\"Code\":\"" + codeAndMessage[0]
                        + "\",\"Message\":\"" + codeAndMessage[1] + "\"}");
                return;
            }
            System.out.println("短信 -> " + query.get("PhoneNumbers") + " 【" + query.get("SignName") + "】 "
                    + query.get("TemplateCode") + " " + query.get("TemplateParam"));
            answer(exchange, "{\"RequestId\":\"" + requestId + "\",\"Code\":\"OK\",\"Message\":\"OK\",\"BizId\":\""
                    + System.currentTimeMillis() + "\"}");
        });
        server.start();
        System.out.println("AliyunSms stand-in listening on " + port);
    }

    // 返回 "错误码:说明", 参数无误时返回 null
    private static String check(Map<String, String> query) {
        if (!"SendSms".equals(query.get("Action"))) {
            return "InvalidAction.NotFound:Specified api is not found, please check your url and method.";
        }
        String phone = query.get("PhoneNumbers");
        if (phone == null || phone.isEmpty()) {
            return "MissingPhoneNumbers:PhoneNumbers is mandatory for this action.";
        }
        // Only a single number, 1 followed by ten digits, passes here. The real SendSms also
        // accepts a comma-separated list of numbers in one call, which this check rejects.
        if (!phone.matches("1\\d{10}")) {
            return "isv.MOBILE_NUMBER_ILLEGAL:非法手机号";
        }
        String signName = query.get("SignName");
        // Any non-empty SignName passes here. The real service also rejects a signature that is
        // not approved for the account, with isv.SMS_SIGNATURE_ILLEGAL.
        if (signName == null || signName.isEmpty()) {
            return "MissingSignName:SignName is mandatory for this action.";
        }
        String templateCode = query.get("TemplateCode");
        if (templateCode == null || !templateCode.matches("SMS_\\d+")) {
            return "isv.SMS_TEMPLATE_ILLEGAL:模板不合法(不存在或被拉黑)";
        }
        String templateParam = query.get("TemplateParam");
        // Only the surrounding braces are checked here. The real service parses TemplateParam as
        // JSON, so malformed content inside the braces passes here but fails there.
        if (templateParam != null && !templateParam.matches("\\{.*}")) {
            return "isv.INVALID_JSON_PARAM:JSON参数不合法，只接受字符串值";
        }
        return null;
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
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

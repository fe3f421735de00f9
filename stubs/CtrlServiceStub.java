/*
 * STAND-IN for the control service that switches loops on the devices (local on port 28080,
 * remote over HTTPS). The real service commands hardware and is not rebuilt here: this plain
 * JDK-only program takes the same switch commands, keeps the last state per loop and answers in
 * JsonResult's JSON shape ({"status":..,"msg":..,"data":{..}}), so the program can run here.
 *
 * Run: java stubs/CtrlServiceStub.java [port]   (default 28080)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CtrlServiceStub {

    /** "key":["value"] or "key":"value" (the program posts a MultiValueMap as JSON) */
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\\[?\\s*\"([^\"]*)\"");

    /** last command per loop: loopUrl for the loop routes, id for the remote-control routes */
    private static final Map<String, Map<String, String>> STATES = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 28080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (String path : new String[]{"/ctrl/single/rmi", "/ch/ctrl/rmi", "/api/ch/ctrl/rmi", "/api/loop/ctrl/rmi"}) {
            server.createContext(path, CtrlServiceStub::command);
        }
        server.createContext("/api/ch/clist", exchange -> list(exchange, null));
        server.createContext("/api/ch/ctrl/list/project/rmi", exchange -> list(exchange, fields(exchange).get("projectId")));
        server.start();
        System.out.println("control service stand-in on port " + port);
    }

    private static Map<String, String> fields(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher m = FIELD.matcher(body);
        while (m.find()) {
            fields.put(m.group(1), m.group(2));
        }
        return fields;
    }

    private static void command(HttpExchange exchange) throws IOException {
        Map<String, String> fields = fields(exchange);
        String key = fields.containsKey("loopUrl") ? fields.get("loopUrl") : fields.get("id");
        if (key == null) {
            answer(exchange, false, "loopUrl or id missing", "");
            return;
        }
        fields.put("path", exchange.getRequestURI().getPath());
        STATES.put(key, fields);
        answer(exchange, true, "ok", "\"state\":" + json(fields));
    }

    private static void list(HttpExchange exchange, String projectId) throws IOException {
        List<String> items = new ArrayList<>();
        for (Map<String, String> state : STATES.values()) {
            if (projectId == null || projectId.equals(state.get("projectId"))) {
                items.add(json(state));
            }
        }
        answer(exchange, true, "ok", "\"list\":[" + String.join(",", items) + "]");
    }

    private static String json(Map<String, String> fields) {
        List<String> pairs = new ArrayList<>();
        fields.forEach((k, v) -> pairs.add("\"" + k + "\":\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\""));
        return "{" + String.join(",", pairs) + "}";
    }

    private static void answer(HttpExchange exchange, boolean status, String msg, String data) throws IOException {
        byte[] body = ("{\"status\":" + status + ",\"msg\":\"" + msg + "\",\"data\":{" + data + "}}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

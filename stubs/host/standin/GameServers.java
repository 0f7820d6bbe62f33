// Stand-in for the game's backend servers that the code reaches at fixed https hosts: the Urban Airship push API
// (go.urbanairship.com) and the receipt-validation service (iap.example, iap-stage.example). One in-memory HTTPS
// server on 127.0.0.1:443 answers for all of them; stubs/host/hosts maps the host names to it. Every answer is
// computed from the requests it got. Its key store (PKCS12, made by keytool at build time) comes from the system
// properties gameservers.keystore and gameservers.password.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class GameServers {
    /** One push as the push service kept it: one record per entry of the request's schedule_for. */
    public record Push(String id, String key, String alert, List<String> apids, String scheduledTime) {}
    /** A developer payload handed out by getpayload; host is the Host header (iap.example or iap-stage.example). */
    public record Payload(String host, String platformId, String userId, String productId, String payload) {}
    /** One verifyReceipt request and the status it was answered with. */
    public record Verification(String host, String platformId, String userId, String receiptId, String productId,
                               String clientPayload, int status, String serverProductId) {}

    /** Answer of a route: HTTP status and JSON body. */
    private record Reply(int code, String json) {}

    private static final List<Push> PUSHES = new CopyOnWriteArrayList<>();
    private static final List<Payload> PAYLOADS = new CopyOnWriteArrayList<>();
    private static final List<Verification> VERIFICATIONS = new CopyOnWriteArrayList<>();
    private static final Map<String, String> RECEIPTS = new ConcurrentHashMap<>();

    /** Path (leading slashes collapsed to one) to service: (exchange, request body) to reply. Add services here. */
    private static final Map<String, BiFunction<HttpExchange, String, Reply>> ROUTES = Map.of(
            "/api/push/", GameServers::push,
            "/ReceiptValidation/getpayload", GameServers::getPayload,
            "/ReceiptValidation/verifyReceipt", GameServers::verifyReceipt);

    private static HttpsServer server;

    private GameServers() {}

    /** Starts the server on 127.0.0.1:443 unless it already runs in this JVM. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            String path = System.getProperty("gameservers.keystore");
            String password = System.getProperty("gameservers.password");
            if (path == null || password == null) {
                throw new IllegalStateException("set -Dgameservers.keystore and -Dgameservers.password");
            }
            KeyStore keyStore = KeyStore.getInstance(new File(path), password.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", GameServers::serve);
            // Requests are answered on the server's one dispatcher thread. It takes its daemon flag from the thread
            // that starts it: start it from a daemon thread so that a running stand-in never keeps the JVM alive.
            Thread starter = new Thread(https::start, "game-servers-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = https;
        } catch (Exception e) {
            throw new IllegalStateException("game servers stand-in could not start: " + e, e);
        }
    }

    /** Stops the server and frees the port; start() may be called again. What was kept stays. */
    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }

    public static List<Push> pushes() { return List.copyOf(PUSHES); }
    public static List<Payload> payloads() { return List.copyOf(PAYLOADS); }
    public static List<Verification> verifications() { return List.copyOf(VERIFICATIONS); }

    /** Registers a receipt as a store would have issued it: verifyReceipt then answers status 0 for it. */
    public static void registerReceipt(String receiptId, String productId) {
        RECEIPTS.put(receiptId, productId);
    }

    /** Forgets everything kept (pushes, payloads, verifications, receipts), for a test's @Before. */
    public static void clear() {
        PUSHES.clear();
        PAYLOADS.clear();
        VERIFICATIONS.clear();
        RECEIPTS.clear();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            // The raw target, not getPath(): "//api/push/" parses as a URI with authority "api".
            String path = exchange.getRequestURI().toString().replaceFirst("[?#].*", "").replaceFirst("^/+", "/");
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            BiFunction<HttpExchange, String, Reply> route = ROUTES.get(path);
            Reply reply;
            if (route == null) reply = new Reply(404, "{\"error\":\"no service at " + esc(path) + "\"}");
            else if (!"POST".equals(exchange.getRequestMethod())) reply = new Reply(405, "{\"error\":\"POST only\"}");
            else reply = route.apply(exchange, body);
            byte[] out = reply.json().getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply.code(), out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        }
    }

    // ---- push (go.urbanairship.com) ----

    private static Reply push(HttpExchange exchange, String body) {
        String key = basicKey(exchange.getRequestHeaders().getFirst("Authorization"));
        if (key == null) return new Reply(401, "{\"error\":\"Basic authorization key:secret required\"}");
        Object request = parse(body);
        Object alert = field(field(request, "android"), "alert");
        Object apids = field(request, "apids");
        Object schedule = field(request, "schedule_for");
        if (!(alert instanceof String) || !(apids instanceof List<?> ids) || ids.isEmpty()
                || !ids.stream().allMatch(String.class::isInstance)
                || !(schedule instanceof List<?> times) || times.isEmpty()
                || !times.stream().allMatch(t -> field(t, "scheduled_time") instanceof String)) {
            return new Reply(400, "{\"error\":\"need android.alert, apids[] and schedule_for[].scheduled_time\"}");
        }
        List<String> apidList = ids.stream().map(String.class::cast).toList();
        List<String> urls = new ArrayList<>();
        for (Object time : times) {
            String id = UUID.randomUUID().toString();
            PUSHES.add(new Push(id, key, (String) alert, apidList, (String) field(time, "scheduled_time")));
            urls.add("\"https://go.urbanairship.com/api/push/scheduled/" + id + "\"");
        }
        return new Reply(200, "{\"ok\":true,\"scheduled_notifications\":[" + String.join(",", urls) + "]}");
    }

    /** The key of "Basic base64(key:secret)" when well formed (non-empty key and secret), else null. */
    private static String basicKey(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) return null;
        try {
            String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), UTF_8);
            int colon = pair.indexOf(':');
            return colon > 0 && colon < pair.length() - 1 ? pair.substring(0, colon) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---- receipt validation (iap.example, iap-stage.example) ----

    private static Reply getPayload(HttpExchange exchange, String body) {
        Object request = parse(body);
        Object platform = field(request, "platformid"), user = field(request, "userid");
        Object product = field(request, "product-id");
        if (!(platform instanceof String) || !(user instanceof String) || !(product instanceof String)) {
            return new Reply(400, "{\"status\":4001,\"error\":\"need platformid, userid and product-id\"}");
        }
        String payload = UUID.randomUUID().toString().replace("-", "");  // random (SecureRandom) token
        PAYLOADS.add(new Payload(host(exchange), (String) platform, (String) user, (String) product, payload));
        return new Reply(200, "{\"status\":0,\"payload\":\"" + payload + "\"}");
    }

    private static Reply verifyReceipt(HttpExchange exchange, String body) {
        Object request = parse(body);
        Object receipt = field(request, "receiptID"), product = field(request, "product-id");
        if (!(receipt instanceof String) || !(product instanceof String)) {
            return new Reply(400, "{\"status\":4001,\"error\":\"need receiptID and product-id\"}");
        }
        String registered = RECEIPTS.get(receipt);
        int status = registered != null ? 0 : 1009;
        String serverProduct = registered != null ? registered : (String) product;
        VERIFICATIONS.add(new Verification(host(exchange), text(field(request, "platformid")),
                text(field(request, "userid")), (String) receipt, (String) product,
                text(field(request, "client_dp")), status, serverProduct));
        return new Reply(200, "{\"status\":" + status + ",\"serverproduct_id\":\"" + esc(serverProduct) + "\"}");
    }

    private static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host == null ? null : host.replaceFirst(":\\d+$", "");
    }

    // ---- minimal JSON: objects become Map, arrays List, numbers Double; null when the text is not JSON ----

    private static Object field(Object object, String name) {
        return object instanceof Map<?, ?> map ? map.get(name) : null;
    }

    private static String text(Object value) {
        return value instanceof String s ? s : null;
    }

    private static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }

    private static Object parse(String json) {
        try {
            int[] pos = {0};
            Object value = value(json, pos);
            return json.substring(pos[0]).isBlank() ? value : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Skips white space; answers the character then at pos (or throws at the end of the text). */
    private static char skip(String s, int[] pos) {
        while (Character.isWhitespace(s.charAt(pos[0]))) pos[0]++;
        return s.charAt(pos[0]);
    }

    private static void expect(String s, int[] pos, char c) {
        if (skip(s, pos) != c) throw new IllegalArgumentException("'" + c + "' expected at " + pos[0]);
        pos[0]++;
    }

    private static Object value(String s, int[] pos) {
        char c = skip(s, pos);
        if (c == '{' || c == '[') {
            char close = c == '{' ? '}' : ']';
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            pos[0]++;
            for (int n = 0; skip(s, pos) != close; n++) {
                if (n > 0) expect(s, pos, ',');
                if (c == '[') {
                    list.add(value(s, pos));
                } else {
                    String name = string(s, pos);
                    expect(s, pos, ':');
                    map.put(name, value(s, pos));
                }
            }
            pos[0]++;
            return c == '{' ? map : list;
        }
        if (c == '"') return string(s, pos);
        int start = pos[0];
        while (pos[0] < s.length() && ",:]} \t\r\n".indexOf(s.charAt(pos[0])) < 0) pos[0]++;  // a number or word
        String word = s.substring(start, pos[0]);
        return word.equals("null") ? null : word.matches("true|false") ? Boolean.valueOf(word) : Double.valueOf(word);
    }

    private static String string(String s, int[] pos) {
        expect(s, pos, '"');
        StringBuilder sb = new StringBuilder();
        for (char c = s.charAt(pos[0]++); c != '"'; c = s.charAt(pos[0]++)) {
            if (c != '\\') {
                sb.append(c);
            } else if (s.charAt(pos[0]) == 'u') {
                sb.append((char) Integer.parseInt(s.substring(pos[0] + 1, pos[0] + 5), 16));
                pos[0] += 5;
            } else {
                char e = s.charAt(pos[0]++);
                int i = "nrtbf".indexOf(e);
                sb.append(i >= 0 ? "\n\r\t\b\f".charAt(i) : e);
            }
        }
        return sb.toString();
    }
}

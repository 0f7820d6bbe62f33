// Stand-in for the game's backend servers that the code reaches at fixed https hosts: the Urban Airship push API
// (go.urbanairship.com), the receipt-validation service (iap.example, iap-stage.example), the WB ID account services
// (AMS SOAP: auth.service.example, cls.accounts.example) and the hydra profile service (game-android.backend.example,
// JSON under /{platformId}/profile/... and /{platformId}/members/...). One in-memory HTTPS
// server on 127.0.0.1:443 answers for all of them; stubs/host/hosts maps the host names to it. Every answer is
// computed from the requests it got. Its key store (PKCS12, made by keytool at build time) comes from the system
// properties gameservers.keystore and gameservers.password.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.Function;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class GameServers {
    /** One push as the push service kept it: one record per entry of the request's schedule_for. */
    public record Push(String id, String key, String alert, List<String> apids, String scheduledTime) {}
    /** A developer payload handed out by getpayload; host is the Host header (iap.example or iap-stage.example). */
    public record Payload(String host, String platformId, String userId, String productId, String payload) {}
    /** One verifyReceipt request and the status it was answered with. */
    public record Verification(String host, String platformId, String userId, String receiptId, String productId,
                               String clientPayload, int status, String serverProductId) {}

    /** A WB ID account: optIn is "OptIn" or "OptOut" once set (else null); ticket is the last one handed out. */
    public record Account(String email, String password, String wbid, String ticket, String optIn) {}
    /** A hydra profile of a WBID: its display name ("" until set) and members (member name to its table). */
    public record Profile(String guid, String wbid, String name, Map<String, Object> members) {}
    /**
     * One account or profile request: the service (the SOAP operation, or the path after the platform id) and its
     * fields (the SOAP request's elements; the JSON request's top-level strings, platform and x-hydra-metadata).
     */
    public record Request(String service, Map<String, String> fields) {}

    /** Answer of a route: HTTP status and body (JSON, or XML for the SOAP services). */
    private record Reply(int code, String body) {}

    private static final List<Push> PUSHES = new CopyOnWriteArrayList<>();
    private static final List<Payload> PAYLOADS = new CopyOnWriteArrayList<>();
    private static final List<Verification> VERIFICATIONS = new CopyOnWriteArrayList<>();
    private static final Map<String, String> RECEIPTS = new ConcurrentHashMap<>();
    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();  // by email
    private static final Map<String, Profile> PROFILES = new ConcurrentHashMap<>();  // by WBID
    private static final List<Request> REQUESTS = new CopyOnWriteArrayList<>();

    /**
     * Path (leading slashes collapsed to one; a first segment that no path names exactly stands as "*") to service:
     * (exchange, request body) to reply. Add services here.
     */
    private static final Map<String, BiFunction<HttpExchange, String, Reply>> ROUTES = Map.ofEntries(
            Map.entry("/api/push/", GameServers::push),
            Map.entry("/ReceiptValidation/getpayload", GameServers::getPayload),
            Map.entry("/ReceiptValidation/verifyReceipt", GameServers::verifyReceipt),
            Map.entry("/cls/wbauthentication.asmx", GameServers::ams),
            Map.entry("/cls/wbaccountmanagement.asmx", GameServers::ams),
            Map.entry("/CLS/OptIn.asmx", GameServers::ams),
            Map.entry("/*/profile/get", hydra(GameServers::profileGet)),
            Map.entry("/*/profile/create", hydra(GameServers::profileCreate)),
            Map.entry("/*/profile/update", hydra(GameServers::profileUpdate)),
            Map.entry("/*/members/get", hydra(GameServers::membersGet)),
            Map.entry("/*/members/update", hydra(GameServers::membersUpdate)));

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
    public static List<Account> accounts() { return List.copyOf(ACCOUNTS.values()); }
    public static List<Profile> profiles() { return List.copyOf(PROFILES.values()); }
    public static List<Request> requests() { return List.copyOf(REQUESTS); }

    /** Registers a WB ID account as if it had been created earlier; answers its new WBID. */
    public static String registerAccount(String email, String password) {
        String wbid = "WB" + UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
        ACCOUNTS.put(email, new Account(email, password, wbid, null, null));
        return wbid;
    }

    /** Registers the hydra profile of a WBID with that display name; answers its new GUID. */
    public static String registerProfile(String wbid, String name) {
        String guid = UUID.randomUUID().toString();
        PROFILES.put(wbid, new Profile(guid, wbid, name, Map.of()));
        return guid;
    }

    /** Registers a receipt as a store would have issued it: verifyReceipt then answers status 0 for it. */
    public static void registerReceipt(String receiptId, String productId) {
        RECEIPTS.put(receiptId, productId);
    }

    /** Forgets everything kept (pushes, payloads, verifications, receipts, accounts, profiles, requests), for a test's @Before. */
    public static void clear() {
        PUSHES.clear();
        PAYLOADS.clear();
        VERIFICATIONS.clear();
        RECEIPTS.clear();
        ACCOUNTS.clear();
        PROFILES.clear();
        REQUESTS.clear();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            // The raw target, not getPath(): "//api/push/" parses as a URI with authority "api".
            String path = exchange.getRequestURI().toString().replaceFirst("[?#].*", "").replaceFirst("^/+", "/");
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            BiFunction<HttpExchange, String, Reply> route = ROUTES.getOrDefault(path,
                    ROUTES.get(path.replaceFirst("^/[^/]+/", "/*/")));
            Reply reply;
            if (route == null) reply = new Reply(404, "{\"error\":\"no service at " + esc(path) + "\"}");
            else if (!"POST".equals(exchange.getRequestMethod())) reply = new Reply(405, "{\"error\":\"POST only\"}");
            else reply = route.apply(exchange, body);
            byte[] out = reply.body().getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type",
                    (reply.body().startsWith("<") ? "text/xml" : "application/json") + "; charset=utf-8");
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
        List<Object> ids = items(field(request, "apids"));
        List<Object> times = items(field(request, "schedule_for"));
        if (!(alert instanceof String) || ids == null || ids.isEmpty()
                || !ids.stream().allMatch(String.class::isInstance)
                || times == null || times.isEmpty()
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

    // ---- WB ID accounts (AMS SOAP: auth.service.example, cls.accounts.example) ----

    private static final String AMS = "http://www.accounts.example/SE/AMS";

    /** Every AMS operation: the SOAP body's first element names it. The consoleId of a request is the account's email. */
    private static Reply ams(HttpExchange exchange, String body) {
        Request request = soap(body);
        if (request == null) return fault(400, "soap:Client", "BadRequest");
        REQUESTS.add(request);
        Map<String, String> in = request.fields();
        switch (request.service()) {
            case "AuthenticateWbid": {
                Account account = ACCOUNTS.get(String.valueOf(in.get("wbEmail")));
                if (account == null) return fault(500, "soap:Client", "AccountNotFound");
                if (!account.password().equals(in.get("password"))) return fault(500, "soap:Client", "InvalidPassword");
                String ticket = UUID.randomUUID().toString();
                ACCOUNTS.put(account.email(), new Account(account.email(), account.password(), account.wbid(), ticket, account.optIn()));
                return soapReply("<AuthenticateWbidResponse xmlns=\"http://ns.service.example/SE/AMS\"><AuthenticateWbidResult>"
                        + ticket + "</AuthenticateWbidResult></AuthenticateWbidResponse>");
            }
            case "CreateAccount": {
                String email = in.get("WbEmail"), password = in.get("Password");
                if (email == null || password == null || email.isEmpty() || password.isEmpty()) {
                    return fault(500, "soap:Client", "BadRequest");
                }
                if (ACCOUNTS.containsKey(email)) return fault(500, "soap:Client", "AccountExists");
                String wbid = registerAccount(email, password);
                return soapReply("<CreateAccountResponse xmlns=\"" + AMS + "\"><CreateAccountResult>" + wbid
                        + "</CreateAccountResult></CreateAccountResponse>");
            }
            case "LookupWbid": {
                Account account = ticketHolder(in);
                if (account == null) return fault(500, "soap:Client", "InvalidTicket");
                return soapReply("<LookupWbidResponse xmlns=\"" + AMS + "\">" + account.wbid() + "</LookupWbidResponse>");
            }
            case "SetOptIn": {
                Account account = ticketHolder(in);
                String status = in.get("optInStatus");
                if (account == null) return fault(500, "soap:Client", "InvalidTicket");
                if (!"OptIn".equals(status) && !"OptOut".equals(status)) return fault(500, "soap:Client", "BadRequest");
                ACCOUNTS.put(account.email(), new Account(account.email(), account.password(), account.wbid(), account.ticket(), status));
                return soapReply("<SetOptInResponse xmlns=\"http://www.accounts.example/SE\"><SetOptInResult>true</SetOptInResult></SetOptInResponse>");
            }
            case "ResetPassword":
                // true when there is an account to send the reset email to
                return soapReply("<ResetPasswordResponse xmlns=\"" + AMS + "\"><ResetPasswordResult>"
                        + ACCOUNTS.containsKey(String.valueOf(in.get("wbEmail"))) + "</ResetPasswordResult></ResetPasswordResponse>");
            default:
                return fault(500, "soap:Client", "UnknownOperation");
        }
    }

    /** The account whose email is the consoleId and whose last ticket is the consoleTicket, else null. */
    private static Account ticketHolder(Map<String, String> in) {
        Account account = ACCOUNTS.get(String.valueOf(in.get("consoleId")));
        return account != null && account.ticket() != null && account.ticket().equals(in.get("consoleTicket")) ? account : null;
    }

    /** The operation (first element in soap:Body) and its leaf elements' texts; null when the body is no SOAP request. */
    private static Request soap(String body) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Node soapBody = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(UTF_8)))
                    .getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
            Node operation = soapBody.getFirstChild();
            while (!(operation instanceof Element)) operation = operation.getNextSibling();
            Map<String, String> fields = new LinkedHashMap<>();
            NodeList elements = ((Element) operation).getElementsByTagName("*");
            for (int i = 0; i < elements.getLength(); i++) {
                Element element = (Element) elements.item(i);
                if (element.getElementsByTagName("*").getLength() == 0) fields.put(element.getLocalName(), element.getTextContent());
            }
            return new Request(operation.getLocalName(), fields);
        } catch (Exception e) {
            return null;
        }
    }

    private static Reply soapReply(String response) {
        return new Reply(200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + response + "</soap:Body></soap:Envelope>");
    }

    private static Reply fault(int code, String faultCode, String faultString) {
        return new Reply(code, "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><soap:Fault><faultcode>" + faultCode + "</faultcode><faultstring>" + faultString
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
    }

    // ---- hydra profiles (game-android.backend.example/{platformId}/...) ----

    /**
     * The route of a hydra service: keeps the request and hands its JSON object (the first, in an array) to the
     * service, unless the x-hydra-metadata header is missing or the body is not one.
     */
    private static BiFunction<HttpExchange, String, Reply> hydra(Function<Object, Reply> service) {
        return (exchange, body) -> {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            String metadata = exchange.getRequestHeaders().getFirst("x-hydra-metadata");
            Object request = parse(body);
            List<Object> list = items(request);
            Object first = list != null && !list.isEmpty() ? list.get(0) : request;
            Map<String, String> fields = new LinkedHashMap<>();
            fields.put("platform", path.substring(0, path.indexOf('/')));
            fields.put("x-hydra-metadata", metadata);
            if (first instanceof JSONObject map) {
                for (Iterator<String> names = map.keys(); names.hasNext(); ) {
                    String name = names.next();
                    if (map.opt(name) instanceof String text) fields.put(name, text);
                }
            }
            REQUESTS.add(new Request(path.substring(path.indexOf('/') + 1), fields));
            if (metadata == null || metadata.isEmpty()) return new Reply(401, "{\"error\":\"x-hydra-metadata required\"}");
            if (!(first instanceof JSONObject)) return new Reply(400, "{\"error\":\"JSON object expected\"}");
            return service.apply(first);
        };
    }

    private static Reply profileGet(Object request) {
        Profile profile = PROFILES.get(String.valueOf(field(request, "wb_id")));
        return profile == null ? new Reply(404, "{\"error\":\"no profile\"}") : profileReply(profile);
    }

    /** Creates the WBID's profile, with no name yet; an existing profile is answered as it is. */
    private static Reply profileCreate(Object request) {
        if (!(field(request, "wb_id") instanceof String wbid) || wbid.isEmpty()) return new Reply(400, "{\"error\":\"wb_id required\"}");
        PROFILES.computeIfAbsent(wbid, id -> new Profile(UUID.randomUUID().toString(), id, "", Map.of()));
        return profileReply(PROFILES.get(wbid));
    }

    /** Sets the display name; a name another profile has is refused (409). */
    private static Reply profileUpdate(Object request) {
        Profile profile = byGuid(field(request, "guid"));
        if (profile == null) return new Reply(404, "{\"error\":\"no profile\"}");
        if (!(field(request, "name") instanceof String name) || name.isEmpty()) return new Reply(400, "{\"error\":\"name required\"}");
        if (PROFILES.values().stream().anyMatch(p -> p != profile && p.name().equalsIgnoreCase(name))) {
            return new Reply(409, "{\"error\":\"name taken\"}");
        }
        Profile named = new Profile(profile.guid(), profile.wbid(), name, profile.members());
        PROFILES.put(profile.wbid(), named);
        return profileReply(named);
    }

    /** Answers the profile's members of the requested types that it has, as one object: type to table. */
    private static Reply membersGet(Object request) {
        Profile profile = byGuid(field(request, "guid"));
        if (profile == null) return new Reply(404, "{\"error\":\"no profile\"}");
        List<Object> types = items(field(request, "types"));
        if (types == null) return new Reply(400, "{\"error\":\"types required\"}");
        Map<String, Object> members = new LinkedHashMap<>();
        for (Object type : types) {
            if (profile.members().containsKey(type)) members.put((String) type, profile.members().get(type));
        }
        return new Reply(200, new JSONObject(members).toString());
    }

    /** Stores the request's data as the named member of the profile. */
    private static Reply membersUpdate(Object request) {
        Profile profile = byGuid(field(request, "guid"));
        if (profile == null) return new Reply(404, "{\"error\":\"no profile\"}");
        if (!(field(request, "member") instanceof String member) || !(field(request, "data") instanceof JSONObject data)) {
            return new Reply(400, "{\"error\":\"member and data required\"}");
        }
        Map<String, Object> members = new LinkedHashMap<>(profile.members());
        members.put(member, data);
        PROFILES.put(profile.wbid(), new Profile(profile.guid(), profile.wbid(), profile.name(), Map.copyOf(members)));
        return new Reply(200, "{\"ok\":true}");
    }

    private static Profile byGuid(Object guid) {
        return PROFILES.values().stream().filter(p -> p.guid().equals(guid)).findFirst().orElse(null);
    }

    private static Reply profileReply(Profile profile) {
        return new Reply(200, "[{\"guid\":\"" + profile.guid() + "\",\"wb_id\":\"" + esc(profile.wbid())
                + "\",\"name\":\"" + esc(profile.name()) + "\"}]");
    }

    // ---- JSON (org.json): objects are JSONObject, arrays JSONArray; parse answers null when the text is not JSON ----

    private static Object field(Object object, String name) {
        return object instanceof JSONObject map ? map.opt(name) : null;
    }

    /** The items of a JSON array, or null when the value is no array. */
    private static List<Object> items(Object value) {
        if (!(value instanceof JSONArray array)) return null;
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) items.add(array.opt(i));
        return items;
    }

    private static String text(Object value) {
        return value instanceof String s ? s : null;
    }

    private static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }

    private static Object parse(String json) {
        try {
            JSONTokener tokener = new JSONTokener(json);
            Object value = tokener.nextValue();
            return tokener.nextClean() == 0 ? value : null;
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }
}

/*
 * Stand-in for the shop server that the POS talks to over HTTP (the APIService endpoints under
 * /statichtml/bjmovie01/...). It listens on 127.0.0.1 only, keeps its state in memory, seeded from
 * the data file shop.json, answers each endpoint that the program's jobs call from that state and
 * from what it is sent, and records every request so that tests can see what the program sent.
 * The endpoints live in the *Api classes beside this one, one class per area.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShopServer {

    /** What one endpoint does: reads the request and the state, returns the reply to send as JSON. */
    public interface Endpoint {
        Object answer(Request request);
    }

    /**
     * One request as it arrived: its path, its query parameters, its JSON body (empty when the
     * body is not JSON) and its body as sent (text, or multipart for uploads).
     */
    public static class Request {
        public final String path;
        public final Map<String, String> query;
        public final JsonObject body;
        public final String raw;

        Request(String path, Map<String, String> query, JsonObject body, String raw) {
            this.path = path;
            this.query = query;
            this.body = body;
            this.raw = raw;
        }

        public String str(String name) {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        @Override
        public String toString() {
            return path + " " + query + " " + body;
        }
    }

    public static final String PREFIX = "/statichtml/bjmovie01";

    public final Gson gson = new Gson();
    /** The server's data: the seed file, changed by what it is sent. */
    public final JsonObject state;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> sessions = new HashMap<>();
    private HttpServer http;

    public ShopServer() {
        try (InputStream in = ShopServer.class.getResourceAsStream("/shop.json")) {
            state = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("shop.json not readable", e);
        }
        new LoginApi(this);
        new OfficeApi(this);
        new RetailApi(this);
        new DineApi(this);
        new AfterSaleApi(this);
        new MemberApi(this);
        new KitchenApi(this);
        new VendingApi(this);
        new CallsApi(this);
    }

    /** Adds an endpoint under its path below /statichtml/bjmovie01. */
    public void on(String path, Endpoint endpoint) {
        endpoints.put(PREFIX + path, endpoint);
    }

    public ShopServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The address to put in the program's "practice" setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Every request received on a path ending with the given text, oldest first. */
    public List<Request> received(String pathEnd) {
        List<Request> list = new ArrayList<>();
        synchronized (received) {
            for (Request r : received) {
                if (r.path.endsWith(pathEnd)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    String newSession(String userId) {
        String id = "s" + (sessions.size() + 1) + Long.toHexString(System.nanoTime());
        sessions.put(id, userId);
        return id;
    }

    void endSession(String sessionId) {
        sessions.remove(sessionId);
    }

    /** The user of a live session, or null. */
    public String sessionUser(Request request) {
        String id = request.query.get("session_id");
        return id == null ? null : sessions.get(id);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(bytes);
        String text = bytes.toString(StandardCharsets.ISO_8859_1);
        JsonObject body = new JsonObject();
        if (text.trim().startsWith("{")) {
            body = JsonParser.parseString(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        Request request = new Request(path, query, body, text);

        Endpoint endpoint = endpoints.get(path);
        int status = 200;
        String reply;
        try {
            if (endpoint == null) {
                status = 404;
                reply = "{\"isSuccess\":false,\"message\":\"no such endpoint: " + path + "\"}";
            } else {
                Object answer;
                synchronized (state) {
                    answer = endpoint.answer(request);
                }
                reply = answer instanceof String ? (String) answer : gson.toJson(answer);
            }
        } finally {
            // kept once answered (or failed), so that whoever sees the request also sees what it changed
            received.add(request);
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        String type = reply.startsWith("<") ? "text/html" : "application/json";
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** A reply {"isSuccess": ok, "message": message}, to which an endpoint adds its data. */
    public static JsonObject reply(boolean ok, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", ok);
        o.addProperty("message", message);
        return o;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ShopServer server = new ShopServer().start(port);
        System.out.println("shop-server stand-in on " + server.baseUrl());
    }
}

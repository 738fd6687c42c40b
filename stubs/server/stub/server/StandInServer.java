/*
 * Stand-in for the app's backend, which cannot be had: a small HTTP server on 127.0.0.1 that answers
 * every path the app calls, whatever host the app names (the app's "qiyiplus.server" setting points
 * all of them here). State is kept in memory. Users, companies and their data start empty or come from
 * the JSON data file named on the command line. This file holds the plumbing: requests, sessions,
 * replies; the *Api classes beside it do the work of each part.
 *
 * Alone: mvn -q test-compile exec:java [-Dexec.args="8080 data.json"]
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class StandInServer {

    /** One request: its path, its query and form fields, and its uploaded files. */
    public static class Req {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }

        public boolean has(String key) {
            return !get(key).isEmpty();
        }
    }

    /** A reply that is not JSON (a page, an image). */
    public static class Raw {
        final String type;
        final byte[] body;

        public Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** The whole state, as loaded from the data file and changed by requests. */
    public final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    /** btokenid -> the session's user name, company and who logged in how. */
    public final Map<String, Map<String, Object>> sessions = new LinkedHashMap<>();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private HttpServer http;

    public StandInServer() {
        EnterpriseApi enterprise = new EnterpriseApi(this);
        new RegisterApi(this, enterprise);
        new HomeApi(this);
        LedgerApi ledger = new LedgerApi(this);
        new BooksApi(this, ledger);
        new DetailApi(this, ledger);
        new LedgerQueryApi(this, ledger);
        new EquityApi(this);
        new ManageApi(this);
        new ReportApi(this, ledger);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        if (args.length > 1) server.load(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server on " + server.url() + " (run the app with -Dqiyiplus.server=" + server.url() + ")");
    }

    /** Adds the records of a data file: {"table": [{...}, ...], ...}. */
    public void load(String json) {
        Map<String, List<Map<String, Object>>> data = GSON.fromJson(json,
                new TypeToken<Map<String, List<Map<String, Object>>>>() {}.getType());
        for (Map.Entry<String, List<Map<String, Object>>> entry : data.entrySet()) {
            for (Map<String, Object> row : entry.getValue()) {
                Map<String, Object> copy = new LinkedHashMap<>();
                for (Map.Entry<String, Object> field : row.entrySet()) {
                    Object value = field.getValue();
                    // Gson reads every number as a double; the tables keep plain text.
                    copy.put(field.getKey(), value instanceof Double ? plain((Double) value) : value);
                }
                table(entry.getKey()).add(copy);
            }
        }
    }

    private static String plain(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    public StandInServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    // ---------------------------------------------------------------- state

    public List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    public String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The first row of a table whose field equals the value, or null. */
    public Map<String, Object> find(String table, String field, Object value) {
        for (Map<String, Object> row : table(table)) {
            if (String.valueOf(value).equals(String.valueOf(row.get(field)))) return row;
        }
        return null;
    }

    /** Every row of a table that matches all the field/value pairs given. */
    public List<Map<String, Object>> select(String table, Object... fieldsAndValues) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            boolean match = true;
            for (int i = 0; i < fieldsAndValues.length; i += 2) {
                if (!String.valueOf(fieldsAndValues[i + 1]).equals(String.valueOf(row.get((String) fieldsAndValues[i])))) {
                    match = false;
                }
            }
            if (match) rows.add(row);
        }
        return rows;
    }

    /** The session of the request's btokenid or token, or null when the token is unknown. */
    public Map<String, Object> session(Req req) {
        String token = req.has("btokenid") ? req.get("btokenid") : req.get("token");
        return sessions.get(token);
    }

    // ---------------------------------------------------------------- replies

    /** A map from alternating keys and values. */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** An enterprise-side reply: code "0" and the given fields. */
    public static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> reply = map("code", "0", "msg", "成功");
        reply.putAll(map(keysAndValues));
        return reply;
    }

    /** An enterprise-side refusal with its code and message. */
    public static Map<String, Object> fail(String code, String msg) {
        return map("code", code, "msg", msg);
    }

    /** A bookkeeping reply: int code 0 and the data object. */
    public static Map<String, Object> data(Object data) {
        return map("code", 0, "msg", "操作成功", "data", data);
    }

    /** A bookkeeping refusal: an int code and its message, with an empty data object. */
    public static Map<String, Object> refuse(int code, String msg) {
        return map("code", code, "msg", msg, "data", new LinkedHashMap<>());
    }

    /** The reply of a bookkeeping request whose token is not a session. */
    public static final Map<String, Object> LOST = refuse(101, "登录已失效，请重新登录");

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Req req = new Req(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
            readForm(exchange.getRequestURI().getRawQuery(), req.params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                readMultipart(body, type.substring(type.indexOf("boundary=") + 9), req);
            } else if (body.length > 0) {
                readForm(new String(body, StandardCharsets.UTF_8), req.params);
            }
            Handler handler = routes.get(req.path);
            Object reply;
            synchronized (this) {
                reply = handler == null ? null : handler.handle(req);
            }
            if (reply == null) {
                send(exchange, 404, "text/plain", ("no such path: " + req.path).getBytes(StandardCharsets.UTF_8));
            } else if (reply instanceof Raw) {
                send(exchange, 200, ((Raw) reply).type, ((Raw) reply).body);
            } else {
                send(exchange, 200, "application/json;charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void readForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Splits a multipart body at its boundary into text fields and files. */
    private static void readMultipart(byte[] body, String boundary, Req req) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            byte[] content = new byte[next - 2 - (headerEnd + 4)];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            String name = headers.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                req.files.put(name, content);
            } else {
                req.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}

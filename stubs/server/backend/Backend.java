/*
 * Stand-in for the app's backend (http://203.0.113.10:8006 and :8052, also 203.0.113.1) and the
 * outside web APIs it calls, which this build can't reach. One small HTTP server on 127.0.0.1,
 * reached through Java's HTTP proxy setting (http.proxyHost/http.proxyPort), so each request line
 * carries the full URL it was meant for. Rows are held in memory, seeded from seed.txt beside this
 * file; each family of endpoints (Account, Express, Outside, ...) adds its handlers in register(Backend).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Backend {

    /** One endpoint: the request's parameters (keys case-insensitive) to the reply, a String or image bytes. */
    public interface Handler {
        Object handle(Map<String, String> p) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
    /** "METHOD host/path" of every request, in order. */
    public final List<String> requests = new ArrayList<String>();

    private Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        seed(new File("stubs/server/backend/seed.txt"));
        Account.register(this);
        CarManagement.register(this);
        Express.register(this);
        Friends.register(this);
        Outside.register(this);
        Property.register(this);
        AssetsManage.register(this);
        Activities.register(this);
        Ebuy.register(this);
    }

    /** Starts the stand-in on a free loopback port and points the app's HTTP at it with the proxy setting. */
    public static Backend start() throws IOException {
        Backend b = new Backend();
        b.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(b.port()));
        return b;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The stand-in's own address, for URLs the app fetches without the proxy (Apache DefaultHttpClient). */
    public String self() {
        return "127.0.0.1:" + port();
    }

    /** Routes "/Family/Name" on the app's hosts (any 203.0.113.x, any port), or "host/path" of an outside API. */
    public void on(String route, Handler handler) {
        routes.put(key(route), handler);
    }

    private static String key(String path) {
        String k = path.toLowerCase();
        return k.endsWith("/") ? k.substring(0, k.length() - 1) : k;
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] body;
        int status = 200;
        String type;
        try {
            URI uri = ex.getRequestURI();
            String hostPort = uri.getHost() != null ? uri.getHost() + (uri.getPort() < 0 ? "" : ":" + uri.getPort())
                    : ex.getRequestHeaders().getFirst("Host");
            String host = hostPort == null ? "" : hostPort.replaceAll(":\\d+$", "");
            boolean own = host.startsWith("203.0.113.") || host.equals("127.0.0.1") || host.equals("localhost");
            String path = uri.getRawPath();
            Map<String, String> p = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            form(uri.getRawQuery(), p, false);
            byte[] raw = ex.getRequestBody().readAllBytes();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                multipart(raw, contentType.substring(contentType.indexOf("boundary=") + 9), p);
            } else {
                form(new String(raw, StandardCharsets.UTF_8), p, true);
            }
            String k = key((own ? "" : host) + path);
            Object reply;
            synchronized (this) {
                requests.add(ex.getRequestMethod() + " " + hostPort + path);
                Handler h = routes.get(k);
                if (h == null && k.lastIndexOf('/') > 0 && (h = routes.get(k.substring(0, k.lastIndexOf('/')))) != null) {
                    p.put("id", path.substring(path.lastIndexOf('/') + 1));
                }
                reply = h != null ? h.handle(p)
                        : own && (hostPort.endsWith(":8052") || k.matches(".*\\.(png|jpe?g|gif)$")) ? png(path) : null;
            }
            if (reply == null) {
                System.out.println("[backend] no route for " + ex.getRequestMethod() + " " + hostPort + path);
                status = 404;
                reply = "";
            }
            if (reply instanceof byte[]) {
                body = (byte[]) reply;
                type = "image/png";
            } else {
                String text = reply.toString();
                body = text.getBytes(StandardCharsets.UTF_8);
                type = (!text.startsWith("<") ? "application/json" : text.startsWith("<html") ? "text/html" : "text/xml")
                        + "; charset=utf-8";
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Parses a query as the app sends it (split on '&' and the first '=', nothing decoded), or a form
     * body, whose names and values are then URL-decoded (UTF-8) as a server reads them.
     */
    static void form(String text, Map<String, String> into, boolean body) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq >= 0) into.put(decode(pair.substring(0, eq), body), decode(pair.substring(eq + 1), body));
            else if (!pair.isEmpty()) into.put(decode(pair, body), "");
        }
    }

    private static String decode(String text, boolean body) {
        return body ? URLDecoder.decode(text, StandardCharsets.UTF_8) : text;
    }

    /** Parses a multipart/form-data body: text parts as UTF-8, file parts as Base64 of their bytes. */
    static void multipart(byte[] body, String boundary, Map<String, String> into) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            into.put(key, part.substring(0, head).contains("filename=") ? Base64.getEncoder().encodeToString(value)
                    : new String(value, StandardCharsets.UTF_8));
        }
    }

    // ---- rows --------------------------------------------------------------------------------

    /** Loads seed.txt: one row a line, "Table", then tab-separated Key=Value; ${self} is the stand-in's address. */
    private void seed(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] cells = line.split("\t");
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (int i = 1; i < cells.length; i++) {
                int eq = cells[i].indexOf('=');
                row.put(cells[i].substring(0, eq), cells[i].substring(eq + 1).replace("${self}", self()));
            }
            rows(cells[0]).add(row);
        }
    }

    /** The rows of a table (live; empty if it holds none). */
    public synchronized List<Map<String, String>> rows(String table) {
        return tables.computeIfAbsent(table, t -> new ArrayList<Map<String, String>>());
    }

    /** The rows whose key holds the value. */
    public synchronized List<Map<String, String>> where(String table, String key, String value) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : rows(table)) {
            if (value != null && value.equals(row.get(key))) out.add(row);
        }
        return out;
    }

    /** The first row whose key holds the value, or null. */
    public synchronized Map<String, String> row(String table, String key, String value) {
        List<Map<String, String>> found = where(table, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Adds a row of the given key, value pairs and returns it. */
    public synchronized Map<String, String> insert(String table, String... keyValues) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) row.put(keyValues[i], keyValues[i + 1]);
        rows(table).add(row);
        return row;
    }

    /** One more than the largest number in the table's key column. */
    public synchronized String nextId(String table, String key) {
        long max = 0;
        for (Map<String, String> row : rows(table)) max = Math.max(max, Long.parseLong(row.get(key)));
        return String.valueOf(max + 1);
    }

    /** Whether a form value is missing or blank. */
    public static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** The MD5 of the UTF-8 text, 32 lower-case hex digits. */
    public static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) hex.append(String.format("%02x", x & 0xff));
        return hex.toString();
    }

    /** The given keys of a row, in order, "" for those it lacks: what a reply item sends. */
    public static Map<String, Object> pick(Map<String, String> row, String... keys) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (String k : keys) out.put(k, row.getOrDefault(k, ""));
        return out;
    }

    // ---- replies -----------------------------------------------------------------------------

    /** The shared envelope: {"code":{"Code":code,"Message":message},"data":data}. */
    public static String reply(int code, String message, Object data) {
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        c.put("Code", code);
        c.put("Message", message);
        Map<String, Object> all = new LinkedHashMap<String, Object>();
        all.put("code", c);
        all.put("data", data);
        return json(all);
    }

    public static String ok(Object data) {
        return reply(1, "", data);
    }

    /** JSON text of null, numbers, booleans, maps, collections and (as strings) anything else. */
    public static String json(Object v) {
        if (v == null || v instanceof Number || v instanceof Boolean) return String.valueOf(v);
        StringBuilder b = new StringBuilder();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey().toString())).append(':').append(json(e.getValue()));
            }
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (v instanceof Collection) {
            for (Object o : (Collection<?>) v) b.append(b.length() == 0 ? "[" : ",").append(json(o));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        b.append('"');
        for (char c : v.toString().toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < ' ') b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    /** A small solid PNG whose colour follows the name, so that different images differ. */
    public static byte[] png(String name) throws IOException {
        int w = 32, rgb = name.hashCode() & 0xffffff;
        byte[] raw = new byte[w * (1 + w * 3)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (1 + w * 3);
            raw[i] = x == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((x - 1) % 3)));
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream d = new DeflaterOutputStream(z);
        d.write(raw);
        d.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(o, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
        chunk(o, "IDAT", z.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        o.writeInt(data.length);
        o.writeBytes(type);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }
}

/*
 * Stands in for the app's own backend (URLCenter.serviceUrl, .../api/v1/), which can't be had.
 * Contract: /work/shared/gaps/server_api.md. Data lives in memory; the SMS code is printed here.
 *
 * Alone:      java cn.talbevan.stubserver.StubServer [port]   (default 39999, on 127.0.0.1)
 * In-process: StubServer s = StubServer.start(0); URLCenter.serviceUrl = s.baseUrl(); ... s.stop();
 * Trackers:   POST <base>tracker/report  devId, lat, lng (GCJ-02), battery (%), signal (dBm),
 *             time? (yyyy-MM-dd HH:mm:ss, Asia/Shanghai; default now), bluetooth? (BLE MAC), sos? (1)
 */
package cn.talbevan.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {

    private static final String ROOT = "/api/v1/";
    private static final Pattern NAME = Pattern.compile("(?<!file)name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final Backend backend = new Backend();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Integer> requests = new HashMap<>();
    /** What user/version answers (SystemObj fields); tests may change it, e.g. versionInt. */
    public final JSONObject version = backend.version;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(ROOT, this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 39999);
        System.out.println("[stubserver] serving " + s.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port/api/v1/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + ROOT;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- accessors for tests ----

    /** The pending (unused, maybe expired) SMS code of a phone, or null. */
    public synchronized String lastCode(String phone) {
        String[] c = backend.codes.get(phone);
        return c == null ? null : c[0];
    }

    /** Moves the server clock (code and token expiry, online window, default report time). */
    public synchronized void advanceClock(long millis) {
        backend.clockOffset += millis;
    }

    /**
     * Calls an endpoint as the given user, bypassing the token (0 = no user: open endpoints only),
     * e.g. call(uid, "contents/devs", "opSource", "1") or call(0, "tracker/report", "devId", ..).
     */
    public synchronized JSONObject call(int userid, String endpoint, String... nameValues) {
        Backend.Req r = new Backend.Req();
        r.uid = userid;
        r.host = "127.0.0.1:" + port();
        for (int i = 0; i + 1 < nameValues.length; i += 2) r.p.put(nameValues[i], nameValues[i + 1]);
        try {
            return backend.handle(endpoint, r);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A user's account fields as user/login returns them (without token), or null. */
    public synchronized JSONObject user(int userid) {
        Backend.User u = backend.users.get(userid);
        try {
            return u == null ? null : Backend.userJson(u);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Records received on user/locusupload. */
    public synchronized List<JSONArray> behaviorLog() {
        return new ArrayList<>(backend.behaviorLog);
    }

    /** How many HTTP requests an endpoint (e.g. "user/login") has received. */
    public synchronized int requests(String endpoint) {
        return requests.getOrDefault(endpoint, 0);
    }

    /** Crash reports received on user/exception.json (their form fields). */
    public synchronized List<JSONObject> crashes() {
        return new ArrayList<>(backend.crashes);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String ep = ex.getRequestURI().getPath().substring(ROOT.length());
            if (ep.startsWith("user/image/")) {
                serveImage(ex, ep.substring("user/image/".length()));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            Backend.Req r = new Backend.Req();
            r.host = ex.getRequestHeaders().getFirst("Host");
            if (r.host == null) r.host = "127.0.0.1:" + port();
            r.body = new String(body, StandardCharsets.UTF_8);
            parseForm(ex.getRequestURI().getRawQuery(), r.p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type;
            if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) parseForm(r.body, r.p);
            else if (type.toLowerCase().startsWith("multipart/form-data")) parseMultipart(type, body, r);
            JSONObject res;
            synchronized (this) {
                String token = ex.getRequestHeaders().getFirst("AccessToken");
                int uid = backend.resolve(token);
                r.uid = Math.max(uid, 0);
                r.authError = -uid;
                requests.merge(ep, 1, Integer::sum);
                res = backend.handle(ep, r);
            }
            send(ex, 200, "application/json;charset=UTF-8", res.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "application/json;charset=UTF-8",
                    "{\"resultCode\":3,\"resultMessage\":\"服务器错误\"}".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveImage(HttpExchange ex, String name) throws IOException {
        Object[] img = null;
        try {
            synchronized (this) {
                img = backend.images.get(Integer.parseInt(name.replaceAll("\\..*", "")));
            }
        } catch (NumberFormatException e) {
            // unknown
        }
        if (img == null) send(ex, 404, "text/plain", new byte[0]);
        else send(ex, 200, name.endsWith(".jpg") ? "image/jpeg" : "image/png", (byte[]) img[0]);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // One request a connection: the app's HTTP client fails a retry on a kept-alive connection
        // that the server has meanwhile closed.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /**
     * Text parts become parameters; the first part with a filename is the file. As RFC 2046 has
     * it, each delimiter follows a CRLF and the body ends with the closing one; else nothing is read.
     */
    private static void parseMultipart(String type, byte[] body, Backend.Req r) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String delimiter = "\r\n--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 keeps one char per byte, so binary file parts survive the string split
        String text = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
        int end = text.indexOf(delimiter + "--");
        if (end < 0) return;
        for (String part : text.substring(0, end).split(Pattern.quote(delimiter))) {
            if (!part.startsWith("\r\n")) continue;
            part = part.substring(2);
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), value = part.substring(h + 4);
            Matcher file = FILENAME.matcher(head), name = NAME.matcher(head);
            if (file.find()) {
                if (r.file == null) {
                    r.file = value.getBytes(StandardCharsets.ISO_8859_1);
                    r.fileName = file.group(1);
                }
            } else if (name.find()) {
                r.p.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}

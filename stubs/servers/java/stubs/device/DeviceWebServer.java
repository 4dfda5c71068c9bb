// Stand-in (test side, not part of the app): the HTTPS web interface of a UPS5000 (goform/* and
// action/* generations), an ECC800 or an FM800 on loopback, on a certificate made for it
// (StandInCert). It keeps what it is set to and answers from it:
//  - login (goform/login, action/login, /action/login): checks user/password, sets a session cookie;
//  - get_csrf_info.asp, verify-code name + image (getVerifyCode.asp, verifcode/<name>, get_verify_code.asp);
//  - every POST/form "set" stores its fields in values; replies of read paths come from replies
//    (path -> body), which a test fills in the form the app's parser reads;
//  - file upload paths keep the uploaded bytes in uploads; any path in files is served as a download.
// Which generation is served is only a matter of the paths the app calls.
package stubs.device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceWebServer implements AutoCloseable {
    /** path (without leading '/') -> reply body */
    public final Map<String, String> replies = new ConcurrentHashMap<>();
    /** path -> bytes served as a file */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** fields posted to the device (last value wins) */
    public final Map<String, String> values = new ConcurrentHashMap<>();
    /** path -> last uploaded request body */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    public final Map<String, String> users = new ConcurrentHashMap<>();
    public volatile String csrfToken = UUID.randomUUID().toString().replace("-", "");
    public volatile String verifyCode = "1234";
    /** a 1x1 PNG used as the verify-code image */
    public static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    private HttpsServer server;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    public DeviceWebServer() {
        users.put("admin", "Changeme");
    }

    public int start(int port, StandInCert cert) throws Exception {
        server = HttpsServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(cert.serverContext()));
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            uploads.put(path, body);
        } else {
            form.putAll(parse(new String(body, StandardCharsets.UTF_8)));
        }
        try {
            if (path.endsWith("login") && !path.endsWith(".asp")) {
                login(ex, form);
                return;
            }
            if (path.endsWith("logout") || path.endsWith("UserLogout")) {
                sessions.clear();
                send(ex, 200, replies.getOrDefault(path, "0"));
                return;
            }
            if (path.endsWith("get_csrf_info.asp")) {
                send(ex, 200, replies.getOrDefault(path, "x-csrf-token=" + csrfToken));
                return;
            }
            if (path.equals("getVerifyCode.asp")) {
                send(ex, 200, "vc" + verifyCode + ".png");
                return;
            }
            if (path.startsWith("verifcode/") || path.startsWith("get_verify_code.asp")) {
                sendBytes(ex, PNG);
                return;
            }
            if (files.containsKey(path)) {
                sendBytes(ex, files.get(path));
                return;
            }
            values.putAll(form);
            String reply = replies.get(path);
            send(ex, 200, reply != null ? reply : "0");
        } finally {
            ex.close();
        }
    }

    private void login(HttpExchange ex, Map<String, String> form) throws IOException {
        String user = first(form, "usrname", "username", "userName", "logname");
        String pwd = first(form, "string", "pwd", "password", "userpwd");
        String expected = user == null ? null : users.get(user);
        boolean ok = expected != null && (expected.equals(pwd) || base64(expected).equals(pwd));
        if (!ok) {
            send(ex, 401, replies.getOrDefault("login.fail", "1"));
            return;
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, user);
        ex.getResponseHeaders().add("Set-Cookie", "SessionID=" + sid + "; Path=/; Secure; HttpOnly");
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        send(ex, 200, replies.getOrDefault(path, "0"));
    }

    private static String base64(String s) {
        return java.util.Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String first(Map<String, String> m, String... keys) {
        for (String k : keys) {
            if (m.containsKey(k)) {
                return m.get(k);
            }
        }
        return null;
    }

    private static Map<String, String> parse(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null || q.isEmpty()) {
            return m;
        }
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                m.put(k, v);
            }
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(b);
            }
        }
    }

    private static void sendBytes(HttpExchange ex, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
        }
    }
}

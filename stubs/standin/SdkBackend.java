/*
 * Stand-in: the publisher backend's SDK services, part of the backend stand-in (see BackendServer).
 * /i2 issues a metrics id per device (the same device keeps its id), /xli links the Facebook user
 * to it, /lo logs out, /mtrs decodes (base64, then gzip) and keeps the uploaded logs, /layer/ pages
 * answer {"message": ...}, and /api/get/ is the login page: a choice opens "sdk:" and its name (the
 * SDK's callback), then the page reloads, which closes the SDK's dialog. /mtrs refuses unknown ids.
 * Tests read what it kept through the static collections below.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class SdkBackend {

    /** deviceCode to metrics id. */
    public static final Map<String, String> devices = new ConcurrentHashMap<String, String>();
    /** metrics id to the Facebook fields linked to it. */
    public static final Map<String, Map<String, String>> links = new ConcurrentHashMap<String, Map<String, String>>();
    /** The forms of the logouts, in order. */
    public static final List<Map<String, String>> logouts = new CopyOnWriteArrayList<Map<String, String>>();
    /** The decoded uploads of /mtrs (JSON text), in order. */
    public static final List<String> logs = new CopyOnWriteArrayList<String>();

    private static final AtomicInteger nextId = new AtomicInteger(100001);
    private static final String LOGIN_PAGE = "<html><script>function pick(n) {"
            + " location.href = 'sdk:' + n; setTimeout(function() { location.reload(); }, 100); }</script><body>"
            + "<button onclick=\"pick('onNotOptedInLogin')\">Log in with Facebook</button>"
            + "<button onclick=\"pick('onOptedOutLogin')\">Log in, no offers</button>"
            + "<button onclick=\"pick('onCancelNotOptedIn')\">Not now</button>"
            + "<button onclick=\"pick('onCancelOptedOut')\">Not now, no offers</button>"
            + "<button onclick=\"pick('onLogout')\">Log out</button>"
            + "<button onclick=\"pick('onLogoutCancel')\">Stay logged in</button></body></html>";

    static void install() {
        BackendServer.route("/i2", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = BackendServer.form(BackendServer.body(exchange));
                ids(exchange, idFor(form.get("deviceCode")), null);
            }
        });
        BackendServer.route("/xli", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = BackendServer.form(BackendServer.body(exchange));
                if (empty(form.get("fb_id")) || empty(form.get("fb_token"))) {
                    BackendServer.reply(exchange, 400, "{\"error\":\"fb_id and fb_token are required\"}");
                    return;
                }
                String mid = idFor(form.get("deviceCode"));
                links.put(mid, form);
                ids(exchange, mid, form.get("real_name"));
            }
        });
        BackendServer.route("/lo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = BackendServer.form(BackendServer.body(exchange));
                if (empty(form.get("mid"))) {
                    BackendServer.reply(exchange, 400, "{\"error\":\"mid is required\"}");
                    return;
                }
                logouts.add(form);
                links.remove(form.get("mid"));
                BackendServer.reply(exchange, 200, "{\"status\":\"ok\"}");
            }
        });
        BackendServer.route("/mtrs", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String data = BackendServer.form(BackendServer.body(exchange)).get("l");
                try {
                    GZIPInputStream in = new GZIPInputStream(
                            new ByteArrayInputStream(Base64.getDecoder().decode(data)));
                    String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    Matcher mid = Pattern.compile("\"mid\":\"([^\"]*)\"").matcher(text);
                    if (!mid.find() || !devices.containsValue(mid.group(1))) {
                        BackendServer.reply(exchange, 403, "{\"error\":\"unknown metrics id\"}");
                        return;
                    }
                    logs.add(text);
                } catch (RuntimeException | IOException e) {
                    BackendServer.reply(exchange, 400, "{\"error\":\"bad log data\"}");
                    return;
                }
                BackendServer.reply(exchange, 200, "{\"status\":\"ok\"}");
            }
        });
        BackendServer.route("/layer/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String page = path.substring(path.lastIndexOf('/') + 1);
                String message = page.equals("success") ? "You are now logged in with Facebook."
                        : page.equals("error") ? "Facebook login failed, please try later." : page;
                BackendServer.reply(exchange, 200, json("message", message));
            }
        });
        BackendServer.route("/api/get/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                BackendServer.reply(exchange, 200, LOGIN_PAGE);
            }
        });
    }

    private static boolean empty(String value) {
        return value == null || value.length() == 0 || value.equals("null");
    }

    private static String idFor(String deviceCode) {
        return devices.computeIfAbsent(String.valueOf(deviceCode), k -> "m" + nextId.getAndIncrement());
    }

    private static void ids(HttpExchange exchange, String mid, String avatar) throws IOException {
        BackendServer.reply(exchange, 200, avatar == null
                ? json("mat_id", mid, "token", UUID.randomUUID().toString())
                : json("mat_id", mid, "token", UUID.randomUUID().toString(), "avatar_name", avatar));
    }

    /** A JSON object of the given names and text values. */
    private static String json(String... pairs) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i++) {
            out.append(i == 0 ? "" : i % 2 == 0 ? "," : ":").append('"')
                    .append(pairs[i].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return out.append('}').toString();
    }
}

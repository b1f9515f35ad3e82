/*
 * Stand-in: the push service of the publisher's backend (part of the backend stand-in, see
 * BackendServer). /device/register keeps each registration posted, with "https" set to whether it
 * came over TLS; /device/content serves the content kept for a cid, which only a test's own call
 * to putContent keeps.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushBackend {

    private static final List<JSONObject> registrations = new ArrayList<JSONObject>();
    private static final Map<String, String> contents = new ConcurrentHashMap<String, String>();

    static void install() {
        BackendServer.route("/device/register", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject registration = json(exchange);
                if (registration == null) {
                    BackendServer.reply(exchange, 400, "bad registration");
                    return;
                }
                synchronized (registrations) {
                    registrations.add(registration);
                }
                BackendServer.reply(exchange, 200, "registered");
            }
        });
        BackendServer.route("/device/content", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject request = json(exchange);
                String content = request == null ? null : contents.get(request.optString("cid"));
                if (content == null) {
                    BackendServer.reply(exchange, 404, "no content");
                } else {
                    BackendServer.reply(exchange, 200, content);
                }
            }
        });
    }

    private static JSONObject json(HttpExchange exchange) throws IOException {
        try {
            return new JSONObject(BackendServer.body(exchange)).put("https", exchange instanceof HttpsExchange);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Keeps content to serve for a cid. */
    public static void putContent(String cid, String html) {
        contents.put(cid, html);
    }

    /** The registrations kept so far, oldest first. */
    public static List<JSONObject> registrations() {
        synchronized (registrations) {
            return new ArrayList<JSONObject>(registrations);
        }
    }
}

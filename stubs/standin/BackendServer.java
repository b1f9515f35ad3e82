/*
 * Stand-in for the servers the app talks to (the publisher's backend and the purchase tracker):
 * one small HTTP server on port 80 and HTTPS server on port 443 of the address the host names
 * resolve to (the hosts file of -Djdk.net.hosts.file maps them to the loopback). The certificate
 * is made at build time for those names (-Dbackend.keystore) and trusted through
 * javax.net.ssl.trustStore. Each service adds its paths in its own install method.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

    private static final Map<String, HttpHandler> routes = new TreeMap<String, HttpHandler>();
    private static HttpServer http;
    private static HttpsServer https;

    /** Starts both servers once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        SdkBackend.install();
        PushBackend.install();
        PurchaseTracker.install();
        InetAddress address = InetAddress.getByName("im.arcadia.example");
        HttpHandler dispatch = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        };
        http = HttpServer.create(new InetSocketAddress(address, 80), 16);
        http.createContext("/", dispatch);
        http.start();
        https = HttpsServer.create(new InetSocketAddress(address, 443), 16);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", dispatch);
        https.start();
    }

    /** Stops both servers, as an unreachable host; start() brings them back. */
    public static synchronized void stop() {
        http.stop(0);
        https.stop(0);
        http = null;
    }

    /** Routes requests whose path starts with prefix to handler; the longest prefix wins. */
    public static synchronized void route(String prefix, HttpHandler handler) {
        routes.put(prefix, handler);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        HttpHandler handler = null;
        String best = "";
        synchronized (BackendServer.class) {
            for (Map.Entry<String, HttpHandler> e : routes.entrySet()) {
                if (path.startsWith(e.getKey()) && e.getKey().length() >= best.length()) {
                    best = e.getKey();
                    handler = e.getValue();
                }
            }
        }
        try {
            if (handler == null) {
                reply(exchange, 404, "no such path: " + path);
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, String.valueOf(e));
        }
    }

    public static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Decodes an application/x-www-form-urlencoded body or query. */
    public static Map<String, String> form(String text) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    public static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(System.getProperty("backend.keystore"));
        try {
            keys.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }
}

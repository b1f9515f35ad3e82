/*
 * Stand-in for the purchase tracker, part of the backend stand-in (see BackendServer). It keeps the
 * purchases each device reports and answers a device's restore with them. Requests and answers
 * are the tracker protocol's: "s=" and the text behind an 8-letter prefix, RC4 with the protocol's
 * key, in hex.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class PurchaseTracker {

    private static final Map<String, Map<String, String>> purchases = new HashMap<String, Map<String, String>>();

    static void install() {
        BackendServer.route("/purchasetrack/purchase", exchange -> {
            Map<String, String> request = request(exchange);
            synchronized (purchases) {
                purchases.computeIfAbsent(request.get("did"), d -> new LinkedHashMap<String, String>())
                        .put(request.get("tid"), request.get("pid"));
            }
            BackendServer.reply(exchange, 200, "OK");
        });
        BackendServer.route("/purchasetrack/restore", exchange -> {
            StringBuilder text = new StringBuilder();
            Random random = new Random();
            for (int i = 0; i < 8; ++i)
                text.append((char) ('A' + random.nextInt(26)));
            synchronized (purchases) {
                for (Map.Entry<String, String> e : purchases.getOrDefault(request(exchange).get("did"),
                        new HashMap<String, String>()).entrySet())
                    text.append(e.getKey()).append(',').append(e.getValue()).append('\n');
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : rc4(text.toString().getBytes(StandardCharsets.ISO_8859_1)))
                hex.append(String.format("%02x", b & 0xff));
            BackendServer.reply(exchange, 200, hex.toString());
        });
    }

    private static Map<String, String> request(HttpExchange exchange) throws IOException {
        String hex = BackendServer.form(BackendServer.body(exchange)).getOrDefault("s", "");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; ++i)
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        String text = new String(rc4(bytes), StandardCharsets.ISO_8859_1);
        return BackendServer.form(text.length() < 8 ? "" : text.substring(8));
    }

    private static byte[] rc4(byte[] bytes) {
        try {
            Cipher cipher = Cipher.getInstance("ARCFOUR");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("ssasr-store-tracker".getBytes(StandardCharsets.ISO_8859_1), "ARCFOUR"));
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

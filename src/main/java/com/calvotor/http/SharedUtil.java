/*
 * Offers stateless helpers for the HTTP code. They check whether a network is connected, hash text
 * with SHA-1 into lower-case hex, read an entity body as UTF-8, and fetch the device's ANDROID_ID
 * and the app label.
 */
package com.calvotor.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public final class SharedUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network, the result is false rather than an
        // exception.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** SHA-1 of the UTF-8 text, as lower-case hex. */
    public static String sha1(String text) {
        try {
            // Example: hashing any text always gives 20 bytes, which become 40 hex characters.
            return toHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // SHA-1 is a required algorithm on Java platforms, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 15 undoes the sign extension of the shift. Example: byte -91 (0xA5)
            // becomes 10 then 5, written as "a5".
            hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return hex.toString();
    }

    public static String readEntity(HttpEntity entity) throws IOException {
        // UTF-8 is used only when the entity declares no charset of its own.
        return EntityUtils.toString(entity, "UTF-8");
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppName(Context context) {
        // loadLabel returns a CharSequence, which valueOf turns into a String.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}

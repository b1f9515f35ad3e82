/*
 * Stand-in for the Facebook SDK's session (a sign-in service, not rebuilt here). It accepts any
 * app id; authorize signs in the user of "profile" at once with a new token, with no network.
 * A test may set "profile", the signed-in user's "me" answer.
 */
package com.mobile.sdk.facebook;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

public class FacebookSession {

    public interface AuthListener {
        void onComplete(Bundle values);

        void onParseError(ResponseParseException e);

        void onDialogError(FacebookDialogException e);

        void onCancel();
    }

    public static String profile =
            "{\"id\":\"1000001\",\"name\":\"Sam Player\",\"email\":\"sam@player.example\",\"birthday\":\"01/02/1990\"}";

    private final String appId;
    private String accessToken;
    private long expiresIn;

    public FacebookSession(String appId) {
        this.appId = appId;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** Expiry time in milliseconds since the epoch; 0 never expires. */
    public void setExpiresIn(long expires) {
        expiresIn = expires;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    /** True while a token is held and not expired; an expired one is dropped. */
    public boolean checkSession() {
        if (accessToken != null && expiresIn != 0 && System.currentTimeMillis() > expiresIn) {
            accessToken = null;
        }
        return accessToken != null;
    }

    public void authorize(Activity activity, String[] permissions, AuthListener listener) {
        // The token is made here from the app id and a random UUID, while the SDK's token comes
        // from Facebook after the user signs in.
        accessToken = appId + "." + UUID.randomUUID();
        expiresIn = System.currentTimeMillis() + 3600 * 1000L;
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", "3600");
        listener.onComplete(values);
    }

    /** The Graph answer for path ("me": the signed-in user's profile). */
    public String request(String path) throws MalformedURLException, IOException {
        // Without a token this answers an error body and queries no Graph API; with a token every
        // path, not only "me", gets profile.
        if (accessToken == null) {
            return "{\"error\":{\"message\":\"An active access token is required\"}}";
        }
        return profile;
    }
}

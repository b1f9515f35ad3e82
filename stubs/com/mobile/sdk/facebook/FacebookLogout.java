/*
 * Stand-in for the Facebook SDK's logout (a sign-in service, not rebuilt here): it drops the
 * session's token, with no network, and reports completion.
 */
package com.mobile.sdk.facebook;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookLogout {

    public interface Callback {
        void onComplete();

        void onFacebookError(ResponseParseException e);

        void onFileMissing(FileNotFoundException e);

        void onIoError(IOException e);

        void onBadUrl(MalformedURLException e);
    }

    private final FacebookSession session;

    public FacebookLogout(FacebookSession session) {
        this.session = session;
    }

    public void logout(Context context, Callback callback) {
        // No request is sent, so only onComplete is ever called and no error callback is reached.
        session.setAccessToken(null);
        session.setExpiresIn(0);
        callback.onComplete();
    }
}

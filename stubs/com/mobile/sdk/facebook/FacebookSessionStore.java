/*
 * Stand-in for the Facebook SDK's session store (a sign-in service, not rebuilt here): the
 * "facebook-session" preferences that the SDK saves the token in.
 */
package com.mobile.sdk.facebook;

import android.content.Context;

public final class FacebookSessionStore {

    public static void clear(Context context) {
        context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit().clear().commit();
    }
}

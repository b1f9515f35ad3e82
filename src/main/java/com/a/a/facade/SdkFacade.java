/*
 * Static entry point that builds the shared analytics and identity objects once and routes every
 * later call to them. initialize must run first, because every other method dereferences the
 * static fields it fills; before that they are null. On the first valid initialize, a MetricsData,
 * AnalyticsAgent, MetricsHandler and IdentityHandler are created and an anonymous login starts.
 * Event logging goes to MetricsHandler, while login, Facebook and opt-out queries go to
 * IdentityHandler.
 */
package com.a.a.facade;

import android.app.Activity;
import android.content.Context;

import com.mobile.sdk.callback.LoginCallback;
import com.mobile.sdk.facebook.FacebookSession;
import com.calvotor.http.AnalyticsAgent;
import com.a.a.identity.IdentityHandler;
import com.a.a.identity.MetricsData;
import com.a.a.identity.MetricsHandler;
import com.a.a.identity.Placeholder;

import java.util.Map;

/**
 * Static entry point of the sdk
 */
public final class SdkFacade {

    /**
     * The static fields are set together on the first successful initialize, and metricsData being
     * non-null marks that it has already happened.
     */
    private static MetricsData metricsData = null;

    private static AnalyticsAgent agent = null;

    private static MetricsHandler analyticsListener = null;

    private static IdentityHandler identityHandler = null;

    private static Placeholder listener = null;

    /**
     * Arguments are validated in order: a null context, a non-Activity context, then a blank
     * appKey, then a blank gameId. The first failing check throws.
     */
    public static void initialize(Context context, String appKey, String gameId) {

        if (context == null) {
            throw new NullPointerException("Context cannot be null");
        }
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Invalid context parameter. Use" +
                    " an " + "activity instead of application context");
        }
        // The trim check also rejects whitespace-only keys, such as "  ", which pass the length
        // check.
        if (appKey == null || appKey.length() == 0 || appKey.trim().length() == 0) {
            throw new IllegalArgumentException("game key cannot be null or empty");
        }
        if (gameId == null || gameId.length() == 0 || gameId.trim().length() == 0) {
            throw new IllegalArgumentException("game id cannot be null or empty");
        }

        // Only the first successful call builds the objects. Later calls still validate their
        // arguments but keep the original appKey and gameId.
        if (metricsData == null) {
            metricsData = new MetricsData(context);
            agent = new AnalyticsAgent(context, appKey, gameId);
            analyticsListener = new MetricsHandler(context, metricsData,
                    agent);

            // The handler shares the same MetricsData and AnalyticsAgent as the metrics handler,
            // so both read and write one store.
            identityHandler = new IdentityHandler(context, metricsData, agent,
                    analyticsListener);
            //automatically perform anonymous login

            identityHandler.anonymousLogin(null);
        }
    }

    /**
     * to force anonymous login callback
     */
    public static void setListener(LoginCallback li) {

        // Runs another anonymous login so that the given callback receives its result. It does
        // nothing if the stored "anonymousPlayer" flag is already set.
        identityHandler.anonymousLogin(li);
    }

    public static void init(Activity activity) {

        if (activity == null) {
            throw new NullPointerException("Activity cannot be null");
        }

        // Starts the web login flow, which checks the network, probes the host and then shows the
        // login dialog.
        identityHandler.startLogin(activity);
    }

    /**
     * Logs a single event
     */
    public static void trackEvent(String eventName) {

        analyticsListener.logEvent(eventName);
    }

    public static void logEvent(String eventName, String value) {

        analyticsListener.logEventValue(eventName,
                value);
    }

    public static void logEventWithParams(String eventName, Map params) {

        analyticsListener.logEventParams(eventName, params);
    }

    public static void loginWithFacebook(final Activity activity,
                                         final LoginCallback listener) {

        // The Facebook session exists only when the manifest holds a valid fbappid-prefixed app
        // id, so a missing or invalid id makes every Facebook login throw here.
        if (!identityHandler.hasSession()) {
            throw new UnsupportedOperationException(
                    "FB operations not supported. To enable, include fbappId in" +
                            " app metadata and call init");
        }
        identityHandler.loginWithFacebook(activity,
                listener);
    }

    /**
     * True when an "fb_id" value is stored, not when a live session exists.
     */
    public static boolean isLoggedIn() {

        return identityHandler.isFacebookLinked();
    }

    public static FacebookSession getSession() {

        return identityHandler.getFbSession();
    }

    /**
     * Reads the persisted "optOut" flag, which IdentityHandler's optOut and optIn write.
     */
    public static boolean isOptedOut() {

        return identityHandler.isOptedOut();
    }

}

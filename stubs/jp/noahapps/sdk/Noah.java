/*
 * Stand-in for the Noah offer and banner service (not rebuilt here). Results go, on the main
 * thread, to the Activity handed to connect when it implements Listener; 900 is success, 901 a
 * retryable failure, 902 too few points. The points balance is only what a test's own call to
 * setPoints gives.
 */
package jp.noahapps.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.function.Consumer;

public final class Noah {

    public interface Listener {
        void onConnect(int result);

        void onGUID(int result);

        void onCommit(int result, String message);

        void onGetPoint(int result, int points);

        void onUsedPoint(int result, int remaining);

        void onBannerView(int result, View banner);
    }

    private static Activity activity;
    private static boolean connected;
    private static String guid;
    private static int points;

    private static void report(Consumer<Listener> result) {
        final Activity target = activity;
        if (target instanceof Listener)
            new Handler(Looper.getMainLooper()).post(() -> result.accept((Listener) target));
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void connect(Activity a, String appId, String secretKey, int mode, String actionId) {
        activity = a;
        connected = true;
        guid = null;
        report(l -> l.onConnect(900));
    }

    public static boolean isConnect() {
        return connected;
    }

    public static boolean getBannerFlag() {
        return connected;
    }

    public static boolean getOfferFlag() {
        return connected;
    }

    public static boolean getRewardFlag() {
        return connected;
    }

    public static void getBannerView(int size) {
        report(l -> {
            TextView banner = new TextView(activity);
            banner.setText("Noah banner");
            l.onBannerView(900, banner);
        });
    }

    public static void closeBanner() {
    }

    public static void startOfferActivity(String userId, int mode) {
        System.out.println("noah: offers for " + userId);
    }

    public static void setGUID(String userId) {
        guid = userId;
        report(l -> l.onGUID(connected && userId != null ? 900 : 901));
    }

    public static void commit(String actionId) {
        report(l -> l.onCommit(guid != null ? 900 : 901, actionId));
    }

    public static void getPoint() {
        int balance = points;
        report(l -> l.onGetPoint(connected ? 900 : 901, balance));
    }

    public static synchronized void usePoint(int used) {
        int result = used <= points ? 900 : 902;
        if (result == 900)
            points -= used;
        int remaining = points;
        report(l -> l.onUsedPoint(result, remaining));
    }

    public static synchronized void setPoints(int balance) {
        points = balance;
    }

    public static void onPause() {
    }
}

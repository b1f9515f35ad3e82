/*
 * Stand-in for Tapjoy's connect, offers and points calls (an offers service, not rebuilt here).
 * The points balance is only what a test's own call to setPoints gives.
 */
package com.tapjoy;

public final class TapjoyConnect {

    private static boolean connected;
    private static int points;

    /** Connects to the service. */
    public static void requestTapjoyConnect() {
        connected = true;
    }

    /** Asks for the points balance. */
    public static void getTapPoints(TapjoyNotifier notifier) {
        // The answer comes synchronously on the caller's thread, while Tapjoy's call answers
        // later, from a background request to its servers.
        if (connected)
            notifier.getUpdatePoints("Points", points);
        else
            notifier.getUpdatePointsFailed("not connected");
    }

    /** Shows the offer wall. */
    public static void showOffers() {
        System.out.println("tapjoy: offers shown");
    }

    /** Shows a full-screen ad. */
    public static void showFullScreenAd() {
        System.out.println("tapjoy: full-screen ad shown");
    }

    public static void setPoints(int balance) {
        points = balance;
    }
}

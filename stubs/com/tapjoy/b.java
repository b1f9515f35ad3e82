/*
 * Stand-in for Tapjoy's connect, offers and points calls (an offers service, not rebuilt here).
 * The points balance is only what a test's own call to setPoints gives.
 */
package com.tapjoy;

public final class b {

    private static boolean connected;
    private static int points;

    /** Connects to the service. */
    public static void a() {
        connected = true;
    }

    /** Asks for the points balance. */
    public static void a(o notifier) {
        if (connected)
            notifier.a("Points", points);
        else
            notifier.b("not connected");
    }

    /** Shows the offer wall. */
    public static void b() {
        System.out.println("tapjoy: offers shown");
    }

    /** Shows a full-screen ad. */
    public static void c() {
        System.out.println("tapjoy: full-screen ad shown");
    }

    public static void setPoints(int balance) {
        points = balance;
    }
}

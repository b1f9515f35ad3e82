/*
 * Stand-in for Tapjoy's points notifier (an offers service, not rebuilt here).
 */
package com.tapjoy;

public interface TapjoyNotifier {

    /** The user's point balance in the named currency. */
    void getUpdatePoints(String currencyName, int points);

    /** The balance could not be had. */
    void getUpdatePointsFailed(String error);
}

/*
 * Stand-in for the Noah offer and banner service (not rebuilt here).
 * SKELETON: the store helper adds the statics NoahWrapper calls. Results go to the Activity
 * handed to connect when it implements Listener; 900 is success, 901 a retryable failure.
 */
package jp.noahapps.sdk;

import android.view.View;

public final class g {

    public interface Listener {
        void onConnect(int result);

        void onGUID(int result);

        void onCommit(int result, String message);

        void onGetPoint(int result, int points);

        void onUsedPoint(int result, int remaining);

        void onBannerView(int result, View banner);
    }
}

/*
 * Stand-in for PlayHaven's publisher content request (an ad service, not rebuilt here).
 * SKELETON: the SDK helper completes the request's behaviour.
 */
package com.playhaven.src.publishersdk.content;

import android.app.Activity;

public class a {

    /** Content listener of the publisher sdk. */
    public interface a_2 {
        void a(com.a.a.config.Listener listener);

        void d_();
    }

    /** Stats listener of the publisher sdk. */
    public interface c {
        void d();

        void e();
    }

    /** What dismissed the content. */
    public enum d {
        ApplicationTriggered, CloseButtonTriggered, ContentUnitTriggered
    }

    private final Activity activity;
    private final String placement;
    private c stats;
    private a_2 listener;

    public a(Activity activity, String placement) {
        this.activity = activity;
        this.placement = placement;
    }

    public void a(c stats) {
        this.stats = stats;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Sends the content request. */
    public void b() {
    }
}

/*
 * Stand-in for PlayHaven's publisher content request (an ad service, not rebuilt here).
 * No ad network: b() shows the placement's content at once and closes it, telling the listeners
 * through the SDK's ContentDelegate; with no network it reports an error instead.
 */
package com.playhaven.src.publishersdk.content;

import android.app.Activity;

import com.a.a.content.ContentDelegate;
import com.calvotor.http.SharedUtil;
import com.mobile.sdk.action.Action;

public class a {

    /** Content listener of the publisher sdk. */
    public interface a_2 {
        void a(com.a.a.config.Listener listener);

        void d_();

        /** The content was dismissed; type is null for an event with no mapping. */
        void a(d type);

        /** The content was loaded. */
        void b(PHContent content);

        /** The content was shown. */
        void c(PHContent content);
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

    /** The action of a closed content unit: nothing is left to do. */
    static final class Closed extends Action implements com.a.a.config.Listener {
        @Override
        public void perform() {
        }
    }

    /** Sends the content request. */
    public void b() {
        if (placement == null || placement.trim().length() == 0) {
            throw new IllegalArgumentException("placement cannot be empty");
        }
        ContentDelegate delegate = new ContentDelegate(listener, stats, null);
        if (!SharedUtil.isNetworkAvailable(activity)) {
            delegate.onError(new v2.com.playhaven.model.a("No network available"));
            return;
        }
        v2.com.playhaven.model.PHContent content = new v2.com.playhaven.model.PHContent(placement);
        delegate.onLoaded(content);
        delegate.onShown(content);
        delegate.onEvent(Action.Event.CloseButton);
        delegate.onContent(new Closed(), content);
        delegate.onDismissed();
    }
}

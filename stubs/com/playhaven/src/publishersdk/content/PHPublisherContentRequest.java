/*
 * Stand-in for PlayHaven's publisher content request (an ad service, not rebuilt here).
 * No ad network: send() shows the placement's content at once and closes it, telling the listeners
 * through the SDK's ContentDelegate; with no network it reports an error instead.
 */
package com.playhaven.src.publishersdk.content;

import android.app.Activity;

import com.calvotor.http.SharedUtil;
import com.mobile.sdk.action.Action;

public class PHPublisherContentRequest {

    /** Content listener of the publisher sdk. */
    public interface ContentDelegate {
        /** The request succeeded; listener is the content's action. */
        void requestSucceeded(com.a.a.config.Listener listener);

        /** The request failed. */
        void requestFailed();

        /** The content was dismissed; type is null for an event with no mapping. */
        void didDismissContent(PHDismissType type);

        /** The content was loaded. */
        void willDisplayContent(PHContent content);

        /** The content was shown. */
        void didDisplayContent(PHContent content);
    }

    /** Failure listener of the publisher sdk. */
    public interface FailureDelegate {
        void didFail();

        void contentDidFail();
    }

    /** What dismissed the content. */
    public enum PHDismissType {
        ApplicationTriggered, CloseButtonTriggered, ContentUnitTriggered
    }

    private final Activity activity;
    private final String placement;
    private FailureDelegate stats;
    private ContentDelegate listener;

    public PHPublisherContentRequest(Activity activity, String placement) {
        this.activity = activity;
        this.placement = placement;
    }

    public void setOnFailureListener(FailureDelegate stats) {
        this.stats = stats;
    }

    public void setOnContentListener(ContentDelegate listener) {
        this.listener = listener;
    }

    /** The action of a closed content unit: nothing is left to do. */
    static final class Closed extends Action implements com.a.a.config.Listener {
        @Override
        public void perform() {
        }
    }

    /** Sends the content request. */
    public void send() {
        if (placement == null || placement.trim().length() == 0) {
            throw new IllegalArgumentException("placement cannot be empty");
        }
        com.a.a.content.ContentDelegate delegate = new com.a.a.content.ContentDelegate(listener, stats, null);
        if (!SharedUtil.isNetworkAvailable(activity)) {
            delegate.onError(new v2.com.playhaven.model.PHError("No network available"));
            return;
        }
        v2.com.playhaven.model.PHContent content = new v2.com.playhaven.model.PHContent(placement);
        // Every step runs synchronously on the caller's thread before send returns, while
        // PlayHaven's request answers later, after its network round trip.
        delegate.onLoaded(content);
        delegate.onShown(content);
        delegate.onEvent(Action.Event.CloseButton);
        delegate.onContent(new Closed(), content);
        delegate.onDismissed();
    }
}

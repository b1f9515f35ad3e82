/*
 * Adapts ContentCallbacks events to the publisher SDK's content and failure delegates, plus an
 * optional ResultListener. Each incoming callback is forwarded to at most one of the three
 * targets, chosen by which ones are non-null. Dismiss events are translated through ActionMapper,
 * and loaded or shown content is wrapped in the publisher SDK's PHContent type. All three targets
 * are fixed in the constructor and only read afterwards, so which route each event takes never
 * changes over the delegate's life.
 */
package com.a.a.content;

import v2.com.playhaven.model.PHContent;

import com.mobile.sdk.action.Action;
import com.mobile.sdk.action.Action.Event;
import com.a.a.config.Listener;
import com.a.a.config.Listener.ResultListener;
import com.mobile.sdk.delegate.ContentCallbacks;
import com.a.a.mapping.ActionMapper;

/**
 * ContentDelegate.java
 * <p/>
 * <p/>
 * Implement the reference to publisher sdk Translates the ContentCallbacks to
 * Content callback of publisher sdk
 */
public final class ContentDelegate implements ContentCallbacks {

    /**
     * When non-null, this takes precedence over mListener for content results, and over mListener
     * (but not mStats) for errors.
     */
    private ResultListener callback;

    /**
     * Constructor
     */
    public ContentDelegate(
            com.playhaven.src.publishersdk.content.PHPublisherContentRequest.ContentDelegate listener,
            com.playhaven.src.publishersdk.content.PHPublisherContentRequest.FailureDelegate stats, ResultListener callback) {

        // Any of the three arguments may be null; each callback method null-checks its target
        // before forwarding.
        mListener = listener;
        mStats = stats;
        this.callback = callback;
    }

    /**
     * Publisher SDK content callback
     */
    private com.playhaven.src.publishersdk.content.PHPublisherContentRequest.ContentDelegate mListener;

    /**
     * Notification Listener
     */
    public com.playhaven.src.publishersdk.content.PHPublisherContentRequest.ContentDelegate getListener() {

        return mListener;
    }

    /**
     * Stats callback of publisher sdk
     */
    private com.playhaven.src.publishersdk.content.PHPublisherContentRequest.FailureDelegate mStats;

    /*
     * (non-Javadoc)
     *
     * @see com.mobile.sdk.delegate.ContentCallbacks#onEvent(com.mobile.sdk.action.Action.Event)
     */
    @Override
    public void onEvent(Event evt) {

        // ActionMapper returns null for a null or unmapped event, so the listener can receive a
        // null dismiss type.
        if (mListener != null) {
            mListener.didDismissContent(ActionMapper.toContentAction(evt));
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.mobile.sdk.delegate.ContentCallbacks#onContent(com.mobile.sdk.action.Action,
     * v2.com.playhaven.model.PHContent)
     */
    @Override
    public void onContent(Action act, PHContent content) {

        // The action is cast to Listener, so it must also implement Listener or a
        // ClassCastException is thrown; only the callback receives it when both targets are set.
        if (callback != null) {
            callback.onResult((Listener) act);
        } else if (mListener != null) {
            mListener.requestSucceeded((Listener) act);
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.mobile.sdk.delegate.ContentCallbacks#onLoaded(v2.com.playhaven.model.PHContent)
     */
    @Override
    public void onLoaded(PHContent content) {

        if (mListener != null) {
            // The incoming content is wrapped in a new publisher-SDK PHContent object before it is
            // handed on.
            mListener.willDisplayContent(new com.playhaven.src.publishersdk.content.PHContent(
                    content));
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see com.mobile.sdk.delegate.ContentCallbacks#onError(v2.com.playhaven.model.PHError)
     */
    @Override
    public void onError(v2.com.playhaven.model.PHError error) {

        // Failure routing stops at the first non-null target: stats receives both didFail and
        // contentDidFail, otherwise the callback is dismissed, otherwise the listener gets
        // requestFailed. The error object itself is not forwarded.
        if (mStats != null) {
            mStats.didFail();
            mStats.contentDidFail();
        } else if (callback != null) {
            this.callback.onDismiss();
        } else if (mListener != null) {
            mListener.requestFailed();
        }

    }

    /**
     * @return the mStats
     */
    public com.playhaven.src.publishersdk.content.PHPublisherContentRequest.FailureDelegate getStats() {

        return mStats;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.mobile.sdk.delegate.ContentCallbacks#onShown(v2.com.playhaven.model.PHContent)
     */
    @Override
    public void onShown(PHContent content) {

        // Same wrapping as onLoaded, but this reports that the content has been displayed rather
        // than that it is about to be.
        if (mListener != null) {
            mListener.didDisplayContent(new com.playhaven.src.publishersdk.content.PHContent(
                    content));
        }

    }

    /**
     * @return the callback
     */
    public ResultListener getCallback() {

        return callback;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mobile.sdk.delegate.ContentCallbacks#onDismissed()
     */
    @Override
    public void onDismissed() {

    }

    /*
     * (non-Javadoc)
     *
     * @see com.mobile.sdk.delegate.ContentCallbacks#onTriggered()
     */
    @Override
    public void onTriggered() {

    }
}

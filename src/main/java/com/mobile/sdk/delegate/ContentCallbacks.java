/*
 * Receives a content unit's life cycle (loaded, shown, dismissed, triggered, failed), plus the
 * actions it produces and the events that end it.
 */
package com.mobile.sdk.delegate;

import com.mobile.sdk.action.Action;
import com.mobile.sdk.action.Action.Event;

import v2.com.playhaven.model.PHContent;

public interface ContentCallbacks {

    void onEvent(Event evt);

    void onContent(Action act, PHContent content);

    void onLoaded(PHContent content);

    void onShown(PHContent content);

    void onError(v2.com.playhaven.model.PHError error);

    void onDismissed();

    void onTriggered();
}

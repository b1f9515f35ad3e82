/*
 * Checks how ContentDelegate routes content, load, show, dismiss and error calls among its
 * listener, its stats delegate and its result callback, and checks ActionMapper's two enum
 * mappings. Every fake delegate appends a label to the shared calls list. Each test then compares
 * the whole list, so a missing, extra or reordered call fails it. Delegates built with null
 * arguments must record nothing and must not throw.
 */
package com.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.a.a.config.Listener;
import com.a.a.content.ContentDelegate;
import com.a.a.mapping.ActionMapper;
import com.mobile.sdk.action.Action;
import com.playhaven.src.publishersdk.content.PHPurchase;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import v2.com.playhaven.model.PHContent;

@RunWith(AppRunner.class)
public class ContentBridgeTest {

    /**
     * A fresh list for each test instance, so labels never carry over between tests.
     */
    private final List<String> calls = new ArrayList<String>();
    private final PHPublisherContentRequest.ContentDelegate listener = new PHPublisherContentRequest.ContentDelegate() {
        public void requestSucceeded(Listener l) { calls.add("listener"); }
        public void requestFailed() { calls.add("listener error"); }
        public void didDismissContent(PHPublisherContentRequest.PHDismissType type) { calls.add("dismissed " + type); }
        // The label carries the placement, so "loaded menu" shows which content was passed on.
        public void willDisplayContent(com.playhaven.src.publishersdk.content.PHContent c) { calls.add("loaded " + c.content.placement); }
        public void didDisplayContent(com.playhaven.src.publishersdk.content.PHContent c) { calls.add("shown " + c.content.placement); }
    };
    private final PHPublisherContentRequest.FailureDelegate stats = new PHPublisherContentRequest.FailureDelegate() {
        public void didFail() { calls.add("stats didFail"); }
        public void contentDidFail() { calls.add("stats contentDidFail"); }
    };
    private final Listener.ResultListener callback = new Listener.ResultListener() {
        public void onDismiss() { calls.add("dismiss"); }
        public void onResult(Listener l) { calls.add("callback"); }
    };

    /**
     * An Action that also implements Listener, the kind of action that is handed on to the game.
     */
    static final class Done extends Action implements Listener {
        public void perform() { }
    }

    @Test
    public void contentGoesToTheCallbackElseTheListener() {
        PHContent content = new PHContent("menu");
        // When a callback is present, only the callback gets the content ("callback"); without
        // one, the listener does ("listener"); with neither, nothing is recorded.
        new ContentDelegate(listener, stats, callback).onContent(new Done(), content);
        new ContentDelegate(listener, stats, null).onContent(new Done(), content);
        new ContentDelegate(null, null, null).onContent(new Done(), content);
        assertEquals(Arrays.asList("callback", "listener"), calls);
    }

    @Test
    public void listenerIsToldOfLoadShowAndDismiss() {
        PHContent content = new PHContent("menu");
        ContentDelegate delegate = new ContentDelegate(listener, stats, callback);
        delegate.onLoaded(content);
        delegate.onShown(content);
        // The CloseButton event reaches the listener as didDismissContent with
        // CloseButtonTriggered.
        delegate.onEvent(Action.Event.CloseButton);
        // Passing all nulls must add nothing, so the list stays at three entries.
        new ContentDelegate(null, null, null).onShown(content);
        assertEquals(Arrays.asList("loaded menu", "shown menu", "dismissed CloseButtonTriggered"), calls);
    }

    @Test
    public void errorTellsStatsElseCallbackElseListener() {
        v2.com.playhaven.model.PHError error = new v2.com.playhaven.model.PHError("no fill");
        // Stats present: both stats methods fire, in order. No stats but a callback: "dismiss".
        // Only a listener: "listener error". Nothing at all: no entry.
        new ContentDelegate(listener, stats, callback).onError(error);
        new ContentDelegate(listener, null, callback).onError(error);
        new ContentDelegate(listener, null, null).onError(error);
        new ContentDelegate(null, null, null).onError(error);
        assertEquals(Arrays.asList("stats didFail", "stats contentDidFail", "dismiss", "listener error"), calls);
    }

    @Test
    public void mappingsGiveTheirValuesAndNullForNull() {
        // Each dismiss event maps to exactly one dismiss type: backgrounding to
        // ApplicationTriggered, close to CloseButtonTriggered, self-dismiss to
        // ContentUnitTriggered.
        assertEquals(PHPublisherContentRequest.PHDismissType.ApplicationTriggered, ActionMapper.toContentAction(Action.Event.ApplicationBackgrounded));
        assertEquals(PHPublisherContentRequest.PHDismissType.CloseButtonTriggered, ActionMapper.toContentAction(Action.Event.CloseButton));
        assertEquals(PHPublisherContentRequest.PHDismissType.ContentUnitTriggered, ActionMapper.toContentAction(Action.Event.AdSelfDismiss));
        // Both mappings return null for null input instead of throwing.
        assertNull(ActionMapper.toContentAction(null));
        // Purchase resolutions Buy, Cancel and Error map to billing results Bought, Cancelled and
        // Failed.
        assertEquals(v2.com.playhaven.model.PHPurchase.AndroidBillingResult.Bought, ActionMapper.toPurchaseResult(PHPurchase.Resolution.Buy));
        assertEquals(v2.com.playhaven.model.PHPurchase.AndroidBillingResult.Cancelled, ActionMapper.toPurchaseResult(PHPurchase.Resolution.Cancel));
        assertEquals(v2.com.playhaven.model.PHPurchase.AndroidBillingResult.Failed, ActionMapper.toPurchaseResult(PHPurchase.Resolution.Error));
        assertNull(ActionMapper.toPurchaseResult(null));
    }
}

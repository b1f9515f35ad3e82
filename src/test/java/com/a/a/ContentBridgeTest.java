package com.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.a.a.config.Listener;
import com.a.a.content.ContentDelegate;
import com.a.a.mapping.ActionMapper;
import com.mobile.sdk.action.Action;
import com.playhaven.src.publishersdk.content.PHPurchase;
import com.playhaven.src.publishersdk.content.a;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import v2.com.playhaven.model.PHContent;

@RunWith(AppRunner.class)
public class ContentBridgeTest {

    private final List<String> calls = new ArrayList<String>();
    private final a.a_2 listener = new a.a_2() {
        public void a(Listener l) { calls.add("listener"); }
        public void d_() { calls.add("listener error"); }
        public void a(a.d type) { calls.add("dismissed " + type); }
        public void b(com.playhaven.src.publishersdk.content.PHContent c) { calls.add("loaded " + c.content.placement); }
        public void c(com.playhaven.src.publishersdk.content.PHContent c) { calls.add("shown " + c.content.placement); }
    };
    private final a.c stats = new a.c() {
        public void d() { calls.add("stats d"); }
        public void e() { calls.add("stats e"); }
    };
    private final Listener.ResultListener callback = new Listener.ResultListener() {
        public void onDismiss() { calls.add("dismiss"); }
        public void onResult(Listener l) { calls.add("callback"); }
    };

    static final class Done extends Action implements Listener {
        public void perform() { }
    }

    @Test
    public void contentGoesToTheCallbackElseTheListener() {
        PHContent content = new PHContent("menu");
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
        delegate.onEvent(Action.Event.CloseButton);
        new ContentDelegate(null, null, null).onShown(content);
        assertEquals(Arrays.asList("loaded menu", "shown menu", "dismissed CloseButtonTriggered"), calls);
    }

    @Test
    public void errorTellsStatsElseCallbackElseListener() {
        v2.com.playhaven.model.a error = new v2.com.playhaven.model.a("no fill");
        new ContentDelegate(listener, stats, callback).onError(error);
        new ContentDelegate(listener, null, callback).onError(error);
        new ContentDelegate(listener, null, null).onError(error);
        new ContentDelegate(null, null, null).onError(error);
        assertEquals(Arrays.asList("stats d", "stats e", "dismiss", "listener error"), calls);
    }

    @Test
    public void mappingsGiveTheirValuesAndNullForNull() {
        assertEquals(a.d.ApplicationTriggered, ActionMapper.toContentAction(Action.Event.ApplicationBackgrounded));
        assertEquals(a.d.CloseButtonTriggered, ActionMapper.toContentAction(Action.Event.CloseButton));
        assertEquals(a.d.ContentUnitTriggered, ActionMapper.toContentAction(Action.Event.AdSelfDismiss));
        assertNull(ActionMapper.toContentAction(null));
        assertEquals(v2.com.playhaven.model.PHPurchase.a.Bought, ActionMapper.toPurchaseResult(PHPurchase.a.Buy));
        assertEquals(v2.com.playhaven.model.PHPurchase.a.Cancelled, ActionMapper.toPurchaseResult(PHPurchase.a.Cancel));
        assertEquals(v2.com.playhaven.model.PHPurchase.a.Failed, ActionMapper.toPurchaseResult(PHPurchase.a.Error));
        assertNull(ActionMapper.toPurchaseResult(null));
    }
}

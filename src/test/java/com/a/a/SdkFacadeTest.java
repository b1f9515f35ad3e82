/*
 * Tests SdkFacade's entry points against the running backend. Each test starts from reset statics,
 * and all but the first call Sdk.initialize, which waits for the mat_id. Uploads are checked by
 * waiting for SdkBackend.logs to grow past its size before the action and then parsing the next
 * entry. The retry test reads the private metrics queue to watch it empty while sending and refill
 * after a refusal.
 */
package com.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import com.a.a.facade.SdkFacade;
import com.a.a.identity.MetricsData;

import java.util.Collections;
import java.util.HashMap;

import host.AppRunner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.SdkBackend;

@RunWith(AppRunner.class)
public class SdkFacadeTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Sdk.start();
    }

    @Test
    public void initializeRefusesBadInput() {
        // A null context throws NullPointerException. An application context, which is not an
        // Activity, throws IllegalArgumentException.
        assertThrows(NullPointerException.class, () -> SdkFacade.initialize(null, "k", "g"));
        assertThrows(IllegalArgumentException.class,
                () -> SdkFacade.initialize(activity.getApplicationContext(), "k", "g"));
        // Null, empty and blank values are each refused, for both the game key and the game id.
        for (String bad : new String[] {null, "", "  "}) {
            assertThrows(IllegalArgumentException.class, () -> SdkFacade.initialize(activity, bad, "g"));
            assertThrows(IllegalArgumentException.class, () -> SdkFacade.initialize(activity, "k", bad));
        }
    }

    @Test
    public void initializeSignsInAnonymouslyOnce() {
        Sdk.initialize();
        String mid = Sdk.prefs().getString("mat_id", "");
        // The mat_id stored must be the one the backend assigned to "device-1".
        assertEquals(SdkBackend.devices.get("device-1"), mid);
        assertEquals("game-1", Sdk.prefs().getString("sg_gameid", ""));
        // A second initialize leaves the stored game id and key as they are: the first call wins.
        SdkFacade.initialize(activity, "key-2", "game-2");
        assertEquals("game-1", Sdk.prefs().getString("sg_gameid", ""));
        assertEquals("key-1", Sdk.prefs().getString("sg_gamekey", ""));
    }

    @Test
    public void queuedEventsAreSentToMtrs() throws Exception {
        Sdk.initialize();
        SdkFacade.trackEvent("start");
        // Empty or blank names, a blank value, an empty parameter map and a 40900-character value
        // never reach the upload. Only three events arrive: "start", "level" with "3", and "buy".
        SdkFacade.trackEvent("");
        SdkFacade.logEvent("level", "3");
        SdkFacade.logEvent(" ", "3");
        SdkFacade.logEvent("level", " ");
        SdkFacade.logEventWithParams("buy", Collections.singletonMap("item", "sword"));
        SdkFacade.logEventWithParams("buy", new HashMap());
        SdkFacade.logEvent("big", "x".repeat(40900));
        int sent = SdkBackend.logs.size();
        Sdk.waitFor(() -> SdkBackend.logs.size() > sent);
        JSONObject upload = new JSONObject(SdkBackend.logs.get(sent));
        assertEquals(Sdk.prefs().getString("mat_id", ""), upload.getString("mid"));
        JSONArray events = upload.getJSONArray("l");
        assertEquals(3, events.length());
        assertEquals("start", events.getJSONObject(0).getString("e"));
        // logEvent's value arrives as the string "p"; logEventWithParams sends "p" as an object.
        assertEquals("3", events.getJSONObject(1).getString("p"));
        assertEquals("sword", events.getJSONObject(2).getJSONObject("p").getString("item"));
    }

    @Test
    public void refusedUploadIsSentAgain() throws Exception {
        Sdk.initialize();
        MetricsData queue = (MetricsData) Sdk.field(SdkFacade.class, "metricsData");
        // Removing the device mapping makes the backend refuse the upload. The queue first empties
        // while sending, then refills with the refused event.
        String mid = SdkBackend.devices.remove("device-1");
        try {
            SdkFacade.trackEvent("retry");
            Sdk.waitFor(() -> !queue.hasEvents());
            Sdk.waitFor(queue::hasEvents);
        } finally {
            // Restored in finally, so the next send succeeds even if a wait fails.
            SdkBackend.devices.put("device-1", mid);
        }
        int sent = SdkBackend.logs.size();
        Sdk.waitFor(() -> SdkBackend.logs.size() > sent);
        // The next upload carries the retried event first, and afterwards the queue is empty.
        assertEquals("retry", new JSONObject(SdkBackend.logs.get(sent)).getJSONArray("l").getJSONObject(0).getString("e"));
        assertFalse(queue.hasEvents());
    }
}

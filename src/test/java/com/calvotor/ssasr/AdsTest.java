/*
 * Checks that the renderer's advert and analytics calls reach the libraries behind them. Flurry
 * events are recorded by FlurryAgent and uploaded to standin.SdkBackend, and advert and offer
 * calls hand focus back through DemoActivity.focusState. Tapjoy point reports pass through
 * DemoActivity.tapjoyNotifier, and NoahWrapper cashes points into the engine. Each test builds a
 * GameHost without the expansion zip, which also resets the static state these tests read.
 */
package com.calvotor.ssasr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.tapjoy.TapjoyNotifier;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import jp.noahapps.sdk.Noah;
import standin.SdkBackend;

@RunWith(host.AppRunner.class)
public class AdsTest {

    @Test
    public void flurryEventsReachFlurryAndTheSdkUploads() throws Exception {
        DemoRenderer renderer = new GameHost(false).renderer;
        // FlurryAgent.events is static and keeps events from earlier tests, so it is cleared
        // before the exact toString comparison below.
        FlurryAgent.events.clear();
        renderer.javaFlurryEventBasic("race_start");
        renderer.javaFlurryEventSingle("race_end", "place", "1");
        renderer.javaFlurryEventTriple("unlock", "a", "1", "b", "2", "c", "3");
        // An event with no parameters prints as its bare name, and one with parameters prints the
        // name followed by its map.
        assertEquals("[race_start, race_end {place=1}, unlock {a=1, b=2, c=3}]", FlurryAgent.events.toString());
        // The upload is asynchronous. Up to 300 rounds each advance the main looper by 100 ms and
        // sleep 20 ms of real time, and the loop stops as soon as the last event, unlock, shows in
        // the backend log.
        for (int i = 0; i < 300 && !SdkBackend.logs.toString().contains("unlock"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        String uploaded = SdkBackend.logs.toString();
        // The whole log is the failure message. The checks look for the first event's name under
        // "e" and for a parameter from each of the other two events.
        assertTrue(uploaded, uploaded.contains("\"e\":\"race_start\"") && uploaded.contains("\"place\":\"1\"")
                && uploaded.contains("\"c\":\"3\""));
    }

    @Test
    public void playHavenContentGivesFocusBackAndAFailureSetsFocusOne() throws Exception {
        GameHost host = new GameHost(false);
        // GameHost sets focusState to 1, so it is zeroed first to prove that the advert call set
        // it back.
        DemoActivity.focusState = 0;
        // onGlThread runs the call on the GL thread and then drains the main looper, so work
        // posted to the UI thread has finished before the assertion.
        host.onGlThread(() -> host.renderer.javaPlayHavenShowAdvert("more_games"));
        assertEquals(1, DemoActivity.focusState);
        DemoActivity.focusState = 0;
        // An empty placement name takes the failure path, which also ends with focusState at 1.
        host.onGlThread(() -> host.renderer.javaPlayHavenShowAdvert(""));
        assertEquals(1, DemoActivity.focusState);
    }

    @Test
    public void tapjoyGetsTheGamesNotifier() throws Exception {
        GameHost host = new GameHost(false);
        // The game's own notifier is kept so the wrapper can forward to it and the finally block
        // can put it back. The field is static and would otherwise leak into later tests.
        TapjoyNotifier notifier = DemoActivity.tapjoyNotifier;
        List<String> told = new ArrayList<String>();
        DemoActivity.tapjoyNotifier = new TapjoyNotifier() {
            public void getUpdatePoints(String currency, int points) {
                told.add(currency + " " + points);
                notifier.getUpdatePoints(currency, points);
            }

            public void getUpdatePointsFailed(String error) {
                notifier.getUpdatePointsFailed(error);
            }
        };
        try {
            // Makes the earned-points check report 25. The single expected entry shows that only
            // that check reaches the notifier.
            com.tapjoy.TapjoyConnect.setPoints(25);
            host.onGlThread(() -> {
                host.renderer.javaTapjoyCheckForEarnedPoints();
                host.renderer.javaTapjoyShowOffers();
                host.renderer.javaTapjoyShowFullScreenAd();
            });
        } finally {
            DemoActivity.tapjoyNotifier = notifier;
        }
        assertEquals("[Points 25]", told.toString());
        String printed = GameHost.printed();
        assertTrue(printed.contains("tapjoy: offers shown") && printed.contains("tapjoy: full-screen ad shown"));
    }

    @Test
    public void noahConnectsCashesInPointsAndShowsBannerAndOffers() throws Exception {
        // Set before the host starts, so the points are already there when NoahWrapper connects:
        // start-up hands all 30 to the engine and leaves none pending.
        Noah.setPoints(30);
        GameHost host = new GameHost(false);
        NoahWrapper noah = NoahWrapper.sInstance;
        assertTrue(GameHost.printed().contains("engine: nativeNoahAddPoints(30)"));
        assertTrue(noah.javaIsConnected());
        assertEquals(0, noah.javaCurrentPointsPending());
        host.onGlThread(() -> {
            noah.javaShowBanner();
            noah.javaShowOffers();
        });
        assertTrue(noah.javaIsBannerShowing());
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        // The banner is added as the last child of the content view and holds one view.
        assertEquals(1, ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildCount());
        assertTrue(GameHost.printed().contains("noah: offers for "));
        // With only 5 points held, asking to cash in 8 leaves all 8 pending and does not call the
        // engine.
        Noah.setPoints(5);
        host.onGlThread(() -> noah.javaCashInPoints(8));
        assertEquals(8, noah.javaCurrentPointsPending());
        assertFalse(GameHost.printed().contains("nativeNoahAddPoints"));
    }
}

/*
 * Exercises the renderer's game-services calls against standin.GameServices, whose static fields
 * the tests both seed and inspect: account, achievements, boards, waiting, sent, room and
 * invitations. The shared setup first proves that every call refuses while signed out and then
 * signs in. Each test therefore starts signed in, with one user change still unread.
 */
package com.calvotor.ssasr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.mobile.sdk.web.WebDialog;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServices;

@RunWith(host.AppRunner.class)
public class GameServicesTest {
    GameHost host;
    DemoRenderer game;

    @Before
    public void start() throws Exception {
        host = new GameHost(true);
        game = host.renderer;
        // A null account makes the next sign-in fail.
        GameServices.account = null;
        game.javaGameServicesSignIn();
        assertFalse(game.javaGameServicesIsSignedIn() || game.javaOFUserChanged());
        // All of these must return false. The || stops at the first true, which would already fail
        // the assertion.
        assertFalse(game.javaGameServicesAwardAchievement("a1") || game.javaGameServicesIncrementAchievement("a2", 1)
                || game.javaGameServicesLoadAchievements() || game.javaGameServicesSendScore("674496", 5)
                || game.javaGameServicesLoadLeaderboard("674496", 0, 0) || game.javaGameServicesShowLeaderboard("674496")
                || game.javaGameServicesJoinGame(1) || game.javaGameServicesShowPlayerSelect(1));
        // A load request made while signed out is dropped and does not set loadGameRequested.
        game.javaGameServicesLoadGame();
        assertFalse(DemoRenderer.loadGameRequested);
        GameServices.account = "Ann";
        game.javaGameServicesSignIn();
    }

    @Test
    public void achievementsAndLeaderboards() throws Exception {
        // javaOFUserChanged reports the sign-in once and then reads false.
        assertTrue(game.javaGameServicesIsSignedIn() && game.javaOFUserChanged() && !game.javaOFUserChanged());
        assertEquals("Ann", game.javaGameServicesGetName());
        GameServices.achievements.clear();
        assertTrue(game.javaGameServicesAwardAchievement("a1") && game.javaGameServicesIncrementAchievement("a2", 2)
                && game.javaGameServicesIncrementAchievement("a2", 2) && game.javaGameServicesLoadAchievements());
        // An award is stored as -1, and two increments of 2 add up to 4.
        assertEquals("{a1=-1, a2=4}", GameServices.achievements.toString());

        // Six other entries are seeded, copied into a HashMap so the board stays mutable.
        GameServices.boards.put("674476", new HashMap<String, Long>(Map.of("b", 1L, "c", 2L, "d", 3L, "e", 4L, "f", 5L, "g", 6L)));
        // The other board is removed, so loading it covers a board with no entries, and that load
        // still returns true.
        GameServices.boards.remove("935716");
        assertTrue(game.javaGameServicesSendScore("674476", 900) && game.javaGameServicesSendScore("674476", 700));
        assertTrue(game.javaGameServicesLoadLeaderboard("935716", 0, 0) && game.javaGameServicesLoadLeaderboard("674476", 0, 0));
        int[] scores = (int[])GameHost.field(DemoRenderer.class, "leaderboardScores").get(null);
        boolean[] flags = (boolean[])GameHost.field(DemoRenderer.class, "leaderboardFlags").get(null);
        // After the loads, the static arrays hold 900 in slot 2 with its flag set, and slot 4
        // empty with its flag clear. The 900 survives the later 700.
        assertTrue(scores[2] == 900 && flags[2] && scores[4] == 0 && !flags[4]);
        // One page forward succeeds, a second one does not, and going back one page works.
        assertTrue(game.javaGameServicesLoadLeaderboardPage(1) && !game.javaGameServicesLoadLeaderboardPage(1));
        assertTrue(game.javaGameServicesLoadLeaderboardPage(-1));
        game.javaGameServicesCloseLeaderboard();
        // Once the board is closed, paging fails.
        assertFalse(game.javaGameServicesLoadLeaderboardPage(1));
        assertTrue(game.javaGameServicesShowLeaderboard("674476"));
        // Showing a board starts an activity that carries the board id in the extra named board.
        assertEquals("674476", shadowOf(host.activity).getNextStartedActivity().getStringExtra("board"));
        game.javaGameServicesSignOut();
        assertTrue(!game.javaGameServicesIsSignedIn() && game.javaOFUserChanged());
    }

    @Test
    public void roomsCarryPacketsAndTheGameWaitsWhilePlayersAreChosen() throws Exception {
        GameServices.waiting.add("Bob");
        // With one player waiting, a request for 2 fails and a request for 1 succeeds.
        assertTrue(!game.javaGameServicesJoinGame(2) && game.javaGameServicesJoinGame(1));
        // Only the first 3 of the 4 bytes are sent. A null recipient list sends to the waiting
        // player, and true marks the packet reliable.
        assertTrue(game.javaGameServicesSendPacket(new byte[] { 1, 2, 3, 4 }, 3, null, true));
        assertEquals("[Bob] reliable [1, 2, 3]", GameServices.sent.get(GameServices.sent.size() - 1));
        game.javaGameServicesLeaveGame();
        // After leaving the game, sending fails.
        assertFalse(game.javaGameServicesSendPacket(new byte[1], 1, null, false));

        // loadingDone lets frames reach the engine's run call.
        game.loadingDone = true;
        assertTrue(game.javaGameServicesShowPlayerSelect(1));
        host.frames(8);
        // With the player picker open, eight frames still end in nativeProjectRun(0).
        assertTrue(GameHost.printed().endsWith("nativeProjectRun(0)\n"));
        Intent picker = shadowOf(host.activity).getNextStartedActivity();
        // -1 is Activity.RESULT_OK, and the picker's answer lists the chosen players under
        // players.
        shadowOf(host.activity).receiveResult(picker, -1, new Intent().putExtra("players", new String[] { "Cy" }));
        assertFalse(host.activity.roomCreatePending);
        // The room holds the signed-in account followed by the chosen player.
        assertEquals("[Ann, Cy]", GameServices.room.toString());
        GameServices.invitations.put("inv1", new String[] { "Dee" });
        // Accepting an invitation builds the room from the players stored under its id.
        game.javaGameServicesAcceptInvitation("inv1");
        assertEquals("[Ann, Dee]", GameServices.room.toString());
    }

    @Test
    public void aCloudSaveReplacesTheSaveAtLoadingStage6() throws Exception {
        game.javaGameServicesSaveGame(new byte[] { 7, 8, 9 });
        // The load is applied while the game is at stage 6, as the frames below show.
        game.loadingStage = 6;
        game.javaGameServicesLoadGame();
        // The request is only flagged here, and the next frame carries it out.
        assertTrue(DemoRenderer.loadGameRequested);
        host.frames(1);
        // One frame applies the load without leaving stage 6. The flag clears, the replace type
        // reads true, and the cloud bytes sit in the CLOUD_SAVE slot.
        assertTrue(game.loadingStage == 6 && !DemoRenderer.loadGameRequested && game.javaOFGetReplaceType());
        assertArrayEquals(new byte[] { 7, 8, 9 }, game.javaReadRMS(DemoActivity.CLOUD_SAVE));
        host.frames(1);
        // The frame after that moves on to stage 7.
        assertEquals(7, game.loadingStage);
    }

    @Test
    public void theSdkLoginScreenAnswersAndMoreGames() throws Exception {
        assertFalse(game.javaSegaSDKIsPlayerLoggedIn() || game.javaSegaSDKIsPlayerOptOutOrAlreadyLoggedIn());
        game.javaSegaSDKFBLogin();
        // The login dialog appears asynchronously. The loop idles the main looper and sleeps 20
        // ms, up to 200 times, until the latest dialog is a WebDialog.
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof WebDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        WebView page = (WebView)GameHost.field(WebDialog.class, "webView").get(ShadowDialog.getLatestDialog());
        // Feeds the page's client the callback URL for cancelling with an opt-out.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sdk:onCancelOptedOut");
        // Opting out satisfies the combined check but does not count as logged in.
        assertTrue(game.javaSegaSDKIsPlayerOptOutOrAlreadyLoggedIn() && !game.javaSegaSDKIsPlayerLoggedIn());
        DemoActivity.focusState = 0;
        game.javaSegaSDKMoreGames();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the looper drains, more games hands focus back by setting focusState to 1.
        assertEquals(1, DemoActivity.focusState);
    }
}

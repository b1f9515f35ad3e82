/*
 * Drives SdkFacade's login flow end to end with the backend that Sdk.start launches: network and
 * host alerts, the login WebDialog and its sdk: choices, Facebook login and account linking,
 * opt-out and logout. Each test starts from reset statics and an initialized SDK, so a mat_id is
 * already stored. Alert text and the latest dialog are read from Robolectric's shadows. Waiting
 * always goes through Sdk.waitFor, because the SDK works on background threads and the main
 * looper.
 */
package com.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.a.a.facade.SdkFacade;
import com.mobile.sdk.callback.LoginCallback;
import com.mobile.sdk.facebook.FacebookSession;
import com.mobile.sdk.web.WebDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import host.AppRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendServer;
import standin.SdkBackend;

@RunWith(AppRunner.class)
public class IdentityTest {

    /**
     * The exact page the login dialog must load for game "game-1", as set up by Sdk.initialize.
     */
    private static final String PAGE = "http://mmp.arcadia.example/api/get/ctype/1/g/game-1/p/1/d/0/v/2/l/en";
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // start must run before initialize, which reads Sdk.activity.
        activity = Sdk.start();
        Sdk.initialize();
    }

    /**
     * Returns "" when no alert has been shown yet, so wait conditions can call equals or contains
     * without a null check.
     */
    private static String alert() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * init opens the dialog asynchronously, so this waits until the latest dialog is a WebDialog.
     */
    private WebDialog loginScreen() {
        SdkFacade.init(activity);
        Sdk.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
        return (WebDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens "sdk:" + choice from the login page's view. */
    private static void choose(WebDialog dialog, String choice) throws Exception {
        // webView is private, so it is read by reflection; the name must match WebDialog's field.
        WebView view = (WebView) Sdk.field(dialog, "webView");
        // The client returns true for every sdk: link, even an unknown one, so this only proves
        // the link was consumed.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "sdk:" + choice));
    }

    /**
     * Whichever callback fires stores its string.
     */
    private String facebookLogin() {
        AtomicReference<String> result = new AtomicReference<String>();
        SdkFacade.loginWithFacebook(activity, new LoginCallback() {
            public void onSuccess() { result.set("ok"); }
            public void onFailure(String reason) { result.set(reason); }
            public void onError(String message) { result.set(message); }
        });
        // The wait also requires a Facebook alert, so the login's message is on screen before this
        // returns.
        Sdk.waitFor(() -> result.get() != null && alert().contains("Facebook"));
        return result.get();
    }

    @Test
    public void loginScreenOpensOnTheMetricsPageAndTakesItsChoices() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the first init must stop at the no-network alert. The network is
        // restored before loginScreen calls init again.
        shadowOf(cm).setActiveNetworkInfo(null);
        SdkFacade.init(activity);
        Sdk.waitFor(() -> alert().equals("No network available, please try later."));
        shadowOf(cm).setActiveNetworkInfo(network);

        WebDialog dialog = loginScreen();
        WebView view = (WebView) Sdk.field(dialog, "webView");
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
        choose(dialog, "onCancelOptedOut");
        assertTrue(SdkFacade.isOptedOut());
        choose(dialog, "onCancelNotOptedIn");
        assertFalse(SdkFacade.isOptedOut());
        // Text after "?" is URL-decoded: "Try%20later" becomes "Try later" and appears in the
        // dialog's error line.
        choose(dialog, "onLoginError?Try%20later");
        assertEquals("Try later", ((TextView) Sdk.field(dialog, "error")).getText().toString());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The first finish is the opening page, so the client skips it and the dialog stays open.
        // The second is reported through onActionResult, which closes the dialog.
        client.onPageFinished(view, PAGE);
        assertTrue(dialog.isShowing());
        client.onPageFinished(view, PAGE);
        assertFalse(dialog.isShowing());
        // The earlier opt-out choice is logged as a LOGIN_Screen event with a Cancel_OptedOut
        // parameter. The upload after the current log count must carry it.
        int sent = SdkBackend.logs.size();
        Sdk.waitFor(() -> SdkBackend.logs.size() > sent);
        assertTrue(SdkBackend.logs.get(sent).contains("\"e\":\"LOGIN_Screen\",\"p\":{\"Cancel_OptedOut\":\"\"}"));
    }

    @Test
    public void unreachableHostIsReported() throws Exception {
        // With the backend down, init must report the unreachable host; the progress dialog must
        // have appeared and been closed again.
        BackendServer.stop();
        try {
            SdkFacade.init(activity);
            Sdk.waitFor(() -> alert().equals("Host not reachable, please try later"));
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            assertTrue(shown.stream().anyMatch(d -> d instanceof ProgressDialog));
            assertFalse(shown.stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        } finally {
            // Restarted in finally so later tests have a backend even if this one fails.
            BackendServer.start();
        }
    }

    @Test
    public void facebookLoginLinksTheUser() {
        String user = FacebookSession.profile;
        // "&" and "+" are put into the profile to check that they survive the trip: the name is
        // stored as "Sam & Co", and the linked email keeps its "+race".
        FacebookSession.profile = user.replace("Sam Player", "Sam & Co").replace("sam@", "sam+race@");
        try {
            assertEquals("ok", facebookLogin());
        } finally {
            FacebookSession.profile = user;
        }
        assertEquals("You are now logged in with Facebook.", alert());
        assertTrue(SdkFacade.isLoggedIn());
        SharedPreferences session = activity.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
        // The session's token must equal the one kept in the "facebook-session" preferences.
        assertEquals(session.getString("access_token", ""), SdkFacade.getSession().getAccessToken());
        SharedPreferences prefs = Sdk.prefs();
        assertEquals("Sam & Co", prefs.getString("avatar_name", ""));
        // Links are stored under the device's mat_id.
        Map<String, String> link = SdkBackend.links.get(prefs.getString("mat_id", ""));
        assertEquals("1000001 sam+race@player.example", link.get("fb_id") + " " + link.get("email"));
    }

    @Test
    public void failedLinkAndMissingAppIdAreRefused() throws Exception {
        String user = FacebookSession.profile;
        // A profile without an id is refused as an incomplete login. A profile with an error
        // object returns that object's message unchanged.
        FacebookSession.profile = "{\"name\":\"No Id\"}";
        try {
            assertTrue(facebookLogin().startsWith("FB Login incomplete"));
            FacebookSession.profile = "{\"error\":{\"message\":\"Session expired\"}}";
            assertEquals("Session expired", facebookLogin());
        } finally {
            FacebookSession.profile = user;
        }
        assertFalse(SdkFacade.isLoggedIn());
        // Restarting without the fb_id metadata makes loginWithFacebook refuse outright, before a
        // null callback could matter.
        activity = Sdk.start();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("com.calvotor.sdk.agent.fb_id");
        Sdk.initialize();
        assertThrows(UnsupportedOperationException.class, () -> SdkFacade.loginWithFacebook(activity, null));
    }

    @Test
    public void logoutChoiceClearsTheUserAndSignsInAgain() throws Exception {
        // Logs in first, so that logout has a linked user to clear.
        facebookLogin();
        String token = Sdk.prefs().getString("token", "");
        int logouts = SdkBackend.logouts.size();
        choose(loginScreen(), "onLogout");
        assertFalse(SdkFacade.isLoggedIn());
        assertEquals("", Sdk.prefs().getString("avatar_name", ""));
        // Logout clears the session token, the avatar name and all Facebook session preferences.
        assertNull(SdkFacade.getSession().getAccessToken());
        assertTrue(activity.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).getAll().isEmpty());
        // The fallback passed to getString is the old token, so a missing token counts as
        // unchanged; the wait ends only once the backend has seen a logout and a new token is
        // stored.
        Sdk.waitFor(() -> SdkBackend.logouts.size() > logouts && !Sdk.prefs().getString("token", token).equals(token));
        // The logout request carries the current mat_id as "mid".
        assertEquals(Sdk.prefs().getString("mat_id", ""), SdkBackend.logouts.get(logouts).get("mid"));
    }

    @Test
    public void optOutOfALinkedUserDropsTheFacebookValues() throws Exception {
        facebookLogin();
        // Opting out also ends a Facebook login and drops the stored Facebook email.
        choose(loginScreen(), "onCancelOptedOut");
        assertTrue(SdkFacade.isOptedOut());
        assertFalse(SdkFacade.isLoggedIn());
        assertEquals("", Sdk.prefs().getString("fb_email", ""));
    }
}

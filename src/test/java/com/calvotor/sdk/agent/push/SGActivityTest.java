/*
 * Tests SGActivity, the inbox of kept push messages: ordering, opening a message's page, going
 * back, load and network errors, long-press deletion, and pause/resume reporting to
 * OlAndroidLibrary. setUp seeds three stored messages and serves content for only one of them.
 * AsyncTask work runs inline, so a fetch finishes within the call or looper drain that starts it.
 * The helpers open the activity with an action and cid, then read whichever view the content root
 * currently shows.
 */
package com.calvotor.sdk.agent.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.otherlevels.android.library.OlAndroidLibrary;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import host.AppRunner;
import standin.BackendServer;
import standin.PushBackend;

@RunWith(AppRunner.class)
public class SGActivityTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        // Runs AsyncTask bodies on the calling thread, so fetched pages are ready once the looper
        // is idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.calvotor.anlytics", 0);
        JSONArray kept = new JSONArray();
        for (String name : new String[] {"old", "new", "mid"}) {
            // The timestamps come out as "old" 100 (index 0), "new" 300 (index 1) and "mid" 102
            // (index 2). Newest first therefore gives new, mid, old.
            kept.put(new JSONObject().put("title", name).put("cid", "c-" + name).put("ts", kept.length() == 1 ? 300 : 100 + kept.length()));
        }
        prefs.edit().putString("sg_push_pmsgs", kept.toString()).putString("sg_ol_appkey", "olkey").commit();
        // Only "c-new" has content, so opening "c-gone" must fail.
        PushBackend.putContent("c-new", "<p>new body</p>");
    }

    private static ActivityController<SGActivity> open(String action, String cid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SGActivity.class).putExtra("action", action).putExtra("cid", cid);
        ActivityController<SGActivity> screen = Robolectric.buildActivity(SGActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static View shown(SGActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // The first child of the content root's first child is the view on screen: the list, a
        // message's WebView, or the empty-inbox text.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void inboxListsNewestFirstOpensATitleAndGoesBack() throws Exception {
        ActivityController<SGActivity> screen = open("load", null);
        SGActivity inbox = screen.get();
        assertEquals(List.of("new", "mid", "old"), inbox.titles);
        // Position 0 is "new", whose body is loaded into a WebView as data.
        inbox.listView.performItemClick(null, 0, 0);
        WebView page = (WebView) shown(inbox);
        assertEquals("<p>new body</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
        // Back returns from the page to the list itself, not a copy.
        inbox.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shown(inbox) == inbox.listView);
        // The last two library calls must be resume then pause, each with the stored key "olkey"
        // and the activity name.
        screen.pause();
        List<String> told = OlAndroidLibrary.getInstance().told;
        assertEquals("resume olkey SGActivity,pause olkey SGActivity", told.get(told.size() - 2) + "," + told.get(told.size() - 1));
    }

    @Test
    public void webIntentOpensOneMessageOrShowsTheLoadError() {
        SGActivity inbox = open("web", "c-gone").get();
        // A cid without content shows the fetch error, and the list stays on screen.
        assertTrue(dialogMessage().startsWith("Unable to fetch"));
        assertTrue(shown(inbox) == inbox.listView);
        // A later intent to the same activity opens the message that does exist.
        inbox.onNewIntent(new Intent().putExtra("action", "web").putExtra("cid", "c-new"));
        assertEquals("<p>new body</p>", shadowOf((WebView) shown(inbox)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void withoutNetworkTheAlertShowsOverTheInbox() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, the alert appears over the list and no page is opened.
        shadowOf(cm).setActiveNetworkInfo(null);
        SGActivity inbox = open("web", "c-new").get();
        assertTrue(dialogMessage().startsWith("No network"));
        assertTrue(shown(inbox) == inbox.listView);
    }

    @Test
    public void longPressAndOkDeletesUntilTheInboxIsEmpty() throws Exception {
        SGActivity inbox = open("load", null).get();
        // Three rounds, each deleting position 0. The count left in storage must go 2, 1, 0, and
        // after the first round "new" is gone from the titles.
        for (int left = 2; left >= 0; left--) {
            inbox.listView.getOnItemLongClickListener().onItemLongClick(inbox.listView, null, 0, 0);
            // The negative button is the one that confirms the deletion here.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(left, new JSONArray(prefs.getString("sg_push_pmsgs", "")).length());
            assertTrue(left != 2 || inbox.titles.equals(List.of("mid", "old")));
        }
        // Once the last message is gone, the empty-inbox text takes the list's place.
        assertTrue(((TextView) shown(inbox)).getText().toString().startsWith("Inbox is empty"));
    }
}

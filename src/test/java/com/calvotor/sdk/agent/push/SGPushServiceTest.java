/*
 * Tests SGPushService and the broadcast path in front of it. deliver sends an intent, drains the
 * looper so a receiver can start the service, and then runs onHandleIntent directly on the started
 * intent. Registration must post the stored token, device id, mat_id, game id and a derived hash.
 * Messages must raise notifications, and only rich ones are kept in a 50-entry inbox in the shared
 * preferences. Messages lacking text or type must leave no trace, not even a used notification id.
 */
package com.calvotor.sdk.agent.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.calvotor.http.AnalyticsAgent;
import com.calvotor.http.SharedUtil;
import com.otherlevels.android.library.OlAndroidLibrary;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

import host.AppRunner;
import standin.BackendServer;
import standin.PushBackend;

@RunWith(AppRunner.class)
public class SGPushServiceTest {

    private Application app;
    private SharedPreferences prefs;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("com.calvotor.anlytics", 0);
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    private void deliver(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService is null unless the broadcast started the service, and then
        // onHandleIntent has nothing to handle.
        Robolectric.setupService(SGPushService.class).onHandleIntent(shadowOf(app).getNextStartedService());
    }

    private static Intent message(String ty, String m, String cid) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("ty", ty).putExtra("m", m).putExtra("cid", cid);
    }

    private JSONArray inbox() throws Exception {
        // "[]" is the fallback, so an untouched inbox reads as empty.
        return new JSONArray(prefs.getString("sg_push_pmsgs", "[]"));
    }

    @Test
    public void registrationPostsTheStoredValuesAndRegisterRepeatsIt() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // Stores mat_id "m7" for key "key" and game "g3" as if the metrics server had answered.
        new AnalyticsAgent(app, "key", "g3").handleMetricsResponse("{\"mat_id\": \"m7\"}");
        int before = PushBackend.registrations().size();
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "tok1"));
        assertEquals("tok1", prefs.getString("sg_push_regId", null));
        assertTrue(prefs.getBoolean("sg_push_registration", false));
        List<JSONObject> kept = PushBackend.registrations();
        JSONObject reg = kept.get(kept.size() - 1);
        assertTrue(reg.getBoolean("https"));
        // The hash is the SHA-1 of key, mid, game id and uid joined in that order: "key" + "m7" +
        // "g3" + "a1b2" = "keym7g3a1b2".
        assertEquals("tok1 a1b2 m7 g3 " + SharedUtil.sha1("keym7g3a1b2"),
                reg.getString("token") + " " + reg.getString("uid") + " " + reg.getString("mid") + " " + reg.getString("gameid") + " " + reg.getString("hash"));
        // The REGISTER action posts a second time, so exactly two registrations are added.
        deliver(new Intent("com.calvotor.sdk.agent.push.REGISTER"));
        assertEquals(before + 2, PushBackend.registrations().size());
    }

    @Test
    public void messagesNotifyAndOnlyRichOnesAreKept() throws Exception {
        // Type "2" is the rich kind: the notification opens SGActivity with action "web" and cid
        // "c1", the message is kept under its title, and "p" is handed to OlAndroidLibrary.
        deliver(message("2", "Read me", "c1").putExtra("t", "News").putExtra("p", "ph1"));
        Notification rich = notifications.getNotification(0);
        assertEquals("Read me", rich.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        ShadowPendingIntent open = shadowOf(rich.contentIntent);
        assertEquals(SGActivity.class.getName(), open.getSavedIntent().getComponent().getClassName());
        assertEquals("web c1", open.getSavedIntent().getStringExtra("action") + " " + open.getSavedIntent().getStringExtra("cid"));
        assertEquals("News", inbox().getJSONObject(0).getString("title"));
        assertTrue(OlAndroidLibrary.getInstance().told.contains("intent ph1"));

        // Type "1" gets a broadcast content intent and is not kept, so the inbox stays at one. The
        // notification id counter reaches 2.
        deliver(message("1", "Hello", null));
        assertTrue(shadowOf(notifications.getNotification(1).contentIntent).isBroadcastIntent());
        assertEquals(1, inbox().length());
        assertEquals(2, prefs.getInt("sg_push_not_id", 0));
    }

    @Test
    public void fullInboxReplacesTheOldestMessage() throws Exception {
        JSONArray full = new JSONArray();
        // Fifty entries, t50 down to t1, each with ts equal to n, so t1 is the oldest.
        for (int n = 50; n > 0; n--) {
            full.put(new JSONObject().put("title", "t" + n).put("cid", "c" + n).put("ts", n));
        }
        prefs.edit().putString("sg_push_pmsgs", full.toString()).commit();
        // A 51st message replaces t1, the lowest ts; t2 stays and the length stays at 50.
        deliver(message("2", "New", "c51").putExtra("t", "t51"));
        String titles = inbox().toString();
        assertEquals(50, inbox().length());
        assertTrue(titles.contains("\"t51\"") && titles.contains("\"t2\"") && !titles.contains("\"t1\""));
    }

    @Test
    public void messageWithoutTextOrTypeIsDropped() throws Exception {
        // Missing text and missing type are each dropped before any notification id is used.
        deliver(message("2", null, "c1"));
        deliver(message(null, "text", "c1"));
        assertEquals(0, notifications.size());
        assertEquals(0, inbox().length());
        assertEquals(0, prefs.getInt("sg_push_not_id", 0));
    }
}

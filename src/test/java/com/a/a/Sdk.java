package com.a.a;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.a.a.facade.SdkFacade;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import standin.BackendServer;

/** Starts the SDK's tests: the backend up, SdkFacade's statics cleared, one device. */
final class Sdk {

    /**
     * Set by start and read by initialize and prefs, so start must run first in every test.
     */
    static Activity activity;

    static Activity start() throws Exception {
        BackendServer.start();
        // Resets these SdkFacade statics so one test's state cannot leak into the next. A renamed
        // field makes getDeclaredField throw.
        for (String name : new String[] {"metricsData", "agent", "analyticsListener", "identityHandler"}) {
            Field field = SdkFacade.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fixed ANDROID_ID of "device-1", the key under which the backend records the device's
        // mat_id.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        return activity;
    }

    static void initialize() {
        SdkFacade.initialize(activity, "key-1", "game-1");
        // initialize returns before sign-in completes; a stored mat_id marks completion.
        waitFor(() -> prefs().getString("mat_id", "").length() > 0);
    }

    static SharedPreferences prefs() {
        return activity.getSharedPreferences("com.calvotor.anlytics", Context.MODE_PRIVATE);
    }

    /** Runs the main looper, 100 ms of its clock a step, until done (at most 10 s of real time). */
    static void waitFor(BooleanSupplier done) {
        // 500 steps of 100 ms each advance the looper clock by 50 s. The 20 ms sleep gives
        // background threads real time, up to 500 × 20 ms = 10 s.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails the test if the condition still does not hold after the last step.
        assertTrue(done.getAsBoolean());
    }

    static Object field(Object owner, String name) throws Exception {
        // A Class owner means a static field, which is read with a null receiver.
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }
}

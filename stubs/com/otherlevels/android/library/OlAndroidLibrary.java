/*
 * Stand-in for the OtherLevels push analytics library (an outside analytics service, not rebuilt
 * here): it keeps what it is told, one line a call, for tests to read.
 */
package com.otherlevels.android.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class OlAndroidLibrary {

    private static final OlAndroidLibrary instance = new OlAndroidLibrary();

    /** "intent p-hash", "pause app-key Activity" or "resume app-key Activity", in call order. */
    public final List<String> told = Collections.synchronizedList(new ArrayList<String>());

    public static OlAndroidLibrary getInstance() {
        return instance;
    }

    public void registerIntent(Context context, Intent intent) {
        told.add("intent " + intent.getStringExtra("p"));
    }

    public void registerPause(String appKey, Activity activity) {
        told.add("pause " + appKey + " " + activity.getClass().getSimpleName());
    }

    public void registerResume(String appKey, Activity activity) {
        told.add("resume " + appKey + " " + activity.getClass().getSimpleName());
    }
}

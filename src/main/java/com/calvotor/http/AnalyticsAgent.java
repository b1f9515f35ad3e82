/*
 * Wraps one private preferences file. The constructor writes the game id and key there at once,
 * and callers then read, flag, merge, remove or null out string values by key. The JSON answers
 * from the metrics and login calls go through handleMetricsResponse, which copies up to three id
 * fields in one commit. handleFacebookResponse reuses that step and reports the outcome to a
 * LoginCallback. The class also hands callers the manifest meta-data, the app label and a Handler
 * on the main thread.
 */
package com.calvotor.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.mobile.sdk.callback.LoginCallback;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's store: the game's id and key and the user's values, in the preferences file that the
 * push code reads too.
 */
public final class AnalyticsAgent {

    /**
     * Only these fields of a server answer are copied into the file. A field the answer leaves out
     * keeps whatever value was stored before.
     */
    private static final String[] ID_KEYS = {"mat_id", "token", "avatar_name"};

    private final Context context;
    private final SharedPreferences prefs;
    private final String appKey;
    private final String gameId;
    /**
     * Created on the main looper, so posted work runs on the UI thread whichever thread builds the
     * agent.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AnalyticsAgent(Context context, String appKey, String gameId) {
        // The application context is kept instead of the caller's, so an activity passed in is not
        // held for the life of the agent.
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.gameId = gameId;
        prefs = context.getSharedPreferences("com.calvotor.anlytics", Context.MODE_PRIVATE);
        // commit writes synchronously, so the id and key are on disk before the constructor
        // returns.
        prefs.edit().putString("sg_gameid", gameId).putString("sg_gamekey", appKey).commit();
    }

    /** The application meta-data value named name, as text; null when absent. */
    public String getMetaData(String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none. A present value of any type, such
            // as an integer, comes back through toString.
            Object value = info.metaData == null ? null : info.metaData.get(name);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The game key. */
    public String getAppKey() {
        return appKey;
    }

    public String getGameId() {
        return gameId;
    }

    public String getAppName() {
        return SharedUtil.getAppName(context);
    }

    public Handler getHandler() {
        return handler;
    }

    public String getString(String key) {
        // A missing key reads as the empty string, never null, so hasValue only needs a length
        // check.
        return prefs.getString(key, "");
    }

    public boolean getFlag(String key) {
        return prefs.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public boolean hasValue(String key) {
        return getString(key).length() > 0;
    }

    public void putValues(Map<String, String> values) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, String> e : values.entrySet()) {
            editor.putString(e.getKey(), e.getValue());
        }
        editor.commit();
    }

    public void removeKeys(List<String> keys) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }

    public void setNullValues(List<String> keys) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            // In SharedPreferences, storing null for a key has the same effect as removing it, so
            // getString afterwards returns the empty default.
            editor.putString(key, null);
        }
        editor.commit();
    }

    /** Stores the ids of an /i2 answer; false when it holds no metrics id. */
    public boolean handleMetricsResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // optString yields the empty string when "mat_id" is absent, so a missing id and an
            // empty id are both rejected before anything is written.
            if (json.optString("mat_id").length() == 0) {
                Log2.error("SG_ANALYTICS_AGENT : ", "No metrics id in " + response);
                return false;
            }
            SharedPreferences.Editor editor = prefs.edit();
            for (String key : ID_KEYS) {
                if (json.has(key)) {
                    editor.putString(key, json.getString(key));
                }
            }
            // The result is commit's own success flag, so a failed disk write also reports false.
            return editor.commit();
        } catch (JSONException e) {
            Log2.error("SG_ANALYTICS_AGENT : ", "Bad metrics response: " + e.getMessage());
            return false;
        }
    }

    /** Stores the ids of an /xli answer, then tells callback (which may be null). */
    public void handleFacebookResponse(String response, LoginCallback callback) {
        // A login answer is stored by the same rule as a metrics answer. The callback therefore
        // sees success only when a non-empty "mat_id" was present and the write succeeded.
        boolean stored = handleMetricsResponse(response);
        if (callback != null) {
            if (stored) {
                callback.onSuccess();
            } else {
                callback.onFailure("FB Login incomplete. Invalid server response");
            }
        }
    }
}

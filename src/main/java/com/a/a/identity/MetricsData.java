/*
 * Collects analytics events in memory with a size cap and builds the JSON payload that carries
 * them with device and app details. The constructor records the Android ID and device model.
 * addEvent appends events until their total string length would pass 0xa000 (40960) characters.
 * buildPayload copies the queued events into the payload and then empties the queue and resets the
 * size, so each event is sent in at most one payload. Both methods are synchronized on the
 * instance, so adding and draining do not interleave.
 */
package com.a.a.identity;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.calvotor.http.Log2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MetricsData {

  private int publisherId;
  private String appVersion;
  private String deviceModel;
  private byte platform;
  private String androidId;
  /**
   * The running sum of the queued events' toString lengths. buildPayload resets it to 0.
   */
  private int dataSize;
  private ArrayList events;

  public MetricsData(Context context) {
    publisherId = -1;
    appVersion = "0.0";
    deviceModel = null;
    platform = -1;
    androidId = null;
    dataSize = 0;
    events = null;
    androidId = Settings.Secure.getString(context.getContentResolver(),
        Settings.Secure.ANDROID_ID);
    deviceModel = android.os.Build.MODEL;
    dataSize = 0;
    events = new ArrayList();
  }

  private static JSONObject buildUserInfo() {

    JSONObject returnVal;
    try {

      returnVal = new JSONObject();

      if (returnVal.length() <= 0) {
        returnVal = null;
      }
    } catch (Exception e) {
      Log2.error("SGMetricsData : ", e.getMessage());
      returnVal = null;
    }

    return returnVal;
  }

  public String getAndroidId() {
    return androidId;
  }

  /**
   * Builds a map of the fields in insertion order and converts it to a JSONObject. If anything
   * throws, an empty object is returned, and the queue is cleared only if clearing was reached
   * before the failure.
   */
  public synchronized JSONObject buildPayload(String fbId, String token) {
    JSONObject result;
    try {
      JSONArray logs = new JSONArray();
      for (Object event : events) {
        logs.put(event);
      }
      JSONObject platformEx = new JSONObject();
      platformEx.put("fb", fbId);
      Map values = new LinkedHashMap();
      values.put("t", Long.valueOf(System.currentTimeMillis()));
      values.put("uid", androidId);
      values.put("l", logs);
      values.put("mid", token);
      values.put("av", appVersion);
      values.put("lang", Locale.getDefault().getISO3Language());
      values.put("dv", deviceModel);
      values.put("network", Byte.valueOf(platform));
      // The unset marker -1 is sent as 1, so the publisher is never reported as -1.
      values.put("publisher", Integer.valueOf(
          publisherId == -1 ? 1
              : publisherId));
      values.put("osv", android.os.Build.VERSION.RELEASE);
      values.put("sdkv", "2.1.5");
      values.put("ex", platformEx);
      // The usrInfo key is added only when buildUserInfo returns a non-empty object.
      JSONObject usrInfo = buildUserInfo();
      if (usrInfo != null) {
        values.put("usrInfo", usrInfo);
      }

      // The queue is emptied only after the events are copied into the JSONArray, so drained
      // events travel in this payload.
      if (events != null) {
        events.clear();
      }
      dataSize = 0;

      result = new JSONObject(values);
    } catch (Exception e) {
      Log2.error("SGMetricsData : ", e.getMessage());
      result = new JSONObject();
    }
    return result;
  }

  public void setPlatform(byte _platform) {
    platform = _platform;
  }

  /**
   * Null events are rejected with a warning. A rejected oversized event does not block later,
   * smaller ones.
   */
  public synchronized void addEvent(JSONObject json) {
    if (json == null) {
      Log2.warn("SGMetricsData : ", "Empty json object");
    } else {
      int jsonSize = json.toString().length();
      // The cap is inclusive: with dataSize 40000, a 960-character event fits exactly (40960),
      // while a 961-character one is dropped.
      if (dataSize + jsonSize <= 0xa000) {
        events.add(json);
        dataSize += jsonSize;
        Log.i("SGMetricsData : ", (new StringBuilder())
            .append("Current mem Size")
            .append(dataSize).toString());
      } else {
        Log2.warn("SGMetricsData : ",
            "Maximum event Logged. No more memory to Log");
      }
    }
  }

  public boolean hasEvents() {
    return events.size() > 0;
  }
}

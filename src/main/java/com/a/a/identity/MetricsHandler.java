/*
 * Collects analytics events as small JSON objects, queues them in a MetricsData, and uploads the
 * queue in the background on a repeating timer. The constructor records the current network type
 * on the queue and starts the timer loop on the agent's handler. scheduleRunnable posts
 * flushRunnable about pollIntervalMillis minus half a second later. flushRunnable reposts
 * scheduleRunnable half a second later before doing its own work, so one flush attempt runs
 * roughly every poll interval. Each flush builds a payload from the queue and posts it on an
 * AsyncTask; on a missing or non-200 response the sent events are added back to the queue.
 */
package com.a.a.identity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.mobile.sdk.callback.MetricsListener;
import com.games.sdk.helper.IdentityHelper;
import com.games.sdk.helper.MetricsHelper;
import com.calvotor.http.AnalyticsAgent;
import com.calvotor.http.HttpUtil;
import com.calvotor.http.Log2;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MetricsHandler implements MetricsListener {
	/**
	 * Full cycle length in milliseconds; the two runnables split it into a wait of this minus 500
	 * before flushing and 500 before rescheduling, so the 10000 default gives 9500 + 500, one
	 * flush about every ten seconds.
	 */
	private long pollIntervalMillis = 10 * 1000;
	MetricsData eventQueue = null;
	AnalyticsAgent settings = null;
	private Map weakCache = new WeakHashMap();
	private Boolean flushing = false;
	private long lastFlushTime = 0;
	private long lastSendTime = 0;
	private long startTime = 0;

	public  MetricsHandler(Context context, MetricsData eventQueue, AnalyticsAgent settings) {
		this.eventQueue = eventQueue;
		this.settings = settings;
		lastSendTime = 0;
		// 0 = wifi, 1 = mobile, -1 = offline
		int platform = 0;
		ConnectivityManager cm =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Wi-Fi wins when it is available and connected or connecting; mobile is checked only when
		// Wi-Fi fails, and -1 is used when neither qualifies. A null NetworkInfo, meaning no such
		// network type, counts as not connected.
		NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnectedOrConnecting() ){//wifi is not connected
			networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (networkInfo!=null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting())
			{
				platform = 1;
			} else {
				platform = -1;
			}
		} else {
			platform = 0;
		}
		// The three possible values 0, 1 and -1 all fit in a byte unchanged.
		eventQueue.setPlatform((byte)platform);
		// Starts this instance's own loop; every constructed handler posts its own runnables, so
		// two instances on one agent run two independent loops.
		settings.getHandler().post(scheduleRunnable);
	}
	/**
	 * Returns SystemClock.elapsedRealtime minus startTime as a decimal string, e.g. now 125000
	 * with startTime 0 gives "125000"; this clock keeps counting while the device sleeps.
	 */
	private String elapsedTime() {
		long now = SystemClock.elapsedRealtime();
		return "" + (now-startTime);
	}

	/**
	 * Produces {"d": elapsed, "e": name, "p": params}, leaving out "p" when params is null; a null
	 * or empty name returns null, while an all-space name is accepted. After a JSONException the
	 * partly filled object is still returned.
	 */
	private JSONObject buildEvent(String name, JSONObject params) {
		JSONObject jsonevent = null;
		try {
			if (name==null || name.length() == 0){
				Log2.error("SG_METRICS_HANDLER : ","Event is null");
				return null;
			}
			jsonevent = new JSONObject();
			jsonevent.put("d", elapsedTime());
			jsonevent.put("e", name);
			if (params!=null)
				jsonevent.put("p", params);
	
		} catch (JSONException e) {
			Log2.error("SG_METRICS_HANDLER : ",e.getMessage());
		} catch(Throwable t) {
			Log2.error("SG_METRICS_HANDLER : ","Failed to log event:"+name);
		}
		return jsonevent;
	}
	/**
	 * Stricter than buildEvent: both name and value must be non-blank after trimming, or null is
	 * returned; "p" here holds the plain string rather than an object.
	 */
	private JSONObject buildEventValue(String name, String params) {
		JSONObject jsonevent = null;
		try {
			if (name==null || name.length() == 0 || name.trim().length() == 0 || params == null || params.length() == 0 || params.trim().length() == 0){
				Log2.error("SG_METRICS_HANDLER : ","Event/Value is null");
				return null;
			}
			jsonevent = new JSONObject();
			jsonevent.put("d", elapsedTime());
			jsonevent.put("e", name);
			jsonevent.put("p", params);
	
		} catch (JSONException e) {
			Log2.error("SG_METRICS_HANDLER : ",e.getMessage());
		} catch(Throwable t) {
			Log2.error("SG_METRICS_HANDLER : ","Failed to log event/Value:"+name+","+params);
		}
		return jsonevent;
	}

	/**
	 * The "d" timestamp is taken now, at logging time, not when the queue is uploaded.
	 */
	public final void logEvent(String name) {
		JSONObject ev =  buildEvent(name, null);
		eventQueue.addEvent(ev);

	}

	public final void logEventValue(String name, String value) {
		JSONObject ev =  buildEventValue(name, value);
		eventQueue.addEvent(ev);
	}

	@Override
	public final void logEventParams(String eventName, Map params) {
		// An empty or null map is rejected before any event is built, so a params event always
		// carries a non-empty "p" object made from the map's entries.
		if (params ==null || params.size() == 0){
			Log2.error("SG_METRICS_HANDLER : ","Param Map is null OR empty");
			return;
		}
		JSONObject jsonevent = new JSONObject(params);
		JSONObject ev = buildEvent(eventName, jsonevent);
		eventQueue.addEvent(ev);
	}

	private Runnable scheduleRunnable = new Runnable() {
		@Override
		public final void run() {
			// If the agent's handler is null at this point nothing is posted and the loop stops
			// for good.
			if(settings.getHandler() != null) {
				settings.getHandler().postDelayed(flushRunnable, pollIntervalMillis - 500);
			}
		}
	};

	private Runnable flushRunnable = new Runnable() {
		@Override
		public final void run() {
			// The next cycle is queued before any other work, so the early exit on an empty queue
			// still keeps the loop running.
			settings.getHandler().postDelayed(scheduleRunnable, 500);
			if(eventQueue.hasEvents()) {
				final String fbId = settings.getString("fb_id");
				final String matId = settings.getString("mat_id");
				final JSONObject obj = eventQueue.buildPayload(fbId, matId);
				// The "l" array is held so the exact events sent can be re-added if the upload
				// fails.
				final JSONArray logEvents = (JSONArray)obj.opt("l");
			  
				final HttpPost httpPost = MetricsHelper.buildMetricsPost(obj, settings);
				if(httpPost != null) {
					new AsyncTask() {

						@Override
						protected final Object doInBackground(Object... params) {
							return executeRequest((HttpRequestBase[])params);
						}

						@Override
						protected final void onPostExecute(Object result) {
							HttpResponse response = (HttpResponse)result;

							super.onPostExecute(response);
							
							String status = (response == null) ? "Log events failed" : ("Log Events Complete; HttpStatusCode" + response.getStatusLine().getStatusCode());
							Log2.debug("SG_METRICS_HANDLER : ", status);
							// Restores only when the response is missing or not 200 and "l" was
							// present; each event keeps its original "d" value, and entries that
							// are not JSON objects are skipped silently.
							if((response == null || response.getStatusLine().getStatusCode()!=HttpStatus.SC_OK) && logEvents!=null) {
								//restore
								Log2.debug("SG_METRICS_HANDLER : ", "Restoring event logs");
								for(int i = 0; i < logEvents.length(); i++) {
									try {
										eventQueue.addEvent(logEvents.getJSONObject(i));
									} catch (JSONException e) {
										
									}
								}
							}

							// Runs after every attempt, success or failure: an empty mat_id
							// triggers a new ID fetch with fb_id as the device id and no callback;
							// getString must return non-null here.
							if(settings.getString("mat_id").length() == 0) {
								Log2.debug("SG_METRICS_HANDLER : ", "Re-fetching metrics ID");
								IdentityHelper.fetchMetricsId(settings.getString("fb_id"), null, eventQueue.getAndroidId(), settings);
							}
							
						}

						// Only the first request is sent; an IOException yields null, which
						// onPostExecute treats as a failure and restores the events.
						private HttpResponse executeRequest(HttpRequestBase... requests) {
							HttpResponse response = null;
							try {
								response = HttpUtil.execute(requests[0]);
							
							} catch(IOException e){
								e.printStackTrace();
							}
							return response;
						}
					}.execute(new HttpRequestBase[] {httpPost});
				}
			}
		}
	};
}

/*
 * Handles push intents one at a time on an IntentService worker thread: registration results,
 * incoming messages and a request to register again. A received registration id is stored and then
 * sent through PushHelper.registerPush. A received message becomes a system notification and,
 * unless its type is 1, an entry in the "sg_push_pmsgs" array that SGActivity lists. Callers start
 * the service through startWithWakeLock, which acquires a shared wake lock that onHandleIntent
 * releases in its finally block.
 */
package com.calvotor.sdk.agent.push;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.core.common.listener.PushListener;
import com.games.sdk.helper.PushHelper;
import com.calvotor.http.Log2;
import com.calvotor.http.SharedUtil;
import com.calvotor.http.TimestampComparator;
import com.otherlevels.android.library.OlAndroidLibrary;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class SGPushService extends IntentService {
	
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor prefsEditor = null;
	/**
	 * Acquired once per start in startWithWakeLock and released once per handled intent, or at once
	 * when the start fails. Every intent handled here must therefore come through startWithWakeLock.
	 */
	private static PowerManager.WakeLock wakeLock;
	/**
	 * The class object is the monitor guarding creation and release of the static wake lock.
	 */
	private static final Object lock = SGPushService.class;
	private static PushListener pushListener;
	
	
	public SGPushService(){
		super("SG Push service");
	}
	
	/**
	 * Sends the stored registration id, the device's Android id and stored ids, each missing
	 * preference as an empty string. Only a true result sets "sg_push_registration".
	 */
	private final void checkRegistration(){
		if(PushHelper.registerPush(prefs.getString("sg_push_regId", ""), SharedUtil.getAndroidId(getApplicationContext()), prefs.getString("mat_id", ""), prefs.getString("sg_gameid", ""), prefs.getString("sg_gamekey", ""))){
			Log2.debug("SG_PUSH_SERVICE : ", "Push registration complete");
			prefsEditor.putBoolean("sg_push_registration", true);
			prefsEditor.commit();
		}else{
			Log2.debug("SG_PUSH_SERVICE : ", "Orbit push registration incomplete");
		}
	}
	
	/**
	 * The wake lock is created once and shared by all starts. Each call acquires it again, and
	 * each handled intent releases it once. setClassName sends the intent to this service whatever
	 * component it named before.
	 */
	public static final void startWithWakeLock(Context context, Intent intent){
		synchronized (lock) {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SG_PUSH_SERVICE : ");
            }
        }
        wakeLock.acquire();
        intent.setClassName(context, SGPushService.class.getName());
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            // If startService throws, the acquire is undone before rethrowing, since no
            // onHandleIntent will run to release it.
            wakeLock.release();
            throw e;
        }
	}
	
	// Only messages of a type other than 1 are kept in the inbox
	private final void savePushMessage(String type, String title, String cid){
		// A non-numeric type throws NumberFormatException here, which the caller's catch logs.
		int pType = Integer.parseInt(type);
		if(pType != 1){
			// A cid or title that is null, empty or only whitespace is not stored.
			if( (cid == null) || (cid.length() == 0) || (cid.trim().length() == 0) || (title == null) || (title.length() == 0) || (title.trim().length() == 0)) return;
			try {
				JSONArray msgJA = null;
				String sMsgs = prefs.getString("sg_push_pmsgs", "");
				if(sMsgs.length() == 0) msgJA = new JSONArray();
				else msgJA = new JSONArray(sMsgs);
				JSONObject msgJO = new JSONObject();
				msgJO.put("title", title);
				msgJO.put("cid", cid);
				// "ts" is the timestamp TimestampComparator sorts by.
				msgJO.put("ts", System.currentTimeMillis());
				// Inbox full: the first entry after sorting is replaced
				if(msgJA.length() >= 50){
					ArrayList messages = new ArrayList();
					for(int msg = 0; msg < msgJA.length(); msg++) messages.add(msgJA.getJSONObject(msg));
					Collections.sort(messages, new TimestampComparator(false));
					messages.set(0, msgJO);
					// At the limit an entry is replaced rather than added, so with 50 stored the
					// array still holds 50.
					msgJA = new JSONArray(messages);
				}else msgJA.put(msgJO);
				prefsEditor.putString("sg_push_pmsgs", msgJA.toString());
				prefsEditor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@SuppressLint("CommitPrefEdits") 
	@Override
	public void onCreate() {
		prefs =  getApplicationContext().getSharedPreferences("com.calvotor.anlytics", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		super.onCreate();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String action = intent.getAction();
			if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
				String registrationId = intent.getStringExtra("registration_id");
				String error = intent.getStringExtra("error");
				if (registrationId != null) {
					// The id is stored before checkRegistration runs, because checkRegistration
					// reads it from prefs.
					prefsEditor.putString("sg_push_regId", registrationId);
					prefsEditor.commit();
					checkRegistration();
				}
				if(error != null) {
					Log2.error("SG_PUSH_SERVICE : ", "Push Registration failed, Error " + error);
				}
			} else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
				Bundle msgParams = intent.getExtras();
				try {
					if(msgParams.containsKey("p")){
						Log2.debug("SG_PUSH_SERVICE : ", "P-Hash " + msgParams.getString("p"));
						// Messages carrying "p" are also passed to OlAndroidLibrary, and are then
						// handled like any other message.
						OlAndroidLibrary.getInstance().registerIntent(getApplicationContext(), intent);						
					}
					String message = msgParams.getString("m");
					String pType = msgParams.getString("ty");
					if( (message == null) || (pType == null) || (message.length() == 0) || (pType.length() == 0) ){
						Log2.error("SG_PUSH_SERVICE : ", "Message or its type is null, Aborting push msg");
						return;
					}
					String title = msgParams.getString("t");
					// With no "t" extra, the default title depends on whether the type is 1.
					if(title == null) title = Integer.parseInt(pType) == 1 ? "Orbit Push message" : "Orbit Rich Push message";
					String cid = msgParams.getString("cid");
					
					// notId is both the notification id and the PendingIntent request code, so
					// each notification gets its own PendingIntent instead of reusing an earlier
					// one.
					int notId = prefs.getInt("sg_push_not_id", 0);
					PendingIntent pIntent = null;
					// Type 1 gets a broadcast of an empty intent, so tapping it does not open the
					// inbox. Any other type opens SGActivity with "web" and its cid, once only.
					if(Integer.parseInt(pType) == 1){
						Intent notifyIntent = new Intent();
						pIntent = PendingIntent.getBroadcast(getApplicationContext(), notId, notifyIntent, 0);
					}else{
						Intent notifyIntent = new Intent(getApplicationContext(), SGActivity.class);
						notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						notifyIntent.putExtra("action", "web");
						notifyIntent.putExtra("cid", cid);
						pIntent = PendingIntent.getActivity(getApplicationContext(), notId, notifyIntent, PendingIntent.FLAG_ONE_SHOT);
					}
					NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(getApplicationContext())
				    .setSmallIcon(getApplicationContext().getApplicationInfo().icon)
				    .setContentTitle(SharedUtil.getAppName(getApplicationContext()))
				    .setContentIntent(pIntent)
				    .setAutoCancel(true)
				    .setTicker(message)
				    .setContentText(message);
					NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
					Notification not = notBuilder.build();
					// Sound and vibration are added only when their preferences are true; both
					// default to off.
					if(prefs.getBoolean("sg_push_sound", false))  not.defaults |= Notification.DEFAULT_SOUND;
					if(prefs.getBoolean("sg_push_vibration", false))  not.defaults |= Notification.DEFAULT_VIBRATE;
					savePushMessage(pType, title, cid);
					mNotificationManager.notify(notId, not);
					// Notification ids wrap around to 0
					if(notId != Integer.MAX_VALUE) notId++;
					else notId = 0;
					// Stored so that ids continue across service restarts; after Integer.MAX_VALUE
					// the next id is 0.
					prefsEditor.putInt("sg_push_not_id", notId);
					prefsEditor.commit();
				} catch (Exception e) {
					Log2.error("SG_PUSH_SERVICE : ", "Failed to post push notification");
					e.printStackTrace();
				}
			} else if (action.equals("com.calvotor.sdk.agent.push.REGISTER")) {
				checkRegistration();
			}
		} finally {
			synchronized (lock) {
                wakeLock.release();
            }
		}
		
	}

}

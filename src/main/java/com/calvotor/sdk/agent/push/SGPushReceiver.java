/*
 * Forwards every broadcast it receives, without checking the action, to
 * SGPushService.startWithWakeLock with the same context and intent.
 */
package com.calvotor.sdk.agent.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each registration, message and re-register intent to SGPushService under its wake lock.
 */
public class SGPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SGPushService.startWithWakeLock(context, intent);
	}
}

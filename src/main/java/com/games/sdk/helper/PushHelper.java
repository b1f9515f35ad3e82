/*
 * Sends JSON POSTs to the push service: one fetches content for a content id, the other registers
 * a device token with a SHA-1 hash. Both build their request body through buildPushPost and run
 * synchronously through HttpUtil, so the caller's thread blocks. Failures are logged and reported
 * as null or false rather than thrown.
 */
package com.games.sdk.helper;

import android.os.Build;

import com.calvotor.http.HttpUtil;
import com.calvotor.http.Log2;
import com.calvotor.http.SharedUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public final class PushHelper {
	
	/**
	 * Returns the response body text only on 200; any other status or any exception gives null.
	 */
	public static String fetchPushContent(String key) {
		String contents = null;
		try {
			JSONObject json = new JSONObject();
			json.put("cid", key);
			HttpResponse response = HttpUtil.execute(buildPushPost("http://pnweb.arcadia.example/device/content", json));
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				contents  = SharedUtil.readEntity(response.getEntity());
			} else {
				Log2.warn("SG_PUSH_HELPER : ","Push Content fetch failed, Http Code " + response.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			Log2.warn("SG_PUSH_HELPER : ","Push Content fetch failed");
			e.printStackTrace();
		}
		return contents;
	}
	
	/**
	 * The body is the JSON text with "\/" turned back into "/"; the getBytes and new String round
	 * trip uses the platform default charset both ways. Empty text yields null.
	 */
	private static HttpPost buildPushPost(String url, JSONObject obj) throws UnsupportedEncodingException {
		String toEncode = obj.toString();
		HttpPost httpPost = null;
		if(toEncode != null && toEncode.length() != 0) {
			toEncode = toEncode.replace("\\/", "/");
			httpPost = new HttpPost(url);
			httpPost.setHeader("Content-Type", "application/json");
			String formInput = new String(toEncode.getBytes());
			httpPost.setEntity(new StringEntity(formInput));
		}

		return httpPost;
	}
	
	
	/**
	 * A null or empty token returns false without sending anything. The hash input joins pushpass,
	 * mid, gid and uid with no separators, e.g. "pp", "m1", "g1", "u1" give "ppm1g1u1". Only a 200
	 * status counts as success.
	 */
	public static boolean registerPush(String pushToken, String uid, String mid, String gid, String pushpass) {
		if(pushToken != null && pushToken.length() > 0) {
			try {
				String hashInput = String.format("%s%s%s%s", pushpass, mid, gid, uid);
				
				JSONObject json = new JSONObject();
				json.put("uid", uid);
				json.put("os", "android");
				json.put("token", pushToken);
				json.put("mid", mid);
				// Model and OS release are read from Build at call time.
				json.put("name", Build.MODEL);
				json.put("version", Build.VERSION.RELEASE);
				json.put("hash", SharedUtil.sha1(hashInput));
				json.put("gameid", gid);
				json.put("vid", "1.0");
				
				HttpResponse response = HttpUtil.execute(buildPushPost("https://pn.arcadia.example/device/register", json));
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return true;
				} else {
					Log2.warn("SG_PUSH_HELPER : ","Push Registration failed, Http Code " + response.getStatusLine().getStatusCode());
					return false;
				}
			} catch (Exception e) {
				Log2.warn("SG_PUSH_HELPER : ","Push Registration failed");
				e.printStackTrace();
			}
		}

		return false;
	}
	
}

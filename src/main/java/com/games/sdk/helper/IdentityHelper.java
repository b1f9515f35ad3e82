/*
 * Static helpers for the account side: a metrics page URL builder, a blocking message fetch,
 * simple OK dialogs, a blocking host check, and three form-encoded POSTs for login, logout and
 * metrics ID lookup. Each POST builds its payload on the calling thread, including a tag that is
 * the SHA-1 of colon-joined fields ending in the app key, then sends it from a new thread. Results
 * come back only through LoginCallback or the AnalyticsAgent response handlers, and these run on
 * that worker thread, not the UI thread. The methods return nothing, so a caller cannot wait on
 * them directly.
 */
package com.games.sdk.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;

import com.mobile.sdk.callback.LoginCallback;
import com.mobile.sdk.facebook.JsonHelper;
import com.mobile.sdk.facebook.ResponseParseException;
import com.calvotor.http.AnalyticsAgent;
import com.calvotor.http.HttpUtil;
import com.calvotor.http.Log2;
import com.calvotor.http.SharedUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class IdentityHelper {
	/**
	 * Builds key/value path segments; v is 2 in portrait and 1 for any other orientation, and l is
	 * the current locale's language code, e.g. game 42 held in portrait with English gives a path
	 * ending api/get/ctype/1/g/42/p/1/d/0/v/2/l/en.
	 */
	public static String buildMetricsUrl(AnalyticsAgent agent, Activity activity) {
		StringBuilder builder = new StringBuilder("http://mmp.arcadia.example/");
		builder.append("api/get/");
		builder.append("ctype/").append(1).append("/");
		builder.append("g/").append(agent.getGameId()).append("/");
		builder.append("p/").append(1).append("/");
		builder.append("d/").append(0).append("/");

		builder.append("v/").append(((activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 2 : 1)).append("/");
		builder.append("l/").append(activity.getResources().getConfiguration().locale.getLanguage());
		return builder.toString();
	}

	/**
	 * Runs synchronously, so the calling thread blocks on the network. Returns the JSON "message"
	 * field, an empty string when that field is absent (optString), and null on any failure, such
	 * as a network error, an unparsable body or a missing entity.
	 */
	public static String fetchFacebookMessage(String url){
		String message = null;
		HttpGet httpGet;
		try {
		   httpGet =new HttpGet(url);
		   httpGet.setHeader("Content-Type", "application/json");
		   JSONObject jsonDataObject = JsonHelper.parse(EntityUtils.toString(HttpUtil.execute(httpGet).getEntity()));
		   message = jsonDataObject.optString("message");
		} catch (ResponseParseException e) {
			Log2.error("SG_IDENTITY_HELPER : ", "error while parsing facebook response:");
		} catch (Exception e) {
			Log2.error("SG_IDENTITY_HELPER : ", "");
		}
		return message;
	}

	/**
	 * The OK listener is empty; the button only closes the dialog, which AlertDialog does by
	 * default. The context must be able to host a dialog, such as an Activity.
	 */
	public static void showMessageDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
			   .setTitle(null)
			   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {

				}
			});
			
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Same as showMessageDialog but with a title.
	 */
	public static void showTitledDialog(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
			   .setTitle(title)
			   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {

				}
			});
			
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public static void facebookLogin(final LoginCallback callback,final Bundle extras,final String deviceID,final AnalyticsAgent settings,final String facebookToken) {
		// Tag input is gameId:android:1.0:fb_email:appKey; the email goes into the hash unencoded
		// but is URL-encoded in the payload.
		String hashInput = String.format("%s:android:1.0:%s:%s", 
										 settings.getGameId(), settings.getString("fb_email"), settings.getAppKey());
		
		// The id, name, birth date and email are URL-encoded with the one-argument
		// URLEncoder.encode, which uses the platform default charset; facebookToken and deviceID
		// are inserted as given, so they must already be form-safe.
		final String payload = String.format("gameId=%s&fb_id=%s&fb_token=%s&tag=%s&real_name=%s&dob=%s&deviceCode=%s&platform=android&version=1.0&email=%s",
											 settings.getGameId(), URLEncoder.encode(settings.getString("fb_id")), facebookToken, SharedUtil.sha1(hashInput),
											 URLEncoder.encode(settings.getString("fb_realname")),URLEncoder.encode(settings.getString("fb_dob")),deviceID, URLEncoder.encode(settings.getString("fb_email")));
		
		Thread task = new Thread(new Runnable() {

			@Override
			public final void run() {
				HttpPost httpPost = new HttpPost("https://im.arcadia.example/xli");
				httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
				try {
					httpPost.setEntity(new StringEntity(payload));
					HttpResponse response = HttpUtil.execute(httpPost);
					// On 200 with a body, the body text and the callback go to
					// handleFacebookResponse; a 200 with no entity reaches neither, so the
					// callback is never called.
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity respEntity = response.getEntity();
						if(respEntity != null) {
							settings.handleFacebookResponse(SharedUtil.readEntity(respEntity), callback);
						}
					} else if(callback != null) {
						callback.onFailure("FB Login incomplete. Failed to store FB user details. Invalid server response");
					}
				} catch (Exception e) {
					Log2.debug("SG_IDENTITY_HELPER : ", "Failed to fetch metrics ID for FB login");
					e.printStackTrace();
					if(callback != null) {
						callback.onFailure("FB Login incomplete. Failed to store FB user details");
					}
				}
			}
		});

		task.start();
	}

	public static void logout(final AnalyticsAgent settings) {
		// Tag input is gameId:android:1.0:token:mat_id:appKey; mat_id and token also go into the
		// payload without URL-encoding.
		final String payload = String.format("gameId=%s&mid=%s&token=%s&tag=%s&platformCode=android&version=1.0",
											 settings.getGameId(), settings.getString("mat_id"),settings.getString("token"), SharedUtil.sha1(String.format("%s:android:1.0:%s:%s:%s", settings.getGameId(), settings.getString("token"), settings.getString("mat_id"), settings.getAppKey())));

		// The outcome is only logged; no caller is told whether logout succeeded.
		Thread task = new Thread(new Runnable() {

			@Override
			public final void run() {
				HttpPost httpPost = new HttpPost("https://im.arcadia.example/lo");
				httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
				try {
					httpPost.setEntity(new StringEntity(payload));
					HttpResponse response = HttpUtil.execute(httpPost);
					if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						Log2.debug("SG_IDENTITY_HELPER : ", "Arcadia logout failed, HTTP status code " + response.getStatusLine().getStatusCode());
					}
				} catch (Exception e) {
					Log2.debug("SG_IDENTITY_HELPER : ", "Arcadia logout failed");
					e.printStackTrace();
				}
			}
		});
		
		task.start();
	}

	public static void fetchMetricsId(final String deviceID, final LoginCallback callback,final String androidID,final AnalyticsAgent settings) {
		// Unlike the login and logout tags, this input has no version segment:
		// gameId:android:deviceID:appKey. idType is always 1.
		String hashInput = String.format("%s:android:%s:%s", settings.getGameId(), deviceID, settings.getAppKey());
		final String payload = String.format("gameId=%s&idType=%s&extID=%s&tag=%s&deviceCode=%s&platformCode=android&version=1.0&email=%s",
											 settings.getGameId(), 1, deviceID, SharedUtil.sha1(hashInput),androidID, URLEncoder.encode(settings.getString("fb_email")));
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public final void run() {
				HttpPost httpPost = new HttpPost("https://im.arcadia.example/i2");
				httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
				try {
					httpPost.setEntity(new StringEntity(payload));
					HttpResponse response = HttpUtil.execute(httpPost);
					// A 200 with a body calls handleMetricsResponse, then onSuccess; a 200 without
					// a body calls neither. Any other status fails with the code appended
					// directly, e.g. "HTTP Error500".
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity respEntity = response.getEntity();
						if(respEntity != null) {
							settings.handleMetricsResponse(SharedUtil.readEntity(respEntity));
							if(callback != null) {
								callback.onSuccess();
							}
						}
					} else {
						if(callback != null) {
							callback.onFailure("HTTP Error" + response.getStatusLine().getStatusCode());
						}
					}
				} catch (Exception e) {
					Log2.debug("SG_IDENTITY_HELPER : ", "Failed to fetch metrics ID");
					e.printStackTrace();
					if(callback != null) {
						// An exception with no message gives the text "HTTP Errornull".
						callback.onFailure("HTTP Error" + e.getLocalizedMessage());
					}
				}
			}
		});
		
		thread.start();
	}
	/**
	 * Blocks for up to 5000 ms on a TCP connect to port 80 and returns true only if it succeeds.
	 * An unresolvable host makes connect throw an IOException, so the result is false. The socket
	 * is closed on every path, and errors from close are ignored.
	 */
	public static boolean isHostAvailable(String host) {
		Socket socket = new Socket();
	    try {
	    	socket.connect(new InetSocketAddress(host, 80),5000); 
	    	return socket.isConnected();
	    } catch   (IOException e) {
	    	Log2.error("SG_IDENTITY_HELPER : ", "Exception in Host avaialability check");
	    } finally {
	        try {
	        	socket.close();
	        } catch (IOException e) {
	        }
	    }
	    return false;
	}
}

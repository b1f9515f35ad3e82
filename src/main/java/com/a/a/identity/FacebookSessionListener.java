/*
 * Handles the result of a Facebook authorization started by IdentityHandler.loginWithFacebook. On
 * success it saves the session's token and expiry to the "facebook-session" preferences, which the
 * IdentityHandler constructor reads back. A background thread then fetches the "me" profile,
 * stores the name, email, id and birthday, and completes the SDK login through IdentityHelper. A
 * UrlTask then shows a success or error message page. Errors reach the owner's LoginCallback,
 * which is read from the owner when the callback runs.
 */
package com.a.a.identity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.mobile.sdk.callback.LoginCallback;
import com.mobile.sdk.facebook.FacebookDialogException;
import com.mobile.sdk.facebook.FacebookSession;
import com.mobile.sdk.facebook.JsonHelper;
import com.mobile.sdk.facebook.ResponseParseException;
import com.games.sdk.helper.IdentityHelper;
import com.calvotor.http.AnalyticsAgent;
import com.calvotor.http.Log2;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class FacebookSessionListener implements FacebookSession.AuthListener {

  /**
   * Its package-visible fields (fbSession, listener, metricsData, storage) are read directly
   * instead of being copied in, so values the owner changes later are seen.
   */
  final IdentityHandler owner;
  private final Activity activity;
  private final IdentityHandler.UrlTask task;

  FacebookSessionListener(IdentityHandler owner, IdentityHandler.UrlTask task,
                          Activity activity) {


    this.owner = owner;
    this.task = task;
    this.activity = activity;
  }

  /**
   * The token and expiry are saved before the profile fetch starts; if saving throws, the
   * exception is swallowed and no fetch thread starts. The success page is fetched in either case.
   */
  @Override
  public void onComplete(final Bundle bundle) {

    try {
      FacebookSession fbSession = owner.fbSession;
      SharedPreferences sp = activity
          .getSharedPreferences("facebook-session",
              Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      editor.putString("access_token",
          fbSession.getAccessToken());
      editor.putLong("expires_in",
          fbSession.getExpiresIn());
      // commit writes synchronously, so the values are on disk before the thread starts.
      editor.commit();

      // The profile request and login are network calls, so they run off the calling thread. The
      // success page task is started right after, without waiting for this thread.
      new Thread(new Runnable() {
        public void run() {
          FacebookSession session = owner.fbSession;
          LoginCallback callback = owner.listener;
          String androidId = owner.metricsData.getAndroidId();
          AnalyticsAgent storage = owner.storage;
          try {
            // fetch the profile of the logged in user
            JSONObject me = JsonHelper.parseResponse(session.request("me"));
            // optString returns an empty string for absent fields, so all four keys are always
            // written, even with blank values.
            HashMap<String, String> values = new HashMap<String, String>();
            values.put("fb_realname", me.optString("name"));
            values.put("fb_email", me.optString("email"));
            values.put("fb_id", me.optString("id"));
            values.put("fb_dob", me.optString("birthday"));
            storage.putValues(values);
            Log2.debug("SG_IDENTITY_HELPER : ", "fb_id" + me.optString("id"));
            // Completes the SDK-side Facebook login, using the auth bundle and the current access
            // token.
            IdentityHelper
                .facebookLogin(callback, bundle,
                    androidId,
                    storage, session.getAccessToken());
          } catch (MalformedURLException e) {
            // Each failure is logged and reported to the callback, if one exists. Concatenating ""
            // turns a null message into the text "null".
            Log2.error("SG_IDENTITY_HELPER : ", "Malformed URL: " + e.getMessage());
            if (callback != null) {
              callback.onError(e.getLocalizedMessage() + "");
            }
          } catch (IOException e) {
            Log2.error("SG_IDENTITY_HELPER : ", e.getMessage());
            if (callback != null) {
              callback.onError(e.getLocalizedMessage() + "");
            }
          } catch (JSONException e) {
            Log2.error("SG_IDENTITY_HELPER : ", e.getMessage());
            if (callback != null) {
              callback.onError(e.getLocalizedMessage() + "");
            }
          } catch (ResponseParseException e) {
            Log2.error("SG_IDENTITY_HELPER : ", e.getMessage());
            if (callback != null) {
              callback.onError(e.getLocalizedMessage() + "");
            }
          }
        }
      }).start();
    } catch (Exception e) {
    }
    //fetch and show the result message
    task.execute("https://pages.publisher.example/layer/default/en/success");

  }

  @Override
  public void onParseError(ResponseParseException e) {

    // A parse error is only reported; unlike a dialog error, no message page follows.
    if (owner.listener != null) {
      owner.listener.onError(e.getLocalizedMessage() + "");
    }

  }

  @Override
  public void onDialogError(FacebookDialogException e) {

    if (owner.listener != null) {
      owner.listener.onError(e.getLocalizedMessage() + "");
    }
    // After a dialog failure, the error message page is fetched and shown.
    task.execute("https://pages.publisher.example/layer/default/en/error");
  }

  @Override
  public void onCancel() {
  }
}

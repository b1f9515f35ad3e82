/*
 * Manages the user's identity: anonymous login, an optional Facebook session, the opt-in or
 * opt-out choice, and web login dialogs. startLogin checks the network, then a FetchTask probes
 * the host and opens a WebDialog. That dialog's LoginListener turns screen results into optOut or
 * optIn, loginWithFacebook, logout or anonymousLogin, and logs each one as an event. The activity
 * field is shared by the tasks and listeners and must be set by startLogin or loginWithFacebook
 * before they run. Persistent keys such as fb_id, token and optOut live in the AnalyticsAgent
 * storage, so isFacebookLinked and isOptedOut reflect what earlier calls wrote.
 */
package com.a.a.identity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.mobile.sdk.callback.LoginActions;
import com.mobile.sdk.callback.LoginCallback;
import com.mobile.sdk.callback.MetricsListener;
import com.mobile.sdk.facebook.FacebookLogout;
import com.mobile.sdk.facebook.FacebookSession;
import com.mobile.sdk.facebook.FacebookSessionStore;
import com.mobile.sdk.facebook.ResponseParseException;
import com.games.sdk.helper.IdentityHelper;
import com.calvotor.http.AnalyticsAgent;
import com.calvotor.http.Log2;
import com.calvotor.http.SharedUtil;
import com.core.common.web.WebClientHelper;
import com.mobile.sdk.web.WebDialog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class IdentityHandler {

    /**
     * These are the permissions requested on every Facebook authorization started here.
     */
    private static String[] DEFAULT_PERMISSIONS = {"email", "user_birthday"};

    /**
     * These fields are package-visible because FacebookSessionListener reads them directly.
     * fbSession stays null when the manifest has no valid app id.
     */
    FacebookSession fbSession = null;
    MetricsData metricsData = null;
    AnalyticsAgent storage = null;
    LoginCallback listener = null;
    private WebDialog webDialog;
    /**
     * loginDialog holds the in/out overlay (request type 103), and webDialog holds the metrics
     * login page (request type 104). Each is replaced when a new one is shown.
     */
    private WebDialog loginDialog;
    private MetricsListener analyticsListener = null;
    private Activity activity = null;
    private boolean hasPendingLogin;

    /**
     * Besides storing the collaborators, this tries to build and restore a Facebook session from
     * manifest metadata. Any validation failure leaves fbSession null and is only logged.
     */
    public IdentityHandler(Context context, MetricsData data,
                           AnalyticsAgent agent, MetricsListener listener) {


        this.metricsData = data;
        this.storage = agent;
        this.analyticsListener = listener;

        try {
            // Concatenating with "" turns a missing value into the text "null", which then fails
            // the prefix check below.
            String appId = "" + agent.getMetaData("com.calvotor.sdk.agent.fb_id");
            if (appId == null || appId.trim().length() == 0) {
                throw new InvalidParameterException("No fb_app_id in manifest");
            }
            if (!appId.startsWith("fbappid-")) {
                throw new InvalidParameterException("fb_app_id key have to start with \"fbappid-\" ");
            }
            // The prefix is stripped, so "fbappid-42" becomes "42". An id that is only the prefix
            // becomes empty and is rejected next.
            appId = appId.replace("fbappid-", "");

            if (appId.length() == 0) {
                throw new InvalidParameterException("invalid fbappid in manifest");
            }
            this.fbSession = new FacebookSession(appId);
            // restore the stored session
            SharedPreferences sp = context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
            // The token and expiry come back from the preferences that FacebookSessionListener
            // writes. Without a saved token, the defaults are null and 0.
            this.fbSession.setAccessToken(sp.getString("access_token", null));
            this.fbSession.setExpiresIn(sp.getLong("expires_in", 0L));
            this.fbSession.checkSession();
        } catch (InvalidParameterException e) {
            Log2.info("SG_IDENTITY_HANDLER : ", "FB session not created");
        }
    }

    /**
     * Builds the overlay URL from the app name and the device language, ending in "out" for a
     * linked user and "in" otherwise, e.g. layer/<app>/en/in.
     */
    private void showOverlay(boolean hasLoggedIn) {

        Locale locale = Locale.getDefault();

        StringBuilder builder = new StringBuilder("https://pages.publisher.example/");
        builder.append("layer/").append(storage.getAppName()).append("/")
                .append(locale.getLanguage()).append("/");
        String overlayUrl = builder.toString();

        String to = overlayUrl + (hasLoggedIn ? "out" : "in");

        // With request type 103, onActionResult ignores every result URL, so this dialog is closed
        // only through handleResult.
        loginDialog = new WebDialog(activity, new LoginListener(103), to);
        loginDialog.show();
    }

    /**
     * The activity is stored before posting, because FetchTask and LoginListener later read the
     * field rather than a parameter.
     */
    public void startLogin(final Activity activity) {
        this.activity = activity;
        // Runs on the storage's handler, so the network check and the task start happen there, not
        // on the caller's stack.
        storage.getHandler().post(new Runnable() {

            @Override
            public void run() {

                if (!SharedUtil.isNetworkAvailable(activity)) {

                    IdentityHelper.showTitledDialog(activity, "Alert!", "No network available, please try later.");
                } else {
                    WebClientHelper.showLoading(activity);
                    // FetchTask always starts with request code 102, so a reachable host leads to
                    // the metrics login dialog.
                    FetchTask task = new FetchTask();
                    task.execute("mmp.publisher.example");
                }
            }
        });
    }

    public void loginWithFacebook(final Activity activity,
                                  final LoginCallback _listener) {

        if (activity == null) {
            throw new NullPointerException("Activity cannot be null");
        }
        if (!(activity instanceof Activity)) {
            throw new IllegalArgumentException(
                    "Activity should be an instance of Activity");
        }

        // The listener is kept on the handler for FacebookSessionListener to report to. A later
        // call replaces it.
        this.listener = _listener;
        this.activity = activity;


        storage.getHandler().post(new Runnable() {

            @Override
            public void run() {
                final UrlTask task = new UrlTask();
                // This needs fbSession to be non-null. SdkFacade checks hasSession first, but the
                // LoginListener path calls this without that check.
                fbSession.authorize(activity, DEFAULT_PERMISSIONS, new FacebookSessionListener(IdentityHandler.this, task, activity));
            }
        });

    }

    /**
     * Order matters: a linked account first removes its Facebook keys and logs out of Facebook.
     * Then the token and avatar are set to null in every case, the logout API is called, and a
     * fresh anonymous login starts.
     */
    public void logout(Context context) {
        if (isFacebookLinked()) {
            String[] args = {"fb_id",
                    "fb_email",
                    "fb_realname",
                    "fb_dob",
                    "token",
                    "avatar_name",
            };

            storage.removeKeys(Arrays.asList(args));

            FacebookLogout fbLogout = new FacebookLogout(fbSession);
            fbLogout.logout(context, new FacebookErrorHandler(context));
            FacebookSessionStore.clear(context);
        }

        {
            // This runs whether or not Facebook was linked, so a logout always clears the token
            // and avatar, whether or not Facebook was linked.
            String[] args1 = {
                    "token",
                    "avatar_name",
            };
            storage.setNullValues(Arrays.asList(args1));
        }
        //call the logout API
        IdentityHelper.logout(storage);
        //perform an anonymous login
        anonymousLogin(null);
    }

    /**
     * Skipped when the stored "anonymousPlayer" flag is true. Exceptions are only logged, so the
     * callback is not told about them.
     */
    public void anonymousLogin(LoginCallback callback) {
        if (!storage.getFlag("anonymousPlayer")) {
            try {
                IdentityHelper.fetchMetricsId("", callback, metricsData.getAndroidId(), storage);
            } catch (Exception e) {
                Log2.error("SG_IDENTITY_HANDLER : ", e.getMessage() + "");
            }
        }
    }

    public boolean isFacebookLinked() {
        return storage.hasValue("fb_id");
    }

    public FacebookSession getFbSession() {
        return fbSession;
    }

    /**
     * A linked user's Facebook fields are set to null rather than removed, and a new anonymous
     * login follows. The opt-out flag is set either way.
     */
    public void optOut() {

        if (isFacebookLinked()) {
            String[] args = {"fb_id",
                    "fb_email",
                    "fb_realname",
                    "fb_dob",
                    "token",
                    "avatar_name"
            };
            storage.setNullValues(Arrays.asList(args));
            anonymousLogin(null);
        }
        storage.setBoolean("optOut", true);
    }

    public void optIn() {
        storage.setBoolean("optOut", false);
    }

    public boolean isOptedOut() {
        return storage.getFlag("optOut");
    }

    public boolean hasSession() {
        return fbSession != null;
    }

    /**
     * Callbacks from the Facebook logout request. Completion clears the stored session again on
     * the storage handler, and every error is only logged.
     */
    private final class FacebookErrorHandler implements FacebookLogout.Callback {

        Context appContext = null;

        public FacebookErrorHandler(Context context) {
            // The application context is stored, so this handler keeps no reference to the
            // activity that started the logout.
            this.appContext = context.getApplicationContext();
        }

        @Override
        public void onComplete() {

            storage.getHandler().post(new Runnable() {

                @Override
                public void run() {

                    FacebookSessionStore.clear(appContext);

                }
            });

        }

        @Override
        public void onFacebookError(ResponseParseException e) {

            Log2.error("SG_IDENTITY_HANDLER : ", "Facebook" + e.getMessage());

        }

        @Override
        public void onFileMissing(FileNotFoundException e) {

            Log2.error("SG_IDENTITY_HANDLER : ", "Facebook" + e.getMessage());

        }

        @Override
        public void onIoError(IOException e) {

            Log2.error("SG_IDENTITY_HANDLER : ", "Facebook" + e.getMessage());

        }

        @Override
        public void onBadUrl(MalformedURLException e) {

            Log2.error("SG_IDENTITY_HANDLER : ", "Facebook" + e.getMessage());

        }

    }

    /**
     * Fetches a message page in the background and shows it in a dialog on the current activity.
     * Nothing is shown when the fetch returns null.
     */
    final class UrlTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... strings) {

            return IdentityHelper.fetchFacebookMessage((String) strings[0]);
        }

        @Override
        protected void onPostExecute(Object result) {

            String msg = (String) result;

            if (msg != null) {

                IdentityHelper.showMessageDialog(activity, msg);
            }
        }
    }

    /**
     * Receives results from the login web dialogs. requestType (103 for the overlay, 104 for the
     * metrics page) only affects onActionResult.
     */
    private final class LoginListener implements LoginActions {

        private int requestType;

        public LoginListener(int type) {
            requestType = type;
        }

        /**
         * Handles the callback result
         *
         * @param to        screen name of the logged event
         * @param eventName name of the logged event
         */
        private void handleResult(String to, String eventName, boolean isLogin,
                                  boolean doLogout, boolean isOptedOut, boolean hasCancelled) {

            // The event name is logged with an empty value, under the screen name given as the
            // event name, e.g. "LOGIN_Screen" with {"LOGIN_OptedOut": ""}.
            Map<String, String> value = new HashMap<String, String>();
            value.put(eventName, "");
            // The opt flag is written before the login choice, so a cancelled opted-out login
            // still records optOut as true before the anonymous login runs.
            if (isLogin) {
                if (isOptedOut) {
                    IdentityHandler.this.optOut();
                } else {
                    IdentityHandler.this.optIn();
                }
                //handle facebook persona here
                if (hasCancelled) {
                    anonymousLogin(null);
                } else {
                    // This is started with no callback, so its result reaches no LoginCallback.
                    IdentityHandler.this.loginWithFacebook(activity, null);
                }
            } else if (doLogout) {
                IdentityHandler.this.logout(activity);
            }
            //log the event here, the callback will handle how this is to be
            // handled
            analyticsListener.logEventParams(to, value);

            // The overlay dialog is closed only after the event has been logged.
            if (loginDialog != null) {
                loginDialog.dismiss();
                loginDialog = null;
            }
        }

        @Override
        public void onOptedOutLogin() {

            handleResult("LOGIN_Screen", "LOGIN_OptedOut",
                    true, false, true, false);

        }

        @Override
        public void onActionResult(String resultUrl) {

            // Only the metrics page (104) reacts. It closes when the dialog reports the same URL
            // that FetchTask opened.
            switch (requestType) {
                case 104:
                    if (resultUrl.contentEquals(
                            IdentityHelper.buildMetricsUrl(storage, activity))
                            && webDialog != null) {
                        webDialog.finish();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onNotOptedInLogin() {

            // This is the same login path as onOptedOutLogin, but with the opt-out flag cleared.
            handleResult("LOGIN_Screen", "LOGIN_NotOptedOut",
                    true, false, false, false);

        }

        @Override
        public void onLoginError(String string) {

            // Errors are shown on the metrics login dialog only, and only while it exists.
            if (webDialog != null) {
                webDialog.showError(string);
            }
        }

        @Override
        public void onCancelOptedOut() {

            handleResult("LOGIN_Screen", "Cancel_OptedOut",
                    true, false, true, true);

        }

        @Override
        public void onCancelNotOptedIn() {

            handleResult("LOGIN_Screen", "Cancel_NotOptedOut",
                    true, false, false, true);

        }

        @Override
        public void onLogout() {

            // This is the only result that logs out. onLogoutCancel just logs the event and closes
            // the overlay.
            handleResult("LOGOUT_Screen", "logout", false, true,
                    false, false);
        }

        @Override
        public void onLogoutCancel() {

            handleResult("LOGOUT_Screen", "cancel", false,
                    false, false, false);

        }
    }

    /**
     * Probes host reachability in the background and acts on the result on completion.
     */
    private final class FetchTask extends AsyncTask {

        private int requestCode = 102;

        @Override
        protected Object doInBackground(Object... objects) {

            return IdentityHelper.isHostAvailable((String) objects[0]);
        }

        @Override
        protected void onPostExecute(Object reachable) {
            Boolean result = (Boolean) reachable;

            switch (requestCode) {
                case 102:
                    // A reachable host opens the metrics login page in webDialog. Otherwise the
                    // loading indicator is dismissed, an alert is shown, and activity is cleared.
                    if (result.booleanValue()) {
                        String url = IdentityHelper.buildMetricsUrl(storage, activity);
                        webDialog = new WebDialog(activity, new LoginListener(104), url);
                        webDialog.show();
                    } else {
                        WebClientHelper.dismissLoading();
                        IdentityHelper.showTitledDialog(activity, "Alert!", "Host not reachable, please try later");
                        activity = null;
                    }
                    break;

                case 101:
                    if (result.booleanValue()) {
                        if (hasPendingLogin) {
                            showOverlay(isFacebookLinked());
                        } else {
                            showOverlay(false);
                        }
                    } else {
                        //do nothing, but show a message, if proceed
                        if (hasPendingLogin) {
                            IdentityHelper.showTitledDialog(activity, "Alert!", "Host not reachable, please try later");
                        }
                        activity = null;
                        hasPendingLogin = false;
                        WebClientHelper.dismissLoading();
                    }

                    break;
            }
        }
    }
}

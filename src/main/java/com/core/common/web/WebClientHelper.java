/*
 * Connects a WebView to a LoginActions object by turning finished pages and sdk: links into calls
 * on it. It also shows and hides one app-wide progress dialog around loads. That dialog is static,
 * so a showLoading call from any instance replaces the previous one, and every finished page
 * dismisses it.
 */
package com.core.common.web;

import android.app.Activity;
import android.app.ProgressDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mobile.sdk.callback.LoginActions;

import java.lang.reflect.Method;
import java.net.URLDecoder;

/**
 * The SDK's WebViewClient and its loading indicator. Each finished page after the first (the one
 * the view opened with) is reported to the actions with onActionResult; a link "sdk:NAME" or
 * "sdk:NAME?TEXT" calls the actions' callback NAME (with TEXT, URL-encoded, as its argument).
 */
public class WebClientHelper extends WebViewClient {

    private static ProgressDialog progress;

    private final LoginActions actions;
    /**
     * Stays false until the first page finishes, so the opening page is never reported. One
     * instance should therefore serve only one view.
     */
    private boolean opened;

    public WebClientHelper(LoginActions actions) {
        this.actions = actions;
    }

    public static void showLoading(Activity activity) {
        dismissLoading();
        progress = ProgressDialog.show(activity, null, "Loading...", true);
    }

    public static void dismissLoading() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        dismissLoading();
        if (actions != null && opened) {
            actions.onActionResult(url);
        }
        opened = true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (actions == null || !url.startsWith("sdk:")) {
            return false;
        }
        // Drops the four-character "sdk:" prefix. For example, "sdk:onLoginError?Try%20later"
        // gives name "onLoginError?Try%20later" and q 12.
        String name = url.substring(4);
        int q = name.indexOf('?');
        try {
            if (q < 0) {
                LoginActions.class.getMethod(name).invoke(actions);
            } else {
                Method m = LoginActions.class.getMethod(name.substring(0, q), String.class);
                m.invoke(actions, URLDecoder.decode(name.substring(q + 1), "UTF-8"));
            }
        } catch (Exception e) {
            actions.onLoginError("Unknown action: " + name);
        }
        // Returns true even after a failure, so the WebView never tries to load an sdk: link
        // itself.
        return true;
    }
}

/*
 * Builds a vertical layout: a hidden red error line sits above a WebView that fills the rest of
 * the dialog. The page starts loading in the constructor, before the dialog is shown. Its sdk:
 * links and finished pages are routed to the actions through a WebClientHelper. showError reveals
 * the error line in place, and finish ends loading before closing.
 */
package com.mobile.sdk.web;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.common.web.WebClientHelper;
import com.mobile.sdk.callback.LoginActions;

/**
 * A dialog showing the SDK's page at url; the page's choices and finished pages go to actions.
 */
public class WebDialog extends Dialog {

    private final WebView webView;
    private final TextView error;

    public WebDialog(Activity activity, LoginActions actions, String url) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        error = new TextView(activity);
        error.setTextColor(Color.RED);
        // GONE, not INVISIBLE, so the line takes no space until showError makes it visible.
        error.setVisibility(View.GONE);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // A new client for each dialog, so each dialog skips reporting its own opening page.
        webView.setWebViewClient(new WebClientHelper(actions));
        webView.loadUrl(url);
        layout.addView(error);
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);
    }

    public void showError(String message) {
        error.setText(message);
        error.setVisibility(View.VISIBLE);
    }

    public void finish() {
        // Stops any load still running before the dialog closes.
        webView.stopLoading();
        dismiss();
    }
}

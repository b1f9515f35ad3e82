/*
 * The choices a login page can make; WebClientHelper calls these by name from sdk: links.
 */
package com.mobile.sdk.callback;

/**
 * The choices of the SDK's login and logout pages.
 */
public interface LoginActions {

    void onOptedOutLogin();

    void onNotOptedInLogin();

    void onCancelOptedOut();

    void onCancelNotOptedIn();

    void onLogout();

    void onLogoutCancel();

    void onActionResult(String resultUrl);

    void onLoginError(String message);
}

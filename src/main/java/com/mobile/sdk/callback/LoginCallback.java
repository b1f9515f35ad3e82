/*
 * Receives the outcome of a login: success, a refusal reason, or an error.
 */
package com.mobile.sdk.callback;

public interface LoginCallback {

    void onSuccess();

    void onFailure(String reason);

    void onError(String message);
}

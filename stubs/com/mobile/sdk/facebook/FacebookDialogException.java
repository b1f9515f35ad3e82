/*
 * Stand-in for the Facebook SDK's sign-in dialog error (a sign-in service, not rebuilt here).
 */
package com.mobile.sdk.facebook;

public class FacebookDialogException extends Exception {

    public FacebookDialogException(String message) {
        super(message);
    }
}

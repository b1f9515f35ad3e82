/*
 * A checked exception for SDK errors, which can be created with or without a detail message.
 */
package com.mobile.sdk.error;

public final class SdkException extends Exception {

    public SdkException(String detailMessage) {
        super(detailMessage);
    }

    public SdkException() {
        super();
    }
}

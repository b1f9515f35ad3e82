/*
 * A checked exception that carries only a message and is raised by JsonHelper.
 */
package com.mobile.sdk.facebook;

public class ResponseParseException extends Exception {

    public ResponseParseException(String message) {
        super(message);
    }
}

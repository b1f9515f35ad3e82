/*
 * Forwards messages to android.util.Log at info, error, debug and warn levels under the caller's
 * tag. String.valueOf turns a null message into the text "null".
 */
package com.calvotor.http;

import android.util.Log;

/**
 * The SDK's log.
 */
public final class Log2 {

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }
}

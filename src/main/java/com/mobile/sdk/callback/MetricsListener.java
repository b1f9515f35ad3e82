/*
 * Receives an event name with its untyped parameter map for logging.
 */
package com.mobile.sdk.callback;

import java.util.Map;

public interface MetricsListener {

    void logEventParams(String eventName, Map params);
}

/*
 * Stand-in for Flurry's analytics agent (not rebuilt here): it keeps and prints the events logged.
 */
package com.flurry.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class FlurryAgent {

    public static final List<String> events = new ArrayList<String>();

    public static void logEvent(String event) {
        logEvent(event, null);
    }

    public static synchronized void logEvent(String event, Map<String, String> params) {
        String line = params == null ? event : event + " " + new TreeMap<String, String>(params);
        events.add(line);
        System.out.println("flurry: " + line);
    }
}

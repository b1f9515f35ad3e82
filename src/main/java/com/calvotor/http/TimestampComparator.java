/*
 * Compares two JSON messages by their long "ts" value, reversing the order when newestFirst was
 * requested.
 */
package com.calvotor.http;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * Orders stored push messages by their "ts": newest first when asked, else oldest first.
 */
public final class TimestampComparator implements Comparator<JSONObject> {

	private final boolean newestFirst;

	public TimestampComparator(boolean newestFirst) {
		this.newestFirst = newestFirst;
	}

	@Override
	public int compare(JSONObject a, JSONObject b) {
		// optLong reads a missing or unparsable "ts" as 0, so such messages sort as the oldest.
		// Example: ts 5 against 9 gives -1, which newestFirst flips to 1, putting 9 first.
		int order = Long.compare(a.optLong("ts"), b.optLong("ts"));
		return newestFirst ? -order : order;
	}
}

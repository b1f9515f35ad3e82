/*
 * Turns JSON text into a JSONObject and folds bad input into ResponseParseException, the Facebook
 * case included.
 */
package com.mobile.sdk.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHelper {

    /** Parses a JSON object, any fault as a ResponseParseException. */
    public static JSONObject parse(String text) throws ResponseParseException {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            // Only the message is kept; the JSONException itself is not attached as the cause.
            throw new ResponseParseException(e.getMessage());
        }
    }

    /** Parses a Facebook answer; one that carries an "error" object is a ResponseParseException. */
    public static JSONObject parseResponse(String text) throws JSONException, ResponseParseException {
        // Unlike parse, malformed text here escapes as JSONException.
        JSONObject json = new JSONObject(text);
        // optJSONObject yields null both when "error" is absent and when it is not an object.
        JSONObject error = json.optJSONObject("error");
        if (error != null) {
            throw new ResponseParseException(error.optString("message"));
        }
        return json;
    }
}

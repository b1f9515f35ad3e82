/*
 * Returns the Base64 text of the given bytes on one line, as ASCII bytes, using Android's Base64
 * class.
 */
package com.calvotor.base64;

import android.util.Base64;

public final class Base64Encoder {

    /** Base64 text of data, on one line, as ASCII bytes. */
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}

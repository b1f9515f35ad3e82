/*
 * Replaces a buffer's text with its RC4 ciphertext under a fixed key, written as lower-case hex.
 * decodeHex turns hex back into characters, so it reverses only the hex step.
 */
package com.calvotor.ssasr;

/** The purchase tracker's encoding: RC4 with the protocol's key, then hex; each call keys afresh. */
public class RcHexCodec {
    /**
     * getBytes with no argument uses the platform's default charset.
     */
    private static final byte[] KEY = "ssasr-store-tracker".getBytes();

    public static RcHexCodec newInstance() {
        return new RcHexCodec();
    }

    public void rc4EncryptToHex(StringBuffer sb) {
        // Key scheduling: the identity permutation of 0..255 is shuffled using the key bytes,
        // repeating the key as needed.
        int[] s = new int[256];
        for (int i = 0; i < 256; ++i)
            s[i] = i;
        for (int i = 0, j = 0; i < 256; ++i) {
            j = (j + s[i] + (KEY[i % KEY.length] & 0xff)) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        StringBuilder hex = new StringBuilder(sb.length() * 2);
        // Keystream generation: each input character takes one keystream byte, continuing from the
        // permutation built above.
        for (int k = 0, i = 0, j = 0; k < sb.length(); ++k) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            // Only the low 8 bits of each char are used, so characters above 255 lose their high
            // bits.
            int b = (sb.charAt(k) ^ s[(s[i] + s[j]) & 0xff]) & 0xff;
            // Each character becomes two hex digits, so the output is twice the input length.
            hex.append(Character.forDigit(b >> 4, 16)).append(Character.forDigit(b & 15, 16));
        }
        // The buffer is overwritten in place, and the caller's object holds the result.
        sb.setLength(0);
        sb.append(hex);
    }

    public static String decodeHex(String hex) {
        StringBuilder sb = new StringBuilder(hex.length() / 2);
        // A trailing odd digit is ignored, and a non-hex pair throws NumberFormatException.
        // Example: "4a6" gives one char, 0x4a.
        for (int i = 0; i + 1 < hex.length(); i += 2)
            sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        return sb.toString();
    }
}

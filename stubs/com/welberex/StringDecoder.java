package com.welberex;

import android.content.Context;

/**
 * Stand-in for the decoder of the hidden strings in com.welberex. The owner forbids a working
 * decoder: this one turns no codes into text and decodes nothing, so every decoded value is the
 * empty string.
 */
class StringDecoder {
    static void init(Context context) {
    }

    /** Keeps the codes as they are. */
    static Object fromCodes(int[] codes) {
        return codes;
    }

    static Object pack(Object[] parts) {
        return parts;
    }

    /** Decodes nothing. */
    static String decode(int version, Object packed) {
        return "";
    }
}

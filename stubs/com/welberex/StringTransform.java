package com.welberex;

/**
 * Stand-in for the transform of the hidden strings in com.welberex. The owner forbids a working
 * decoder: this one changes nothing and gives its first argument back.
 */
class StringTransform {
    static String transform(String text, int mode, String key) {
        return text;
    }
}

/*
 * Every store opens the same private preferences file by name, so stores made for different
 * contexts of the app share values.
 */
package com.welberex;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String preferences of the welberex parts, kept in the application's SharedPreferences.
 */
class PreferenceStore {
    private static final String PREFERENCES = "welberex_preferences";

    private final SharedPreferences mPreferences;

    private PreferenceStore(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    static PreferenceStore forContext(Context context) {
        return new PreferenceStore(context);
    }

    /**
     * Returns defaultValue when the key has never been stored.
     */
    String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    void putString(String key, String value) {
        // commit writes synchronously and returns only after the value is saved.
        mPreferences.edit().putString(key, value).commit();
    }
}

/*
 * Caches app settings as a JSON object read from a preference entry and answers typed lookups from
 * that cache, using defaults the caller supplies. putSetting edits the stored JSON, writes it back
 * and reloads it. ensureLoaded loads only while nothing is cached, so readers see defaults until a
 * load succeeds.
 */
package com.welberex;

import android.content.Context;

import org.json.JSONObject;

class RemoteSettings {

    // Settings are kept as a JSON object stored in the preferences
    private static JSONObject settings = null;

    /**
     * Accepts only Integer or Long; any other type throws ClassCastException.
     */
    private static long toLong(Object o) {
        return o instanceof Integer ? ((Integer) o).longValue() : ((Long) o).longValue();
    }

    /**
     * Falls back to defaultValue when nothing is cached, the key is absent, or the key maps to
     * JSON null.
     */
    static Object getSetting(String key, Object defaultValue) {
        if (settings != null && settings.has(key) && !settings.isNull(key)) {
            try {
                Object settingsValue = settings.opt(key);
                if (settingsValue != null) {
                    return settingsValue;
                }
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    static void loadSettings(Context context) {
        String settingsString = PreferenceStore.forContext(context).getString("IimVlhZTI5dExuUmhjR052Y21VdWMyUnJMbU52Ym1acFp3PT0",
                StringDecoder.decode(1, StringDecoder.pack(new Object[]{StringDecoder.fromCodes(new int[]{101, 62, 49, 51, 48, 61})})));

        // If parsing fails, the error is logged and settings keeps whatever it held before, which
        // is still null on a first load.
        try {
            settings = new JSONObject(settingsString);
        } catch (Exception e) {
            ErrorLogger.log(StringDecoder.decode(1,
                    StringDecoder.pack(new Object[]{StringDecoder.fromCodes(new int[]{82, 122, 75, 88, 74, 121, 98, 51, 73, 103, 89, 50, 70, 106, 97, 71,
                    85, 103, 89, 50, 57, 117, 90, 109, 108, 110})})), e);
        }
    }

    public static void putSetting(Context context, String key, Object value) {
        StringDecoder.init(context);

        String settingsString = PreferenceStore.forContext(context).getString("IimVlhZTI5dExuUmhjR052Y21VdWMyUnJMbU52Ym1acFp3PT0",
                StringDecoder.decode(1, StringDecoder.pack(new Object[]{StringDecoder.fromCodes(new int[]{101, 62, 49, 51, 48, 61})})));
        try {
            JSONObject s = new JSONObject(settingsString);
            // A null value deletes the key rather than storing JSON null.
            if (value == null) {
                s.remove(key);
            } else {
                s.put(key, value);
            }
            PreferenceStore.forContext(context).putString("IimVlhZTI5dExuUmhjR052Y21VdWMyUnJMbU52Ym1acFp3PT0", s.toString());
            // Reloading refreshes the static cache, so getSetting sees the change at once.
            loadSettings(context);
        } catch (Exception e) {
            ErrorLogger.log(StringDecoder.decode(1,
                    StringDecoder.pack(new Object[]{StringDecoder.fromCodes(new int[]{82, 122, 75, 88, 74, 121, 98, 51, 73, 103, 99, 50, 86, 48, 100, 88,
                    65, 103, 99, 72, 74, 118, 99, 71, 86, 121, 100, 72, 107, 103})})) + key, e);
        }
    }

    public static boolean isDebug() {
        return (Boolean) getSetting("ImSWRlYnVnLW1vZGU", false);
    }

    static long getRefreshInterval() {
        // The default is 3 * 60 * 60 * 1000 = 10,800,000 ms, which is three hours.
        return toLong(getSetting("IrOWNqMTJsc1pXNTBMWFJwYldVPQ", 3 * 60 * 60 * 1000L));
    }

    static void ensureLoaded(Context context) {
        if (settings == null) loadSettings(context);
    }

    static String getServerUrl() {
        return Endpoints.serverAddress;
    }
}

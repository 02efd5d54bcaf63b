/*
 * Drives the static RemoteSettings store through Robolectric's application context. Before any
 * JSON is stored, lookups return the caller's fallback and the default refresh interval. After an
 * empty JSON object is written under the settings key, values given to putSetting are read back,
 * and a null value turns the flag off again.
 */
package com.welberex;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {
    private static final String SETTINGS_KEY = "IimVlhZTI5dExuUmhjR052Y21VdWMyUnJMbU52Ym1acFp3PT0";

    @Test
    public void defaultsUntilJsonIsStoredThenPutThenGet() {
        Context context = RuntimeEnvironment.getApplication();
        RemoteSettings.ensureLoaded(context);
        assertEquals("fallback", RemoteSettings.getSetting("absent", "fallback"));
        // 3 * 60 * 60 * 1000 is 10,800,000 ms, which is three hours.
        assertEquals(3 * 60 * 60 * 1000L, RemoteSettings.getRefreshInterval());

        PreferenceStore.forContext(context).putString(SETTINGS_KEY, "{}");
        RemoteSettings.putSetting(context, "ImSWRlYnVnLW1vZGU", true);
        RemoteSettings.putSetting(context, "IrOWNqMTJsc1pXNTBMWFJwYldVPQ", 60000L);

        assertTrue(RemoteSettings.isDebug());
        assertEquals(60000L, RemoteSettings.getRefreshInterval());

        RemoteSettings.putSetting(context, "ImSWRlYnVnLW1vZGU", null);
        assertFalse(RemoteSettings.isDebug());
    }
}

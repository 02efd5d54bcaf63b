/*
 * Checks that CrossPromoWrapper opens Play Store details links with a utm_source referrer for the
 * default and for a named target. An appsflyer-type setup without a pid starts nothing.
 */
package com.telvinix.promo;

import com.telvinix.example.ExampleActivity;
import com.telvinix.example.ExampleGame;
import com.telvinix.tools.TelvinixTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

import static com.telvinix.example.ExampleGame.config;
import static com.telvinix.example.ExampleGame.tools;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoWrapperTest {

    @Test
    public void promotesTargetsThroughPlayLinks() throws Exception {
        ExampleActivity activity = ExampleGame.start().get();
        CrossPromoWrapper promo = tools().getWrapperInstance(CrossPromoWrapper.class);
        promo.promote();
        // With no argument the target is com.example.puzzle, and the referrer is URL-encoded, so =
        // appears as %3D.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.puzzle&referrer=utm_source%3Dexample_game",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The name target2 resolves to com.example.racing.
        promo.promote("target2");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.racing&referrer=utm_source%3Dexample_game",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void appsflyerWithoutPidOpensNothing() throws Exception {
        ExampleActivity activity = ExampleGame.start().get();
        // The element gives type and target but no pid.
        Element config = config("<telvinix><cross_promo type=\"appsflyer\" target=\"com.example.puzzle\"/></telvinix>");
        TelvinixTools tools = new TelvinixTools("promo");
        tools.setApplicationContext(activity.getApplicationContext());
        tools.initApplication(config);
        tools.setGameActivity(activity);
        tools.init(config);
        tools.getWrapperInstance(CrossPromoWrapper.class).promote();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

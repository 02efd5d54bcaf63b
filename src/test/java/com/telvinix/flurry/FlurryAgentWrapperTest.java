/*
 * Checks which events FlurryAgentWrapper forwards, read back from the FlurryStub log. The game's
 * configuration drops some events. A second TelvinixTools built from inline XML shows a white-list
 * entry letting through an event that the black list also names.
 */
package com.telvinix.flurry;

import com.telvinix.example.ExampleActivity;
import com.telvinix.example.ExampleGame;
import com.telvinix.tools.TelvinixTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.util.List;
import java.util.stream.Collectors;

import static com.telvinix.example.ExampleGame.config;
import static com.telvinix.example.ExampleGame.idle;
import static com.telvinix.example.ExampleGame.stubLog;
import static com.telvinix.example.ExampleGame.tools;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FlurryAgentWrapperTest {

    @Test
    public void eventsPassTheBlackListAndUniqueEventsGoOnce() throws Exception {
        ExampleGame.start();
        FlurryAgentWrapper flurry = tools().getWrapperInstance(FlurryAgentWrapper.class);
        flurry.onLevelStart("1");
        flurry.onLevelComplete("1");
        flurry.onCustomEvent("Shop_Open", "coins");
        flurry.onUniqueCustomEvent("First_Launch");
        flurry.onUniqueCustomEvent("First_Launch");
        idle();

        // onLevelStart("1") sends nothing, level completion becomes Level_1_Complete, the argument
        // becomes {arg=coins}, and the repeated First_Launch is not sent again.
        assertEquals(List.of("init 123QWEASD", "onStartSession 123QWEASD", "onEvent Level_1_Complete",
                "onEvent Shop_Open {arg=coins}", "onEvent First_Launch"), stubLog("FlurryStub"));
        // The unique event also raises a toast showing its name.
        assertEquals("First_Launch", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whiteListWinsOverBlackList() throws Exception {
        ExampleActivity activity = ExampleGame.start().get();
        Element config = config("<telvinix><flurry><white_list><event id=\"Shop_.*\"/></white_list>"
                + "<black_list><event id=\"Shop_Open\"/></black_list></flurry></telvinix>");
        // A named instance is set up as context, initApplication, activity, then init, with the
        // same config.
        TelvinixTools listed = new TelvinixTools("listed");
        listed.setApplicationContext(activity.getApplicationContext());
        listed.initApplication(config);
        listed.setGameActivity(activity);
        listed.init(config);
        FlurryAgentWrapper flurry = listed.getWrapperInstance(FlurryAgentWrapper.class);
        flurry.onCustomEvent("Shop_Open");
        flurry.onLevelComplete("1");

        // Only onEvent lines are compared. Shop_Open passes because Shop_.* matches it, while
        // Level_1_Complete matches no white-list entry and is not sent.
        assertEquals(List.of("onEvent Shop_Open"),
                stubLog("FlurryStub").stream().filter(message -> message.startsWith("onEvent")).collect(Collectors.toList()));
    }
}

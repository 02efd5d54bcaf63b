package com.telvinix.tools;

import com.telvinix.TelvinixException;
import com.telvinix.alawarmarketing.WelberexMarketingWrapper;
import com.telvinix.appjolt.AppjoltWrapper;
import com.telvinix.appodeal.AppodealWrapper;
import com.telvinix.appsflyer.AppsFlyerWrapper;
import com.telvinix.chartboost.ChartboostWrapper;
import com.telvinix.cuebiq.CuebiqWrapper;
import com.telvinix.facebook.FacebookWrapper;
import com.telvinix.flurry.FlurryAgentWrapper;
import com.telvinix.newsletter.NewsletterWrapper;
import com.telvinix.ogury.OguryWrapper;
import com.telvinix.playservices.PlayServicesWrapper;
import com.telvinix.promo.CrossPromoWrapper;
import com.telvinix.pushwoosh.PushWooshWrapper;
import com.telvinix.ratemyapp.RateMyApp;
import com.telvinix.support.SupportWrapper;
import com.telvinix.tellafriend.TellAFriendWrapper;
import com.telvinix.twitter.TwitterWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps configuration tag names to wrapper classes and creates instances by reflection.
 */
class WrappersConstructor {

    /**
     * Keys must match the XML child element names exactly, since lookups are case-sensitive. Each
     * class needs a public no-argument constructor. A tool without an entry here is silently
     * ignored by both phases in TelvinixTools.
     */
    private static Map<String, Class<? extends TelvinixWrapper>> wrappersMap = new HashMap<String, Class<? extends TelvinixWrapper>>();

    static {
        wrappersMap.put("appjolt", AppjoltWrapper.class);
        wrappersMap.put("appodeal", AppodealWrapper.class);
        wrappersMap.put("apps_flyer", AppsFlyerWrapper.class);
        wrappersMap.put("chartboost", ChartboostWrapper.class);
        wrappersMap.put("cross_promo", CrossPromoWrapper.class);
        wrappersMap.put("cuebiq", CuebiqWrapper.class);
        wrappersMap.put("facebook", FacebookWrapper.class);
        wrappersMap.put("flurry", FlurryAgentWrapper.class);
        wrappersMap.put("newsletter", NewsletterWrapper.class);
        wrappersMap.put("ogury", OguryWrapper.class);
        wrappersMap.put("playservices", PlayServicesWrapper.class);
        wrappersMap.put("push_woosh", PushWooshWrapper.class);
        wrappersMap.put("rate_my_app", RateMyApp.class);
        wrappersMap.put("support", SupportWrapper.class);
        wrappersMap.put("tell_a_friend", TellAFriendWrapper.class);
        wrappersMap.put("twitter", TwitterWrapper.class);
        wrappersMap.put("welberex_marketing", WelberexMarketingWrapper.class);
    }

    static Class<? extends TelvinixWrapper> getClassForName(String name) {
        return wrappersMap.get(name);
    }

    static TelvinixWrapper build(String name, TelvinixTools tools) throws TelvinixException {
        Class<? extends TelvinixWrapper> wrapperClass = wrappersMap.get(name);
        // An unknown tag, including whitespace text nodes, is not an error. The caller just skips
        // it.
        if (wrapperClass == null) {
            return null;
        }

        TelvinixWrapper wrapper;
        try {
            // Any reflective failure, or an exception from the constructor itself, becomes a
            // TelvinixException, which TelvinixTools rethrows as an IllegalStateException.
            wrapper = wrapperClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            throw new TelvinixException();
        }

        // Only the tools reference is set here. The contexts are supplied later by TelvinixTools.
        wrapper.setTelvinixTools(tools);
        return wrapper;
    }

}

/*
 * Runs ExampleActivity under Robolectric and drives each job of the tools the way a game would,
 * printing one line per step. It registers a billing service for the Play billing bind intent and
 * starts a local image server before the activity is built, because onCreate reads both. After
 * each step, report idles the main looper and prints only the log entries and native-call lines
 * added since the previous step; two counters serve as high-water marks. Asynchronous work, such
 * as banner image downloads and billing inventory refreshes, is awaited by polling with waitFor.
 * The activity is torn down inside the server's try block, so the server outlives it.
 */
package com.telvinix.example;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.StandInBillingService;
import com.telvinix.alawarmarketing.WelberexMarketingWrapper;
import com.telvinix.appodeal.AppodealWrapper;
import com.telvinix.chartboost.ChartboostWrapper;
import com.telvinix.facebook.FacebookWrapper;
import com.telvinix.flurry.FlurryAgentWrapper;
import com.telvinix.message.PurchaseMessage;
import com.telvinix.offers.supersonic.SupersonicOffers;
import com.telvinix.ogury.OguryWrapper;
import com.telvinix.promo.CrossPromoWrapper;
import com.telvinix.purchase.googlev3.GoogleV3Purchase;
import com.telvinix.tools.TelvinixTools;
import com.welberex.marketing.R;
import com.welberex.marketing.moregames.BannerListView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example run: the game's part driving each job as a game would, printing what happened, the
 * stand-ins' calls and the calls that reach the game's native side.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /**
     * Tag whose messages mark completed inventory refreshes; waitFor polls for them.
     */
    private static final String PURCHASE_TAG = "StargazeBillingV3Wrapper";

    /**
     * Taken from the GAME_NATIVE_LOG environment variable; Paths.get throws NullPointerException
     * when it is unset, so the test fails while it is being constructed.
     */
    private final Path mNativeLog = Paths.get(System.getenv("GAME_NATIVE_LOG"));
    /**
     * Number of log entries and native-call lines already printed; report prints only entries
     * beyond these counts and then advances them.
     */
    private int mLogsShown;
    private int mNativeShown;
    private Activity mActivity;

    @Test
    public void run() throws Exception {
        // Starts from an empty native log, so lines left by an earlier run are not reported and
        // the counter starts at zero.
        Files.deleteIfExists(mNativeLog);
        // Must come before the activity is built, because onCreate starts the purchase provider,
        // which binds the billing service.
        installPlayBilling();
        try (ImageServer images = new ImageServer()) {
            // Set before buildActivity, because readConfig substitutes this address while onCreate
            // runs.
            ExampleActivity.sImageServer = images.address();
            // setup() drives create, start, post-create, resume and visible, so onCreate and all
            // later wiring have run here.
            ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
            mActivity = controller.get();
            TelvinixTools tools = TelvinixTools.getTelvinixToolsInstance();
            report("tools loaded from config: " + tools.getWrappersMap().size());

            tools.showWaitActivity();
            // Runs the work posted to the main looper, so the overlay is attached before the
            // view's children are counted.
            idle();
            ViewGroup view = (ViewGroup) ((ExampleActivity) mActivity).getView();
            // Exactly one child means the overlay is the only view in the otherwise empty root.
            report("wait overlay shown: " + (view.getChildCount() == 1) + ", back consumed: " + tools.onBackPressed());
            tools.hideWaitActivity();
            idle();
            report("wait overlay hidden: " + (view.getChildCount() == 0));

            tools.openURL("https://example.com/news");
            report("URL opened: " + started());
            tools.openMarketPage("");
            report("market page opened: " + started());
            report("version " + tools.getApplicationVersion() + ", network " + tools.isNetworkAvailable());
            tools.setWallpaper("wallpaper.jpg");
            // setWallpaper starts a chooser; the intent that actually sets the wallpaper travels
            // in its EXTRA_INTENT.
            Intent chooser = shadowOf(mActivity).getNextStartedActivity();
            Intent wallpaper = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            report("wallpaper chooser for " + wallpaper.getData());

            AppodealWrapper appodeal = tools.getWrapperInstance(AppodealWrapper.class);
            appodeal.showBanner();
            appodeal.hideBanner();
            appodeal.showInterstitial();
            appodeal.showRewardedVideo();
            report("Appodeal banner, interstitial and rewarded video");

            FacebookWrapper facebook = tools.getWrapperInstance(FacebookWrapper.class);
            facebook.shareAppLink("Example game", "Come and play", 7);
            idle();
            Intent share = shadowOf(mActivity).getNextStartedActivity();
            report("Facebook share dialog opened with " + share.getStringExtra(Intent.EXTRA_TEXT));
            // Delivers the result to the activity's onActivityResult, which forwards it to the
            // tools and to the purchase singleton.
            shadowOf(mActivity).receiveResult(share, Activity.RESULT_OK, new Intent());
            report("Facebook share completed by the user");

            FlurryAgentWrapper flurry = tools.getWrapperInstance(FlurryAgentWrapper.class);
            flurry.onLevelStart("1");
            flurry.onLevelComplete("1");
            flurry.onCustomEvent("Shop_Open", "coins");
            flurry.onUniqueCustomEvent("First_Launch");
            flurry.onUniqueCustomEvent("First_Launch");
            report("Flurry events (Level_1_Start is in the black list; the unique event goes once)");

            ChartboostWrapper chartboost = tools.getWrapperInstance(ChartboostWrapper.class);
            chartboost.showInterstitial("Level end");
            chartboost.showMoreApps("Main menu");
            // The error code is never set, so it stays 0 and the message counts as successful for
            // the trackers.
            tools.processPurchaseMessage(PurchaseMessage.create().setId("gold").setPrice("$1.99").setCurrencyCode("USD"));
            report("Chartboost interstitial, more apps; a purchase reaches the trackers");

            report("Ogury interstitial found: " + tools.getWrapperInstance(OguryWrapper.class).showInterstitial());

            CrossPromoWrapper promo = tools.getWrapperInstance(CrossPromoWrapper.class);
            promo.promote();
            report("cross promo: " + started());
            promo.promote("target2");
            report("cross promo target2: " + started());

            tools.getWrapperInstance(WelberexMarketingWrapper.class).showMoreApps();
            idle();
            // Path to the first banner: the dialog's content frame, then its first child (the
            // BannerListView pager), then that pager's first page.
            Dialog dialog = ShadowDialog.getLatestDialog();
            ViewGroup banners = (ViewGroup) dialog.findViewById(android.R.id.content);
            ViewGroup pager = (ViewGroup) banners.getChildAt(0);
            View page = pager.getChildAt(0);
            // The image becomes visible only after its download from the image server, so the test
            // polls; waitFor gives up silently after ten seconds, and the report line then shows
            // the state.
            waitFor(() -> page.findViewById(R.id.image).getVisibility() == View.VISIBLE);
            report("more games shown: " + ((BannerListView) pager).getAdapter().getCount() + " pages, images fetched "
                    + images.requests.get() + ", banner visible: " + (page.findViewById(R.id.image).getVisibility() == View.VISIBLE));
            page.performClick();
            report("banner tapped: " + started());

            GoogleV3Purchase purchases = GoogleV3Purchase.instance;
            // The first refresh comes from the setup done in onCreate; the second wait below needs
            // the message twice, which counts that refresh plus the one started here.
            waitFor(() -> logged(PURCHASE_TAG, "Inventory successfully refreshed"));
            report("purchases set up with the Play billing service");
            purchases.queryPurchaseInfo("gold");
            purchases.refreshPurchasesInfo();
            waitFor(() -> logged(PURCHASE_TAG, "Inventory successfully refreshed", 2));
            report("product info for gold");
            purchases.unlock(Map.of("purchaseId", "gold"));
            report("unlock gold fails as unpaid; its message goes to the trackers, "
                    + "which send successful purchases only");
            report("gold is purchased: " + purchases.isPurchased("gold"));

            SupersonicOffers offers = SupersonicOffers.instance;
            report("offerwall available: " + offers.isAvailable(Map.of()));
            report("rewarded video available: " + offers.isAvailable(Map.of("rewarded_video", "true")));
            offers.openCatalog(Map.of("itemId", "coins_pack"));
            report("offers catalog opened for coins_pack");

            // Torn down while the image server is still open, so any late request still gets an
            // answer.
            controller.pause().stop().destroy();
            report("game closed");
        }
    }

    /** Registers the stand-in Play billing service, with one product, for the billing bind as the device would. */
    public static StandInBillingService installPlayBilling() throws JSONException {
        Application application = RuntimeEnvironment.getApplication();
        // One product, gold, matching the id the run queries, unlocks and checks.
        StandInBillingService billing = new StandInBillingService(application)
                .addProduct("gold", "Gold", "A pile of gold", 1990000, "USD");
        // Maps the same bind intent that IabHelper.startSetup sends, so bindService succeeds and
        // connects to this service.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
        return billing;
    }

    private static boolean logged(String tag, String message) {
        return logged(tag, message, 1);
    }

    /**
     * Counts entries whose tag and whole message match exactly; for example, times 2 is met only
     * after the second "Inventory successfully refreshed".
     */
    private static boolean logged(String tag, String message, int times) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.equals(message)).count() >= times;
    }

    /**
     * Polls every 20 ms, idling the main looper between checks so posted callbacks can make the
     * condition true. It returns after ten seconds even when the condition still fails, without
     * throwing.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call removes the next started intent from the queue, so a second call for the same step
     * sees the next intent, or reports "nothing" when none is left.
     */
    private String started() {
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        return intent == null ? "nothing" : intent.getAction() + " " + intent.getData();
    }

    /** Prints the step, then what the stand-ins logged and what reached the native side since the last step. */
    private void report(String step) throws Exception {
        idle();
        System.out.println("* " + step);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs.subList(mLogsShown, logs.size())) {
            // Only tags ending in "Stub" are printed; the library's own logs are still counted, so
            // they are skipped on later steps too.
            if (item.tag.endsWith("Stub")) {
                System.out.println("    " + item.tag + ": " + item.msg);
            }
        }
        mLogsShown = logs.size();
        // A missing native log counts as no calls, so the counter stays at zero until the file
        // appears.
        List<String> calls = Files.exists(mNativeLog) ? Files.readAllLines(mNativeLog) : List.of();
        for (String call : calls.subList(mNativeShown, calls.size())) {
            System.out.println("    native side: " + call);
        }
        mNativeShown = calls.size();
    }
}

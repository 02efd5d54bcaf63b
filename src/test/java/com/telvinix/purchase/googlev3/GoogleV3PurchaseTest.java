/*
 * Tests GoogleV3Purchase against the billing service that ExampleRun.installPlayBilling provides.
 * Tests wait for "Inventory successfully refreshed" so that setup has finished before they act.
 * Results are read from three places: the native log, the BillingStub log of service calls, and
 * the purchase messages passed to wrappers, which TrackerWrapper captures.
 */
package com.telvinix.purchase.googlev3;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.StandInBillingService;
import com.telvinix.example.ExampleActivity;
import com.telvinix.example.ExampleGame;
import com.telvinix.example.ExampleRun;
import com.telvinix.message.PurchaseMessage;
import com.telvinix.purchase.manager.AndroidPurchase;
import com.telvinix.tools.TelvinixWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.telvinix.example.ExampleGame.await;
import static com.telvinix.example.ExampleGame.nativeCalls;
import static com.telvinix.example.ExampleGame.stubLog;
import static com.telvinix.example.ExampleGame.tools;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleV3PurchaseTest {
    /**
     * Tag of the setup messages that await polls and setupWithoutServiceFailsQuietly checks.
     */
    private static final String TAG = "StargazeBillingV3Wrapper";

    private static ExampleActivity startWithBilling() throws Exception {
        // Must run before start(). Without it, setup fails as shown in
        // setupWithoutServiceFailsQuietly.
        ExampleRun.installPlayBilling();
        ExampleActivity activity = ExampleGame.start().get();
        await(() -> stubLog(TAG).contains("Inventory successfully refreshed"));
        return activity;
    }

    /**
     * Keeps every purchase message that the tools pass to the wrappers in their map.
     */
    static class TrackerWrapper extends TelvinixWrapper {
        final List<PurchaseMessage> messages = new ArrayList<>();

        @Override
        public void processMessage(PurchaseMessage message) {
            messages.add(message);
        }
    }

    @Test
    public void productInfoThenUnlockFailsAsUnpaid() throws Exception {
        startWithBilling();
        TrackerWrapper tracker = new TrackerWrapper();
        // Adding it to the wrappers map is what makes it receive purchase messages.
        tools().getWrappersMap().put(TrackerWrapper.class, tracker);

        GoogleV3Purchase.instance.queryPurchaseInfo("gold");
        GoogleV3Purchase.instance.refreshPurchasesInfo();
        await(() -> nativeCalls().size() == 1);
        // await polls until the first native call lands. Product info arrives as JSON holding
        // price, purchaseId and priceAmount.
        assertEquals("AndroidPurchase.onProductInfoResponse purchaseId=\"gold\" "
                + "info={\"price\":\"1.99\",\"purchaseId\":\"gold\",\"priceAmount\":\"1.99USD\"}", nativeCalls().get(0));

        GoogleV3Purchase.instance.unlock(Map.of("purchaseId", "gold"));
        assertEquals("AndroidPurchase.onPurchaseFail purchaseId=\"\" errorCode=1", nativeCalls().get(1));
        assertEquals(1, tracker.messages.size());
        assertFalse(tracker.messages.get(0).isSuccessful());
        // The unlock fails with errorCode=1 and an empty id. The tracker gets exactly one
        // unsuccessful message, and gold is not marked purchased.
        assertFalse(GoogleV3Purchase.instance.isPurchased("gold"));
    }

    @Test
    public void purchaseWhoseSignatureDoesNotVerifyFails() throws Exception {
        StandInBillingService billing = ExampleRun.installPlayBilling();
        billing.openPurchaseScreen();
        Activity activity = ExampleGame.start().get();
        await(() -> stubLog(TAG).contains("Inventory successfully refreshed"));

        GoogleV3Purchase.instance.unlock(Map.of("purchaseId", "gold"));
        // Response code 0 with purchase data for gold and a signature that, per the test name,
        // does not verify.
        Intent paid = new Intent().putExtra(IabHelper.RESPONSE_CODE, 0)
                .putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, "{\"productId\":\"gold\",\"purchaseToken\":\"t1\"}")
                .putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "c2lnbmF0dXJl");
        // Sent with RC_REQUEST so the wrapper handles it as the result of its purchase flow.
        shadowOf(activity).callOnActivityResult(GoogleV3Purchase.RC_REQUEST, Activity.RESULT_OK, paid);

        // The only native call is a failure with errorCode=-1003, and gold stays unpurchased.
        assertEquals(List.of("AndroidPurchase.onPurchaseFail purchaseId=\"\" errorCode=-1003"), nativeCalls());
        assertFalse(GoogleV3Purchase.instance.isPurchased("gold"));
    }

    @Test
    public void unlockWithoutIdAndConsumeOfItemNotOwnedDoNothing() throws Exception {
        startWithBilling();
        GoogleV3Purchase.instance.unlock(Map.of("name", "gold"));
        GoogleV3Purchase.instance.unlock(null);
        GoogleV3Purchase.instance.consume("gold");
        ExampleGame.idle();

        // A map without purchaseId, a null map and consuming an unowned item must call neither
        // getBuyIntent nor consume, and send nothing native.
        assertTrue(stubLog("BillingStub").stream().noneMatch(call -> call.startsWith("getBuyIntent") || call.startsWith("consume")));
        assertEquals(List.of(), nativeCalls());
    }

    @Test
    public void setupWithoutServiceFailsQuietly() throws Exception {
        ExampleGame.start();
        // Without installPlayBilling, setup logs response 3 and start() still completes.
        assertTrue(stubLog(TAG).contains("Problem setting up in-app billing: "
                + "IabResult: Billing service unavailable on device. (response: 3)"));
    }

    @Test
    public void debugModeBuysTheTestProductAndReportsTheRealId() throws Exception {
        ExampleActivity activity = startWithBilling();
        // The true flag switches on debug mode: the buy intent asks for android.test.purchased,
        // while the native failure still names gold.
        AndroidPurchase.setGameActivity(activity, true);
        GoogleV3Purchase.instance.unlock(Map.of("purchaseId", "gold"));

        assertTrue(stubLog("BillingStub").contains("getBuyIntent android.test.purchased"));
        assertEquals(List.of("AndroidPurchase.onPurchaseFail purchaseId=\"gold\" errorCode=1"), nativeCalls());
    }
}

/*
 * Connects the AndroidPurchase base to Google Play billing through IabHelper. init builds the
 * helper, and its setup callback triggers an inventory query, whose listener caches owned
 * purchases and SKU details in static fields and reports owned SKUs and prices. unlock and
 * purchaseCurrency launch a purchase flow, whose result reaches the purchase listener only after
 * the host forwards it through handleActivityResult. A per-SKU state (available, pending,
 * purchased) is kept in private SharedPreferences, and consume acts only on a SKU stored as
 * purchased, then resets it to available. In debug mode purchase, state and consume calls use the
 * test SKU, and a FIFO queue maps each completion back to the requested id.
 */
package com.telvinix.purchase.googlev3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.telvinix.diag.Log;
import com.telvinix.message.PurchaseMessage;
import com.telvinix.purchase.manager.AndroidPurchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GoogleV3Purchase extends AndroidPurchase {
    private static final String TAG = "StargazeBillingV3Wrapper";
    private static final String PARAMETER_PUBLIC_KEY = "public_key";
    private static final String TEST_SKU = "android.test.purchased";
    private static final String PURCHASING_STATES = "PurchasingStates";
    /**
     * Created by init and set to null in onDestroy; every billing call goes through it.
     */
    private static IabHelper sHelper;
    /**
     * Result of the last successful inventory query, and null until one succeeds;
     * processResponsePurchaseInfo and buildPurchaseMessage read SKU details from it.
     */
    private static Inventory sInventory;
    // In debug mode every purchase uses the test SKU; the real SKUs are queued here in request order
    private static LinkedList<String> sDebugSkuQueue;
    static final int RC_REQUEST = 12379;
    /**
     * SKU to Purchase map: replaced as a whole on each successful query and added to on each
     * successful purchase. consume looks purchases up here.
     */
    private static Map<String, Purchase> sPurchases = new HashMap<>();
    /**
     * Singleton that the static listeners call back into.
     */
    public static final GoogleV3Purchase instance = new GoogleV3Purchase();
    /**
     * Subscription SKUs, passed to queryInventoryAsync next to the inherited in-app SKU list.
     */
    protected ArrayList<String> mSubsSkusContainer = new ArrayList<>();
    private static IabHelper.QueryInventoryFinishedListener sGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            // A failed or empty query returns early, so the previous purchase map and inventory
            // stay in place.
            if (result == null || inventory == null || result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                return;
            }
            Log.d(TAG, "Query inventory was successful.");
            sPurchases.clear();
            sPurchases.putAll(inventory.mPurchaseMap);
            sInventory = inventory;
            // Every SKU that has details and an owned purchase is reported as already purchased;
            // in debug mode each report also takes one entry from the debug queue.
            for (String sku : inventory.mSkuMap.keySet()) {
                if (inventory.hasPurchase(sku)) {
                    instance.onAlreadyPurchased(sku);
                }
            }
            // This runs after sInventory is assigned because processResponsePurchaseInfo reads
            // it.
            for (SkuDetails details : sInventory.getAllSkus()) {
                if (details != null) {
                    processResponsePurchaseInfo(details.getSku());
                }
            }
            Log.d(TAG, "Inventory successfully refreshed");
        }
    };
    private static IabHelper.OnIabPurchaseFinishedListener sPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            // The message is built before the result is checked, so failures also carry the error
            // code and text.
            PurchaseMessage message = buildPurchaseMessage(result, purchase);
            if (result.isFailure()) {
                Log.e(TAG, "Error purchasing: " + result);
                // The id passed is empty: outside debug mode onFail gets that empty id, while in
                // debug mode the queued real id replaces it.
                instance.purchaseFailed("", result.getResponse(), message);
            } else if (result.isSuccess()) {
                Log.d(TAG, "Purchase successful.");
                String sku = purchase.getSku();
                sPurchases.put(sku, purchase);
                instance.purchaseSuccessful(sku, message);
            }
        }
    };
    private static IabHelper.OnConsumeFinishedListener sConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            // Only a successful consume resets the stored state; on failure it stays PURCHASED, so
            // a later consume call can try again.
            if (result.isSuccess()) {
                instance.changePurchaseState(purchase.getSku(), PurchaseStates.AVAILABLE.ordinal());
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * Stored by ordinal, so reordering these constants would change the meaning of states already
     * saved on the device.
     */
    private enum PurchaseStates {
        AVAILABLE,
        PENDING,
        PURCHASED
    }

    /**
     * doTry is the first attempt; doCatch is the delayed retry run by startBillingAsyncOperation.
     */
    private interface BillingAsyncOperation {
        void doCatch();

        void doTry();
    }

    private GoogleV3Purchase() {
        sDebugSkuQueue = new LinkedList<>();
    }

    @Override
    public void init(Map<String, String> properties) {
        // With null properties nothing is set up and sHelper stays unset.
        if (properties != null) {
            String key = findParameter(properties, PARAMETER_PUBLIC_KEY);
            // Uses the sActivity already held by the base class.
            init(sActivity, key);
        }
    }

    private void init(Activity activity, String key) {
        sActivity = activity;
        sHelper = new IabHelper(sActivity, key);
        sHelper.enableDebugLogging(true);
        // Setup is asynchronous; only success goes on to the inventory refresh, and a failure is
        // just logged.
        sHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    Log.d(TAG, "Setup finished successfully.");
                    refreshPurchasesInfo();
                    return;
                }
                Log.e(TAG, "Problem setting up in-app billing: " + result);
            }
        });
    }

    @Override
    public void unlock(Map<String, String> parameters) {
        String itemId = "";
        // A purchase starts only when the map holds a non-null purchaseId.
        if (parameters != null && parameters.size() != 0 && parameters.get("purchaseId") != null) {
            itemId = parameters.get("purchaseId");
            startPurchase(itemId);
            return;
        }
        Log.e(TAG, "Can't find purchase id, cancel IAP flow.");
    }

    private static void processResponsePurchaseInfo(String itemId) {
        if (sInventory == null) {
            Log.d(TAG, "Inventory is null!");
            return;
        }
        SkuDetails details = sInventory.getSkuDetails(itemId);
        if (details != null) {
            String localeDependentPrice = details.getPrice();
            // Keep only the numeric part of the localized price string
            Pattern pattern = Pattern.compile("([^0-9]*)([0-9\\s]+[\\.,]*[0-9\\s]*)(.*)");
            Matcher m = pattern.matcher(localeDependentPrice);
            String priceStr = m.replaceAll("$2").replaceAll(" ", "");
            double price = 0.0d;
            try {
                // The price amount is given in micro-units
                price = Double.parseDouble(details.getPriceAmount()) / 1000000.0d;
            } catch (Exception e) {
            }
            // Double text followed by the currency code, e.g. "1.99USD".
            String priceAmount = price + details.getPriceCurrencyCode();
            Map<String, String> values = new HashMap<>();
            values.put("purchaseId", itemId);
            values.put("price", priceStr);
            values.put("priceAmount", priceAmount);
            instance.responseProductInfo(itemId, values);
        }
    }

    @Override
    public void queryPurchaseInfo(String purchaseId) {
        super.queryPurchaseInfo(purchaseId);
        // Does nothing for this id until an inventory is cached.
        processResponsePurchaseInfo(purchaseId);
    }

    @Override
    public void onAlreadyPurchased(String purchaseId) {
        // The reported id is replaced by the next queued real id, which is null when the queue is
        // empty.
        if (sIsDebug) {
            purchaseId = sDebugSkuQueue.poll();
            Log.d(TAG, "[Debug mode] Real sku is: " + purchaseId);
        }
        changePurchaseState(purchaseId, PurchaseStates.PURCHASED.ordinal());
        super.onAlreadyPurchased(purchaseId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        if (sHelper != null) {
            sHelper.disposeWhenFinished();
        }
        sHelper = null;
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity must forward its results here, or the purchase listener is never called.
        sHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isPurchased(String purchaseId) {
        String sku = purchaseId;
        if (sIsDebug) {
            // In debug mode every id is answered with the test SKU's stored state.
            sku = TEST_SKU;
        }
        if (readPurchaseState(sku) == PurchaseStates.PURCHASED.ordinal()) {
            return true;
        }
        return false;
    }

    @Override
    public void refreshPurchasesInfo() {
        Log.d(TAG, "Setup successful. Refresh inventory.");
        // doTry and doCatch send the same query. An async-in-progress error is caught and logged
        // inside, so only other exceptions lead to the delayed retry.
        startBillingAsyncOperation(new BillingAsyncOperation() {
            @Override
            public void doTry() {
                try {
                    sHelper.queryInventoryAsync(true, mSkuContainer, mSubsSkusContainer, sGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Log.e(TAG, "Error refresh inventory. Another async operation in progress.");
                }
            }

            @Override
            public void doCatch() {
                try {
                    sHelper.queryInventoryAsync(true, mSkuContainer, mSubsSkusContainer, sGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Log.e(TAG, "Error refresh inventory. Another async operation in progress.");
                }
            }
        });
    }

    private void startPurchase(String purchaseId) {
        String sku = purchaseId;
        if (sIsDebug) {
            sku = TEST_SKU;
        }
        // The state is written before the flow starts, so isPurchased reads false while the
        // purchase is pending.
        changePurchaseState(sku, PurchaseStates.PENDING.ordinal());
        if (sIsDebug) {
            // The queue is appended once per launch, so completions are matched to requests in
            // launch order.
            sDebugSkuQueue.addLast(purchaseId);
        }
        try {
            sHelper.launchPurchaseFlow(sActivity, sku, RC_REQUEST, sPurchaseFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(TAG, "Error launching purchase flow. Another async operation in progress.");
        }
    }

    @Override
    public void purchaseCurrency(Map<String, String> product) {
        unlock(product);
    }

    private void purchaseFailed(String itemId, int result, PurchaseMessage message) {
        String sku = itemId;
        if (sIsDebug) {
            sku = TEST_SKU;
        }
        changePurchaseState(sku, PurchaseStates.AVAILABLE.ordinal());
        if (sIsDebug) {
            // In debug mode the real id comes from the queue, not from itemId.
            instance.onFail(sDebugSkuQueue.poll(), result, message);
        } else {
            instance.onFail(itemId, result, message);
        }
    }

    private void purchaseSuccessful(String itemId, PurchaseMessage message) {
        String sku = itemId;
        if (sIsDebug) {
            sku = TEST_SKU;
        }
        changePurchaseState(sku, PurchaseStates.PURCHASED.ordinal());
        if (sIsDebug) {
            String realItemId = sDebugSkuQueue.poll();
            Log.d(TAG, "[Debug mode] Real sku is: " + realItemId);
            // If the queue is empty in debug mode, no success callback is made.
            if (realItemId != null) {
                instance.onSuccessful(realItemId, message);
            }
        } else {
            instance.onSuccessful(itemId, message);
        }
    }

    @Override
    public void consume(String itemId) {
        if (sIsDebug) {
            itemId = TEST_SKU;
        }
        // Only a purchase cached by a query or a purchase listener, whose stored state is also
        // PURCHASED, is consumed; otherwise the call does nothing.
        final Purchase purchase = sPurchases.get(itemId);
        if (purchase != null && readPurchaseState(itemId) == PurchaseStates.PURCHASED.ordinal()) {
            final String usedSku = itemId;
            startBillingAsyncOperation(new BillingAsyncOperation() {
                @Override
                public void doTry() {
                    try {
                        sHelper.consumeAsync(purchase, sConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        Log.e(TAG, "Error consuming. Another async operation in progress.");
                    }
                }

                @Override
                public void doCatch() {
                    // The retry goes back through consume, so it checks the cache and stored state
                    // again before consuming.
                    consume(usedSku);
                }
            });
        }
    }

    // Runs the operation; if it throws, retries it on the main thread after a short delay
    private void startBillingAsyncOperation(final BillingAsyncOperation billingOperation) {
        try {
            billingOperation.doTry();
        } catch (Exception e) {
            // A background thread waits about 3 seconds, then posts a single retry to the main
            // thread; exceptions thrown by the retry are discarded.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000L);
                    } catch (InterruptedException e2) {
                    }
                    sPostCallback.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                billingOperation.doCatch();
                            } catch (Exception e3) {
                            }
                        }
                    });
                }
            }).start();
        }
    }

    private void changePurchaseState(String sku, int state) {
        // Private storage keyed by SKU. commit writes synchronously, so a read right
        // after sees the new state.
        SharedPreferences prefs = sActivity.getSharedPreferences(PURCHASING_STATES, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(sku, state);
        edit.commit();
    }

    private int readPurchaseState(String sku) {
        SharedPreferences prefs = sActivity.getSharedPreferences(PURCHASING_STATES, Context.MODE_PRIVATE);
        // A SKU never written reads as AVAILABLE.
        return prefs.getInt(sku, PurchaseStates.AVAILABLE.ordinal());
    }

    /**
     * Builds the message for the purchase listener. Error fields come from the result; purchase
     * JSON and signature come from the purchase. Id, title, description and price fields are set
     * only when details for that SKU are cached in the inventory.
     */
    private static PurchaseMessage buildPurchaseMessage(IabResult result, Purchase purchase) {
        PurchaseMessage message = PurchaseMessage.create().setBilling("GooglePlayV3");
        if (result != null) {
            message.setErrorCode(result.getResponse());
            message.setErrorMessage(result.getMessage());
        }
        if (purchase != null) {
            message.setData(purchase.getOriginalJson());
            message.setSignature(purchase.getSignature());
            SkuDetails details = sInventory != null ? sInventory.getSkuDetails(purchase.getSku()) : null;
            if (details != null) {
                message.setId(purchase.getSku());
                message.setTitle(details.getTitle());
                message.setDescription(details.getDescription());
                message.setPrice(details.getPrice());
                message.setPriceAmount(details.getPriceAmount());
                message.setCurrencyCode(details.getPriceCurrencyCode());
            }
        }
        return message;
    }
}

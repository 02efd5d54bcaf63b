/*
 * Talks to the Play billing service through a bound service connection and performs setup,
 * inventory queries, purchases and consumption. startSetup must succeed first, since every other
 * operation checks mSetupDone. Each asynchronous operation claims the single mAsyncOperation slot;
 * the inventory and consume calls run on a new thread and then release the slot and report on the
 * main thread, whereas a purchase ends when handleActivityResult receives its request code.
 * Disposal is deferred while an operation holds the slot, and results of background operations
 * that end after disposal are dropped.
 */
package com.telvinix.purchase.googlev3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.telvinix.diag.Log;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing v3 over the Play store's billing service. One asynchronous operation
 * runs at a time; every listener is called on the main thread. Purchases are trusted only when
 * their signature verifies with the application's public key.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The service's own answers are 0 or positive, while the helper's failures use the negative
     * codes from -1001 to -1007, so the two ranges never collide.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    /**
     * Bundle keys and item types of the billing v3 interface; the service's replies are read with
     * these keys.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static final int API_VERSION = 3;
    /**
     * Details are requested in lists of at most this many SKUs; for example, 45 SKUs take three
     * calls of 20, 20 and 5.
     */
    private static final int SKU_DETAILS_BATCH = 20;

    /**
     * Thrown by flagStartAsync when another operation already holds the slot; the new operation is
     * then not started.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Kept as the application context, so binding and package lookups do not depend on an
     * activity's lifetime.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Set only after in-app billing v3 support is confirmed, and cleared by dispose.
     */
    private boolean mSetupDone = false;
    /**
     * Never reset once set, so a disposed helper ignores any later service connection and drops
     * pending background results.
     */
    private boolean mDisposed = false;
    private boolean mDisposeAfterAsync = false;
    private boolean mSubscriptionsSupported = false;
    /**
     * Name of the running operation, or null when none is running; this one slot is what allows
     * only one operation at a time.
     */
    private String mAsyncOperation = null;
    /**
     * Null until the service connects, and again after a disconnect or dispose; every service call
     * dereferences it.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConnection;
    /**
     * Request code and listener of the running purchase flow; a null listener means no flow is
     * waiting for a result.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the billing service and checks that it supports in-app billing v3. Without a service
     * the listener gets BILLING_UNAVAILABLE.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Android delivers these callbacks on the main thread, so a successful or failed setup is
        // reported there.
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // If the helper was disposed before the connection arrived, the listener is never
                // called.
                if (mDisposed) {
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                String packageName = mContext.getPackageName();
                try {
                    // In-app support is required for setup to succeed; subscription support is
                    // optional and only recorded for the inventory queries.
                    int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS)
                            == BILLING_RESPONSE_RESULT_OK;
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                // Set before the listener runs, so the listener can start a query at once.
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        // The explicit package restricts the bind to the store app's billing service.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // When the bind fails, the failure is reported at once on the caller's thread, and no
        // connection is kept to unbind later.
        if (!mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
            mServiceConnection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Disposes the helper now, or once the running operation has ended.
     */
    public void disposeWhenFinished() {
        // A running operation defers disposal to flagEndAsync, so its service connection stays
        // bound until the operation ends.
        if (mAsyncOperation != null) {
            mDisposeAfterAsync = true;
        } else {
            dispose();
        }
    }

    private void dispose() {
        mSetupDone = false;
        if (mServiceConnection != null) {
            // Unbinds only when a bind succeeded, because a failed bind leaves mServiceConnection
            // null.
            mContext.unbindService(mServiceConnection);
        }
        mDisposed = true;
        mServiceConnection = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Reads the owned purchases and, when asked, the details of the owned and the given products,
     * on a background thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
            final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // The setup check comes before the slot is claimed, so a helper that is not set up throws
        // IllegalStateException without holding the slot.
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryInventory(inventory, querySkuDetails, moreItemSkus, moreSubsSkus);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                // On failure the listener gets a null inventory even if some purchases were
                // already read.
                final Inventory finalInventory = result.isSuccess() ? inventory : null;
                endAsyncOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Queries run in order: in-app purchases, in-app details, then subscription purchases and
     * details when subscriptions are supported. The first non-OK code skips the rest and is
     * returned; for example, a failed in-app purchase query returns that code and no subscription
     * query runs.
     */
    private IabResult queryInventory(Inventory inventory, boolean querySkuDetails, List<String> moreItemSkus,
            List<String> moreSubsSkus) throws RemoteException, JSONException {
        int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
        if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
            response = querySkuDetails(inventory, ITEM_TYPE_INAPP, moreItemSkus);
        }
        if (response == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported) {
            response = queryPurchases(inventory, ITEM_TYPE_SUBS);
            if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                response = querySkuDetails(inventory, ITEM_TYPE_SUBS, moreSubsSkus);
            }
        }
        return response == BILLING_RESPONSE_RESULT_OK
                ? new IabResult(response, "Inventory refresh successful.")
                : new IabResult(response, "Error refreshing inventory.");
    }

    private int queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {
        String continueToken = null;
        // Pages through the owned purchases, passing each reply's continuation token back until
        // the service returns none or an empty one.
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
            // A reply without a response code counts as OK.
            int response = owned.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> purchases = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            if (purchases == null || signatures == null) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (int i = 0; i < purchases.size(); ++i) {
                // A purchase whose signature does not verify is logged and left out of the
                // inventory, but the query still succeeds.
                if (verifyPurchase(purchases.get(i), signatures.get(i))) {
                    inventory.addPurchase(new Purchase(itemType, purchases.get(i), signatures.get(i)));
                } else {
                    Log.w(TAG, "Purchase signature verification FAILED: " + purchases.get(i));
                }
            }
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(Inventory inventory, String itemType, List<String> moreSkus)
            throws RemoteException, JSONException {
        // Owned SKUs come first, followed by the requested extras not already in the list, so no
        // SKU is queried twice.
        ArrayList<String> skus = new ArrayList<>(inventory.getAllOwnedSkus(itemType));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) {
                    skus.add(sku);
                }
            }
        }
        for (int start = 0; start < skus.size(); start += SKU_DETAILS_BATCH) {
            Bundle query = new Bundle();
            query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST,
                    new ArrayList<>(skus.subList(start, Math.min(skus.size(), start + SKU_DETAILS_BATCH))));
            Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
            ArrayList<String> list = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
            // A reply without a details list fails the query with the service's code, or with
            // IABHELPER_BAD_RESPONSE when that code is OK; batches already read stay in the
            // inventory.
            if (list == null) {
                int response = details.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
                return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
            }
            for (String json : list) {
                inventory.addSkuDetails(new SkuDetails(itemType, json));
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Starts the service's buy screen for the product. Its result must be handed to
     * handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            logDebug("Constructing buy intent for " + sku);
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = buyIntentBundle.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT, PendingIntent.class);
                // Stored before the buy screen starts, so handleActivityResult can match the
                // result to this flow.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                // On success the slot stays held after return; only handleActivityResult releases
                // it.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Every failure path releases the slot and reports at once, so in that case the listener
        // runs on the calling thread, before this method returns.
        mPurchaseListener = null;
        flagEndAsync();
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Reads the buy screen's result: the purchase succeeds only when the service answered OK and
     * the purchase's signature verifies.
     *
     * @return false when the result is not for the running purchase flow
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that does not belong to this flow leaves the flow and its slot untouched, so
        // the caller can pass it on.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is taken and the slot released before the outcome is worked out, so the
        // listener may start the next operation.
        mPurchaseListener = null;
        flagEndAsync();

        // A missing response code, or missing result data, counts as OK; missing data then fails
        // below as a bad response.
        int response = data == null ? BILLING_RESPONSE_RESULT_OK : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        Purchase purchase = null;
        IabResult result;
        // Outcomes: RESULT_OK with code 0 leads to verification; RESULT_OK with a non-zero code
        // reports that code; RESULT_CANCELED reports IABHELPER_USER_CANCELLED; any other result
        // code reports IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String signature = data == null ? null : data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            try {
                if (purchaseData == null || signature == null) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature");
                } else {
                    // The Purchase is built before verification, so the listener receives it even
                    // when its signature fails; a JSONException from parsing ends up in the catch
                    // below with no purchase.
                    purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
                    result = verifyPurchase(purchaseData, signature)
                            ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                            : new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
                }
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        } else if (resultCode == Activity.RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                // A purchase without a token is not sent to the service and fails with
                // IABHELPER_MISSING_TOKEN.
                String token = purchase.getToken();
                if (TextUtils.isEmpty(token)) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
                } else {
                    try {
                        int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
                        // The service's code is passed on unchanged; only 0 counts as a successful
                        // consume.
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
                    }
                }
                final IabResult finalResult = result;
                endAsyncOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Checks the data's SHA1withRSA signature against the application's public key.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // An empty key, purchase data or signature fails verification without any cryptography
        // being done.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            // The key is decoded again on each call from the Base64 X.509 encoding given to the
            // constructor.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // Example: while "refresh inventory" runs, a consume call throws, naming both operations.
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    private void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = null;
        // This is where disposal deferred by disposeWhenFinished happens.
        if (mDisposeAfterAsync) {
            dispose();
        }
    }

    /**
     * Ends the background operation on the main thread, then reports its result there unless the
     * helper was disposed.
     */
    private void endAsyncOnMainThread(final Runnable report) {
        // The slot is released on the main thread before the result is reported; if disposal was
        // deferred, flagEndAsync disposes first and the result is dropped.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                if (!mDisposed) {
                    report.run();
                }
            }
        });
    }

    private void logDebug(String message) {
        // Only debug messages depend on this flag; warnings and errors are always logged.
        if (mDebugLog) {
            Log.d(TAG, message);
        }
    }
}

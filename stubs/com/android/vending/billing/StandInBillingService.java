package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the Play store's billing service, for an account that pays for nothing: billing is
 * supported, nothing is owned, the details of the products its caller gave it are served, and
 * every buy request is answered as cancelled by the user. Only a test's own call to
 * openPurchaseScreen makes it answer a buy request with the purchase screen instead.
 */
public class StandInBillingService extends IInAppBillingService.Stub {
    private static final String TAG = "BillingStub";
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context mContext;
    private final Map<String, String> mProducts = new LinkedHashMap<>();
    private boolean mPurchaseScreen = false;

    public StandInBillingService(Context context) {
        mContext = context;
    }

    /**
     * Adds a product whose details the service serves; its price is given in micro-units.
     */
    public StandInBillingService addProduct(String sku, String title, String description, long priceMicros,
            String currencyCode) throws JSONException {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(currencyCode));
        mProducts.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
                .put("price", format.format(priceMicros / 1000000.0)).put("price_amount_micros", priceMicros)
                .put("price_currency_code", currencyCode).put("title", title).put("description", description).toString());
        return this;
    }

    /** Test use only: buy requests get the purchase screen, whose result the test gives. */
    public void openPurchaseScreen() {
        mPurchaseScreen = true;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        Log.i(TAG, "isBillingSupported " + type);
        return RESULT_OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Log.i(TAG, "getSkuDetails " + type + " " + skusBundle.getStringArrayList("ITEM_ID_LIST"));
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if ("inapp".equals(type) && mProducts.containsKey(sku)) {
                details.add(mProducts.get(sku));
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Log.i(TAG, "getBuyIntent " + sku);
        Bundle answer = new Bundle();
        if (mPurchaseScreen) {
            Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                    .putExtra("sku", sku);
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        } else {
            answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        }
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Log.i(TAG, "getPurchases " + type);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Log.i(TAG, "consumePurchase " + purchaseToken);
        return RESULT_ITEM_NOT_OWNED;
    }
}

/*
 * Parses one product's details JSON once in the constructor into string fields that the getters
 * return unchanged; the item type is passed in rather than read from the JSON.
 */
package com.telvinix.purchase.googlev3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service reports them. The price amount is in micro-units:
 * "1990000" is 1.99.
 */
public class SkuDetails {
    private final String mItemType;
    private final String mSku;
    private final String mPrice;
    private final String mPriceAmount;
    private final String mPriceCurrencyCode;
    private final String mTitle;
    private final String mDescription;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        // Malformed JSON throws JSONException here, so no SkuDetails object is built.
        JSONObject json = new JSONObject(jsonSkuDetails);
        // optString yields an empty string for a missing key, so every field is non-null even when
        // the JSON lacks it.
        mSku = json.optString("productId");
        mPrice = json.optString("price");
        // Kept as a string, not a number, so an absent amount reads as an empty string rather than
        // zero.
        mPriceAmount = json.optString("price_amount_micros");
        mPriceCurrencyCode = json.optString("price_currency_code");
        mTitle = json.optString("title");
        mDescription = json.optString("description");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPriceAmount() {
        return mPriceAmount;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String toString() {
        // Shows only the item type, the id and the formatted price.
        return "SkuDetails(" + mItemType + "):" + mSku + " " + mPrice;
    }
}

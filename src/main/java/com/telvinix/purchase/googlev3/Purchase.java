/*
 * Holds one purchase, keeping the item type, raw JSON and signature as given and parsing the JSON
 * once in the constructor for the product id and token.
 */
package com.telvinix.purchase.googlev3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON data and the signature of that data.
 */
public class Purchase {
    private final String mItemType;
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final String mToken;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // Malformed JSON throws JSONException here, so no Purchase is built.
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        mSku = json.optString("productId");
        // The token comes from the "token" key, falling back to "purchaseToken" only when "token"
        // is absent; with neither present it is an empty string.
        mToken = json.optString("token", json.optString("purchaseToken"));
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}

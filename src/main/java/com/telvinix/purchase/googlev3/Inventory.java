/*
 * Collects one query's product details and owned purchases in two maps keyed by product id; the
 * package-private add methods fill them and the public getters read them by id or as lists.
 */
package com.telvinix.purchase.googlev3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The products' details and the owned purchases, by product id, from one inventory query.
 */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<>();
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public List<SkuDetails> getAllSkus() {
        return new ArrayList<>(mSkuMap.values());
    }

    /**
     * Keeps the ids of owned purchases whose item type equals the given one, in the map's
     * unspecified order.
     */
    List<String> getAllOwnedSkus(String itemType) {
        List<String> skus = new ArrayList<>();
        for (Purchase purchase : mPurchaseMap.values()) {
            if (purchase.getItemType().equals(itemType)) {
                skus.add(purchase.getSku());
            }
        }
        return skus;
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        // A later purchase with the same product id replaces the earlier one.
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}

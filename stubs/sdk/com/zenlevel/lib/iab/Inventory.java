/*
 * Stand-in for the in-app billing helper: the details and purchases an inventory query found.
 */
package com.zenlevel.lib.iab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
    final List<Purchase> purchases = new ArrayList<Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    /**
     * SKUs of the purchases still owned; refunded ones are left out.
     */
    public List<String> getAllOwnedSkus() {
        List<String> skus = new ArrayList<String>();
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.STATE_PURCHASED) {
                skus.add(purchase.getSku());
            }
        }
        return skus;
    }

    public Purchase getPurchase(String sku) {
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchases);
    }
}

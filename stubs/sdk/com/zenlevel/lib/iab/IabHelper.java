/*
 * Stand-in for the in-app billing helper and the store behind it (billing is not rebuilt here).
 * It answers unpaid: setup succeeds, a purchase flow fails at once with no Purchase, and the
 * inventory holds what the store's catalogue and the account hold, both empty at first. Their
 * state is package-private so that code among the tests alone may fill them or set the store to
 * paid.
 */
package com.zenlevel.lib.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    public static final int RESPONSE_ERROR = 6;

    /** The store's catalogue: SKU to its details. */
    static final Map<String, SkuDetails> catalogue = new HashMap<String, SkuDetails>();
    /** The account's purchases, owned or refunded. */
    static final List<Purchase> purchases = new ArrayList<Purchase>();
    /** Whether the store takes payments; false, unpaid, unless a test sets it. */
    static boolean paid = false;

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

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                if (catalogue.containsKey(sku)) {
                    inventory.skuDetails.put(sku, catalogue.get(sku));
                }
            }
        }
        inventory.purchases.addAll(purchases);
        listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Inventory refresh successful."),
                inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        if (!paid) {
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE,
                    "Billing unavailable: no payment can be taken for " + sku), null);
        } else {
            Purchase purchase = new Purchase(sku, Purchase.STATE_PURCHASED);
            purchases.add(purchase);
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_OK, "Success"), purchase);
        }
    }

    /**
     * Consuming an owned purchase removes it from the account; anything else fails.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean owned = purchase.getPurchaseState() == Purchase.STATE_PURCHASED && purchases.remove(purchase);
        IabResult result = owned ? new IabResult(RESPONSE_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(RESPONSE_ERROR, "Item not owned: " + purchase.getSku());
        listener.onConsumeFinished(purchase, result);
    }

    /**
     * No purchase flow ever waits for an activity result, so no result is this helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}

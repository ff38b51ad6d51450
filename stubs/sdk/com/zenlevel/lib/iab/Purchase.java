/*
 * Stand-in for the in-app billing helper: one purchase of the account.
 */
package com.zenlevel.lib.iab;

public class Purchase {
    public static final int STATE_PURCHASED = 0;
    public static final int STATE_REFUNDED = 1;

    private String sku;
    private int purchaseState;

    Purchase(String sku, int purchaseState) {
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}

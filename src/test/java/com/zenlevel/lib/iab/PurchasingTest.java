/*
 * Checks how QtActivityHelper routes in-app purchasing through IabHelper and reports results to
 * the native side, recorded as nativeCalls strings. Setup fills IabHelper's static catalogue,
 * account purchases and paid flag, sets the iab.key meta-data and initialises purchasing, which
 * yields the first recorded call, so tests index later calls from 1.
 */
package com.zenlevel.lib.iab;

import com.zenlevel.lib.LibraryTestCase;
import com.zenlevel.lib.qt.QtActivityHelper;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Fills the store stand-in's catalogue and account, or sets it to paid, from the tests alone.
 */
public class PurchasingTest extends LibraryTestCase {

    @Before
    public void setUpStore() {
        // These static fields outlive each test, so they are cleared before being refilled.
        IabHelper.catalogue.clear();
        IabHelper.purchases.clear();
        IabHelper.paid = false;
        IabHelper.catalogue.put("coins", new SkuDetails("0.99 EUR"));
        IabHelper.catalogue.put("gems", new SkuDetails("1.99 EUR"));
        // "gold" is owned and "old" refunded; they reach the native side as owned and refunded
        // products.
        IabHelper.purchases.add(new Purchase("gold", Purchase.STATE_PURCHASED));
        IabHelper.purchases.add(new Purchase("old", Purchase.STATE_REFUNDED));
        setMetaData("iab.key", "string/key");
        new QtActivityHelper(startActivity());
        QtActivityHelper.initialisePurchasing();
    }

    private static List<String> accountSkus() {
        List<String> skus = new ArrayList<String>();
        for (Purchase purchase : IabHelper.purchases) {
            skus.add(purchase.getSku());
        }
        return skus;
    }

    @Test
    public void pricesOwnedAndRefundedReachTheNativeSideAndPurchasesFailUnpaid() {
        // "unknown" is not in the catalogue, so the inventory lists only coins and gems, with
        // their prices in the same order.
        QtActivityHelper.initialiseProductPrices(new String[] { "coins", "unknown", "gems" });
        // paid is false, so buying reports failure with the billing-unavailable message.
        QtActivityHelper.purchaseItem("coins");

        assertEquals(Arrays.asList("notifyPurchasingInitialisationSuccess()",
                "handleInventoryStrings([coins, gems], [0.99 EUR, 1.99 EUR])", "handleOwnedProducts([gold])",
                "handleRefundedProducts([old])", "notifyPurchaseFailure(coins, Billing unavailable: no payment can be taken for coins)"),
                nativeCalls());
        // Consuming owned "gold" succeeds and removes it from the account, while "coins" was never
        // bought and gives false; refunded "old" stays.
        assertTrue(QtActivityHelper.consumeItem("gold"));
        assertFalse(QtActivityHelper.consumeItem("coins"));
        assertEquals(Collections.singletonList("old"), accountSkus());
    }

    @Test
    public void paidPurchaseIsReportedAndCanBeConsumed() {
        IabHelper.paid = true;
        QtActivityHelper.purchaseItem("gems");
        // Index 1 because index 0 is the initialisation success from setup.
        assertEquals("notifyPurchaseSuccess(gems)", nativeCalls().get(1));
        assertTrue(QtActivityHelper.consumeItem("gems"));
        // The second consume of gems gives false because the first one already removed it from the
        // account.
        assertFalse(QtActivityHelper.consumeItem("gems"));
        assertEquals(Arrays.asList("gold", "old"), accountSkus());
    }

    @Test
    public void noKeyFailsInitialisation() {
        // Without the key, initialising again reports failure as the second call, after setup's
        // success.
        packageInfo.applicationInfo.metaData.remove("iab.key");
        QtActivityHelper.initialisePurchasing();
        assertEquals("notifyPurchasingInitialisationFailure()", nativeCalls().get(1));
    }
}

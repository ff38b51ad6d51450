/*
 * Stand-in for the Qt C++ side of the app, which implements QtActivityHelper's native methods. A
 * Robolectric shadow (registered with shadows= in robolectric.properties): each native call is
 * recorded as a line such as "notifyPurchaseFailure(sku1, message)", arrays in Arrays.toString
 * form, kept in CALLS and printed. Tests clear CALLS before each test (no @Resetter runs for it).
 */
package com.zenlevel.host;

import com.zenlevel.lib.qt.QtActivityHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Implements(QtActivityHelper.class)
public class ShadowQtActivityHelper {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    /**
     * In place of QtActivityHelper's native methods, which hand each call to the app's Qt C++
     * side, every method of this shadow only builds the call's text here, prints it and adds it to
     * CALLS, so no native code runs under Robolectric.
     */
    private static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append("(");
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            call.append(i > 0 ? ", " : "").append(arg instanceof Object[] ? Arrays.toString((Object[]) arg) : arg);
        }
        String line = call.append(")").toString();
        System.out.println("[Qt] " + line);
        CALLS.add(line);
    }

    @Implementation
    protected static void notifyOnCreate() {
        record("notifyOnCreate");
    }

    @Implementation
    protected static void notifyOnStart() {
        record("notifyOnStart");
    }

    @Implementation
    protected static void notifyOnResume() {
        record("notifyOnResume");
    }

    @Implementation
    protected static void notifyOnPause() {
        record("notifyOnPause");
    }

    @Implementation
    protected static void notifyOnStop() {
        record("notifyOnStop");
    }

    @Implementation
    protected static void notifyOnDestroy() {
        record("notifyOnDestroy");
    }

    @Implementation
    protected static void notifyImageSelectionCancellation() {
        record("notifyImageSelectionCancellation");
    }

    @Implementation
    protected static void notifyImageSelectionSuccess(String sourceId, String sourceData, String imagePath) {
        record("notifyImageSelectionSuccess", sourceId, sourceData, imagePath);
    }

    @Implementation
    protected static void notifyImageSelectionFailure(String errorMessage) {
        record("notifyImageSelectionFailure", errorMessage);
    }

    @Implementation
    protected static void notifyImageSaved(String source) {
        record("notifyImageSaved", source);
    }

    @Implementation
    protected static void saveImage(String shareFilePath) {
        record("saveImage", shareFilePath);
    }

    @Implementation
    protected static void notifyDataPreparationSuccess(String dataPath) {
        record("notifyDataPreparationSuccess", dataPath);
    }

    @Implementation
    protected static void notifyDataPreparationFailure(String errorMessage) {
        record("notifyDataPreparationFailure", errorMessage);
    }

    @Implementation
    protected static void notifyContainerPreparationSuccess() {
        record("notifyContainerPreparationSuccess");
    }

    @Implementation
    protected static void notifyContainerPreparationFailure(String errorMessage) {
        record("notifyContainerPreparationFailure", errorMessage);
    }

    @Implementation
    protected static void notifyPurchasingInitialisationSuccess() {
        record("notifyPurchasingInitialisationSuccess");
    }

    @Implementation
    protected static void notifyPurchasingInitialisationFailure() {
        record("notifyPurchasingInitialisationFailure");
    }

    @Implementation
    protected static void notifyPurchaseSuccess(String productId) {
        record("notifyPurchaseSuccess", productId);
    }

    @Implementation
    protected static void notifyPurchaseFailure(String productId, String errorMessage) {
        record("notifyPurchaseFailure", productId, errorMessage);
    }

    @Implementation
    protected static void notifyPurchaseCancel(String productId) {
        record("notifyPurchaseCancel", productId);
    }

    @Implementation
    protected static void handleInventoryStrings(String[] ownedProducts, String[] ownedProductsPrices) {
        record("handleInventoryStrings", ownedProducts, ownedProductsPrices);
    }

    @Implementation
    protected static void handleOwnedProducts(String[] ownedProducts) {
        record("handleOwnedProducts", (Object) ownedProducts);
    }

    @Implementation
    protected static void handleRefundedProducts(String[] refundedProducts) {
        record("handleRefundedProducts", (Object) refundedProducts);
    }
}

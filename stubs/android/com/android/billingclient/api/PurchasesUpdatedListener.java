/*
 * Stand-in for Google Play Billing (com.android.billingclient), which no package registry here
 * serves. Only what the app calls; it never sells (see BillingClient).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}

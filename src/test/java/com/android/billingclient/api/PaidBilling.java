package com.android.billingclient.api;

/**
 * Test-only hook: hands the app's purchase listener a purchased subscription, as Play would after a payment.
 */
public class PaidBilling {
    public static void pay(PurchasesUpdatedListener l, String token) {
        l.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""), java.util.Collections.singletonList(new Purchase(Purchase.PurchaseState.PURCHASED, token)));
    }
}

/*
 * Stand-in for Google Play Billing (com.android.billingclient), which no package registry here
 * serves. Only what the app calls; it never sells (see BillingClient).
 */
package com.android.billingclient.api;

/**
 * The stand-in client never makes one; only code of this package can.
 */
public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final int purchaseState;
    private final String purchaseToken;

    Purchase(int purchaseState, String purchaseToken) {
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return false;
    }
}

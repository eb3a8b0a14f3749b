// Stand-in for Google Play Billing 3.x (not served by any registry in a version with these calls): a purchase.
// The stand-in knows no purchases and makes none.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    /**
     * No code here sets these fields, so the getters give null, false and UNSPECIFIED_STATE; the
     * library's Purchase reads them from the purchase JSON.
     */
    private String sku;
    private String purchaseToken;
    private int purchaseState = PurchaseState.UNSPECIFIED_STATE;
    private boolean acknowledged;

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase{sku=" + sku + ", purchaseState=" + purchaseState + ", acknowledged=" + acknowledged + "}";
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}

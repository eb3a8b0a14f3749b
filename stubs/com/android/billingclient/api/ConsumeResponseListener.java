// Stand-in for Google Play Billing 3.x (not served by any registry in a version with these calls): the answer of consumeAsync.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}

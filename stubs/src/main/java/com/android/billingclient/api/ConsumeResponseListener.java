// Stand-in for the Play Billing client library (SkuDetails-era API): consume answer.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}

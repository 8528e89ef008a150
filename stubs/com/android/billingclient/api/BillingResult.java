// Stand-in for Play Billing's BillingResult (com.android.billingclient:billing, not served): the
// response code of a billing call.
package com.android.billingclient.api;

/**
 * Only a response code here, while the real class also carries a debug message.
 */
public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}

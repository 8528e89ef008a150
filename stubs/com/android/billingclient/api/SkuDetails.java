// Stand-in for Play Billing's SkuDetails (not served): one product of the stand-in's catalogue
// (see BillingClient).
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String price;
    private final long priceAmountMicros;
    private final String subscriptionPeriod;

    SkuDetails(String sku, String price, long priceAmountMicros, String subscriptionPeriod) {
        this.sku = sku;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    @Override
    public String toString() {
        // The real class prints its original JSON after the prefix, while this prints the id,
        // price and period.
        return "SkuDetails: " + sku + " " + price + " " + subscriptionPeriod;
    }
}

// Stand-in for Play Billing's BillingClient (com.android.billingclient:billing, not served). It
// answers unpaid: the connection sets up OK, a details query answers from the small catalogue below,
// queryPurchases answers OK with no purchase, and launchBillingFlow answers USER_CANCELED.
// Only a test's own call to addTestPurchase records an owned subscription for later queries.
// Answers to listeners arrive on the main looper, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class BillingClient {

    /** The store's catalogue: the three subscriptions the app offers. */
    private static final List<SkuDetails> CATALOGUE = Arrays.asList(
            new SkuDetails("download_1_week", "$1.99", 1_990_000L, "P1W"),
            new SkuDetails("download_1_month", "$4.99", 4_990_000L, "P1M"),
            new SkuDetails("download_1_year", "$29.99", 29_990_000L, "P1Y"));

    /** Subscriptions owned on this device; only addTestPurchase adds to it. */
    private static final List<Purchase> ownedPurchases = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // context is ignored here, while the real builder keeps it and refuses to build without
        // one.
        return new Builder();
    }

    /**
     * For tests only: records an owned, not yet acknowledged subscription to sku, which later
     * queryPurchases(SUBS) calls return.
     */
    public static void addTestPurchase(String sku) {
        synchronized (ownedPurchases) {
            ownedPurchases.add(new Purchase("test-purchase-" + sku));
        }
    }

    /** For tests only: forgets every purchase that addTestPurchase recorded. */
    public static void clearTestPurchases() {
        synchronized (ownedPurchases) {
            ownedPurchases.clear();
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always succeeds here and onBillingServiceDisconnected is never called, while the
        // real client binds to the Play Store service and can report failure or loss of the
        // connection.
        handler.post(() -> {
            connected = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        connected = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        List<Purchase> purchases = new ArrayList<>();
        if (SkuType.SUBS.equals(skuType)) {
            synchronized (ownedPurchases) {
                purchases.addAll(ownedPurchases);
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!connected) {
            handler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        handler.post(() -> {
            List<SkuDetails> details = new ArrayList<>();
            if (SkuType.SUBS.equals(params.getSkuType())) {
                for (SkuDetails sku : CATALOGUE) {
                    if (params.getSkusList().contains(sku.getSku())) {
                        details.add(sku);
                    }
                }
            }
            responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
        });
    }

    /** The user always leaves the purchase screen without paying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The real client returns OK once its purchase screen shows and sends the user's choice
        // later through onPurchasesUpdated, while here both say USER_CANCELED whatever params
        // holds.
        BillingResult result = new BillingResult(BillingResponseCode.USER_CANCELED);
        handler.post(() -> listener.onPurchasesUpdated(result, null));
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        synchronized (ownedPurchases) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    purchase.setAcknowledged();
                }
            }
        }
        // This answers OK even for an unknown token or with no connection, while the real client
        // answers SERVICE_DISCONNECTED when not ready.
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    public @interface SkuType {
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public static final class Builder {
        private boolean pendingPurchasesEnabled;
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // The real client refuses to build without these two.
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(listener);
        }
    }
}

package com.privedex.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.privedex.settings.AppPreferences;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Returns the same shared instance on every call; init must run on it before any method that uses
 * billingClient.
 */
public class BillingUtils implements PurchasesUpdatedListener, BillingClientStateListener {
    private BillingClient billingClient;
    private static BillingUtils instance;

    /**
     * Starts from a BillingState seeded with the stored VIP flag, so subscribers see the last
     * known status before billing connects.
     */
    private BehaviorSubject<BillingState> purchaseStateSubject = BehaviorSubject.createDefault(new BillingState());
    /**
     * Empty until querySkuDetails succeeds; an empty value also makes getSkuDetailsObservable
     * query again.
     */
    private BehaviorSubject<List<SkuDetails>> skuDetailsSubject = BehaviorSubject.createDefault(Collections.emptyList());

    private List<String> skuIds = Arrays.asList(
            "download_1_week",
            "download_1_month",
            "download_1_year");

    /**
     * A null argument leaves that field as it was. For example, publishState(true, null) writes
     * VIP true to preferences, sets subscribed, keeps acknowledged, and re-emits. The same
     * BillingState object is changed in place and emitted again.
     */
    private void publishState(Boolean isSubscribed, Boolean isAcknowledged) {
        BillingState billingState = purchaseStateSubject.getValue();
        billingState.setSubscribed(purchaseStateSubject.getValue().isSubscribed());

        Log.d("LOG_BillingUtil", "setValueCallback: " + isSubscribed);

        if (isSubscribed != null) {
            AppPreferences.setVip(isSubscribed);
            billingState.setSubscribed(isSubscribed);
        }

        if (isAcknowledged != null) {
            billingState.acknowledged = isAcknowledged;
        }
        purchaseStateSubject.onNext(billingState);
    }

    private boolean hasAcknowledgedPurchase() {
        // Asks the billing client for this app's subscription purchases and returns the result
        // directly, with no callback, so it needs a connected client.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchases = purchasesResult.getPurchasesList();
            if (purchases != null && purchases.size() > 0) {
                Log.d("LOG_BillingUtil", "checkHasPurchaseAcknowledged: " + purchases);
                for (Purchase purchase : purchases) {
                    // The first purchase in PURCHASED state decides the result and is acknowledged
                    // as a side effect; pending purchases do not count.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        acknowledgePurchase(purchase);
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        }
        return false;
    }

    private void acknowledgePurchase(Purchase purchase) {
        // Purchases already acknowledged are skipped, and the acknowledge result is ignored.
        if (billingClient != null && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(params, billingResult -> {
            });
        }
    }

    public static BillingUtils getInstance() {
        if (instance == null) {
            synchronized (BillingUtils.class) {
                instance = new BillingUtils();
            }
        }
        return instance;
    }

    /**
     * Mutable state object shared across emissions of purchaseStateSubject; subscribers holding an
     * earlier emission see later changes too.
     */
    public static class BillingState {
        boolean subscribed;
        boolean acknowledged;

        public BillingState() {
            this.subscribed = AppPreferences.isVip();
            this.acknowledged = false;
        }

        public void setSubscribed(boolean value) {
            subscribed = value;
        }

        public boolean isAcknowledged() {
            return acknowledged;
        }

        public boolean isSubscribed() {
            return subscribed;
        }
    }

    /**
     * Emits only when the response is OK with a non-null list; on failure the previous value
     * stays.
     */
    private void querySkuDetails() {
        SkuDetailsParams.Builder params = SkuDetailsParams
                .newBuilder()
                .setSkusList(skuIds)
                .setType(BillingClient.SkuType.SUBS);

        billingClient.querySkuDetailsAsync(
                params.build(),
                (billingResult, skuDetailsList) -> {
                    if (billingResult == null) return;
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        skuDetailsSubject.onNext(skuDetailsList);
                    }
                });
    }

    private void startConnection() {
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Reconnects right away, which leads to onBillingSetupFinished running again.
        startConnection();
    }

    public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails) {
        // Before init the client is null and this does nothing; the result arrives later through
        // onPurchasesUpdated.
        if (billingClient != null) {
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            builder.setSkuDetails(skuDetails);
            BillingFlowParams billingFlowParams = builder.build();
            billingClient.launchBillingFlow(activity, billingFlowParams);
        }
    }

    public void init(Context context) {
        BillingClient.Builder builder = BillingClient.newBuilder(context);
        // The billing library requires pending purchases to be enabled before build().
        builder.enablePendingPurchases();
        builder.setListener(this);
        billingClient = builder.build();
        startConnection();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Both steps need a connected client, so they run only after setup reports OK.
            querySkuDetails();
            publishState(hasAcknowledgedPurchase(), null);
        } else if (billingResult != null) {
            Log.d("xxx", String.valueOf(billingResult.getResponseCode()));
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult == null) return;
        int responseCode = billingResult.getResponseCode();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // Two separate emissions: the first marks acknowledged before the
                            // acknowledge request is even sent, and the second sets subscribed and
                            // the VIP preference.
                            publishState(null, true);
                            publishState(true, null);
                            acknowledgePurchase(purchase);
                        }
                    }
                }
                return;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                // A cancelled flow marks the state unacknowledged and leaves subscription and the
                // VIP preference unchanged.
                publishState(null, false);
                return;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // Already owned triggers a fresh check of existing purchases, which also
                // acknowledges the first purchased one.
                publishState(hasAcknowledgedPurchase(), null);
                return;
        }
    }

    public void endConnection() {
        billingClient.endConnection();
    }

    public BehaviorSubject<List<SkuDetails>> getSkuDetailsObservable() {
        // Queries again while no products are known; this needs init to have built the client.
        if (skuDetailsSubject.getValue().size() == 0)
            querySkuDetails();
        return skuDetailsSubject;
    }

    public BehaviorSubject<BillingState> getPurchaseStateObservable() {
        return purchaseStateSubject;
    }
}

/*
 * Shows a subscription screen with week, month and year plans, lets the user pick one and starts a
 * purchase for the chosen product through BillingUtils. onCreate subscribes to two billing streams
 * held in one CompositeDisposable. Product details fill products, click the year rows and fill the
 * price and saving labels. Purchase-state updates set the purchasing flag and close the screen
 * once subscribed. onSelectedItem turns a tapped row into selectedIndex, which onPurchase then
 * uses. The static PurchaseCallback hears onCancel from finishWithResult and onStopped from
 * onStop, and callbackNotified silences onStopped after onCancel has fired.
 */
package com.privedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.SkuDetails;
import com.bumptech.glide.Glide;
import com.center.controlcenter.R;
import com.privedex.animation.ActivityTransitions;
import com.privedex.util.BillingUtils;
import com.privedex.util.InterstitialAdUtils;
import com.privedex.util.SubscriptionPeriodUtils;

import app.purchase.databinding.ActivityPurchaseBinding;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public class PurchaseActivity extends AppCompatActivity {
    /**
     * Static, so setListener can set it without an instance and the value stays for later
     * instances until replaced. A null listener means no callbacks fire.
     */
    private static PurchaseCallback sListener;
    private ActivityPurchaseBinding binding;
    private BillingUtils billing;
    /**
     * Filled only by the sku-details subscription, which appends and never clears, so a second
     * emission adds to the same list. selectedIndex indexes into this list.
     */
    private List<SkuDetails> products = new ArrayList<>();
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Keeps onPurchase from launching a second flow. It is set true there, overwritten by each
     * purchase-state emission and reset by onBackPressed.
     */
    private boolean purchasing = false;
    private boolean fromMain = false;
    /**
     * Set once onCancel has been sent, after which neither callback fires again from this
     * instance.
     */
    private boolean callbackNotified = false;
    /**
     * Index into products of the chosen plan. It starts at 0, so with no tap the first product is
     * the one bought.
     */
    private int selectedIndex;

    public static void setListener(PurchaseCallback listener) {
        sListener = listener;
    }

    /**
     * Sets selectedIndex to the first product whose getSku() equals id. If nothing matches,
     * selectedIndex keeps its previous value, which starts at 0.
     */
    private void findSelectedIndex(List<SkuDetails> result, String id) {
        for (int i = 0; i < result.size(); i++) {
            SkuDetails item = result.get(i);
            Log.d("LOG_PurchaseActivity", "getCurrentPositionSelected: " + item.getSku());
            // Exact, case-sensitive match on the sku string; the break makes the first hit win
            // when skus repeat.
            if (item.getSku().equals(id)) {
                selectedIndex = i;
                break;
            }
        }
        Log.d("LOG_PurchaseActivity", "getCurrentPositionSelected: " + selectedIndex + " - " + result);
    }

    /**
     * The first pass finds the product with the lowest getPriceAmountMicros() and turns it into a per-day figure,
     * defaultPrice. Each plan's per-day figure is then compared with it. Example: getPriceAmountMicros() = 7000 with
     * a period of ("1", "Week") gives 7 days, so defaultPrice is 1000.
     */
    private void updatePrices(List<SkuDetails> result) {
        long min = Long.MAX_VALUE;
        long defaultPrice = Long.MAX_VALUE;

        for (int i = 0; i < result.size(); i++) {
            SkuDetails item = result.get(i);

            // Only a strictly lower price replaces min, so on a tie the earlier product sets
            // defaultPrice.
            if (item.getPriceAmountMicros() < min) {
                min = item.getPriceAmountMicros();

                AbstractMap.SimpleEntry<String, String> e = SubscriptionPeriodUtils.parsePeriod(item.getSubscriptionPeriod());
                // If the cheapest product's period can't be parsed, min still moves but
                // defaultPrice keeps whatever value it had before.
                if (e != null) {
                    // The key is the count and the value the unit, as in ("1", "Week").
                    // Integer.parseInt throws NumberFormatException if the key is not a plain
                    // integer.
                    int days = Integer.parseInt(e.getKey());
                    // any other unit keeps the raw count
                    long day = days;
                    switch (e.getValue()) {
                        case "Week":
                            day = days * 7L;
                            break;

                        case "Month":
                            day = days * 30L;
                            break;
                    }

                    // Integer division in micros, remainders dropped: 7000 / 7 = 1000, and 7005 /
                    // 7 is also 1000.
                    defaultPrice = item.getPriceAmountMicros() / day;
                }
            }
        }

        // Second pass writes period, price text and saving into both the top and the bottom copy
        // of each known plan. Skus other than the three cases below are skipped.
        for (int i = 0; i < result.size(); i++) {
            SkuDetails item = result.get(i);
            AbstractMap.SimpleEntry<String, String> e = SubscriptionPeriodUtils.parsePeriod(item.getSubscriptionPeriod());
            int days = Integer.parseInt(e.getKey());

            switch (item.getSku()) {
                case "download_1_week": {
                    binding.weekNumber.setText(e.getKey());
                    binding.weekText.setText(e.getValue());
                    binding.weekPrice.setText(item.getPrice());

                    binding.weekNumberBottom.setText(e.getKey());
                    binding.weekTextBottom.setText(e.getValue());
                    binding.weekPriceBottom.setText(item.getPrice());

                    // Same per-day formula as the first pass uses for a week unit, so the cheapest
                    // week plan compares equal to defaultPrice and gets the origin label instead
                    // of a percentage.
                    long d = item.getPriceAmountMicros() / (days * 7L);

                    if (defaultPrice == d) {
                        binding.savingWeek.setText(getString(R.string.origin));
                        binding.savingWeekBottom.setText(getString(R.string.origin));
                    } else {
                        // Saving percent is (1 - d / defaultPrice) * 100, truncated toward zero by
                        // the casts. Example: d = 750 against defaultPrice = 1000 gives 25.
                        binding.savingWeek.setText(getString(R.string._save, (int) (long) ((1 - (double) d / (double) defaultPrice) * 100)));
                        binding.savingWeekBottom.setText(getString(R.string._save, (int) (long) ((1 - (double) d / (double) defaultPrice) * 100)));
                    }
                }
                break;

                case "download_1_month": {
                    binding.monthNumber.setText(e.getKey());
                    binding.monthText.setText(e.getValue());
                    binding.monthPrice.setText(item.getPrice());

                    binding.monthNumberBottom.setText(e.getKey());
                    binding.monthTextBottom.setText(e.getValue());
                    binding.monthPriceBottom.setText(item.getPrice());

                    // Thirty days per month, matching the first pass, so a cheapest month plan
                    // also lands in the origin branch.
                    long d = item.getPriceAmountMicros() / (days * 30L);
                    if (defaultPrice == d) {
                        binding.savingMonth.setText(getString(R.string.origin));
                        binding.savingMonthBottom.setText(getString(R.string.origin));
                    } else {
                        binding.savingMonth.setText(getString(R.string._save, (int) (long) ((1 - (double) d / (double) defaultPrice) * 100)));
                        binding.savingMonthBottom.setText(getString(R.string._save, (int) (long) ((1 - (double) d / (double) defaultPrice) * 100)));
                    }
                }
                break;

                case "download_1_year": {
                    binding.yearNumber.setText(e.getKey());
                    binding.yearText.setText(e.getValue());
                    binding.yearPrice.setText(item.getPrice());

                    binding.yearNumberBottom.setText(e.getKey());
                    binding.yearTextBottom.setText(e.getValue());
                    binding.yearPriceBottom.setText(item.getPrice());

                    // This divisor multiplies the count by 30, the same as the month case.
                    long d = item.getPriceAmountMicros() / (days * 30L);
                    if (defaultPrice == d) {
                        binding.savingYear.setText(getString(R.string.origin));
                        binding.savingYearBottom.setText(getString(R.string.origin));
                    } else {
                        binding.savingYear.setText(getString(R.string._save, (int) (long) ((1 - (double) d / (double) defaultPrice) * 100)));
                        binding.savingYearBottom.setText(getString(R.string._save, (int) (long) ((1 - (double) d / (double) defaultPrice) * 100)));
                    }
                }
                break;
            }
        }
    }

    private void initExtras() {
        readIntentExtras();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // fromMain is true only when the launching intent carries MAIN_ACTIVITY set to true; a
        // missing extra gives false.
        fromMain = intent.getBooleanExtra("MAIN_ACTIVITY", false);
    }

    /**
     * Reached from the purchase-state stream once it reports a subscription. onCancel fires at
     * most once per instance, MainActivity is reopened only if this screen was opened from it, and
     * then the screen finishes.
     */
    private void finishWithResult() {
        // listener: onCancel
        if (sListener != null && !callbackNotified) {
            sListener.onCancel();
            callbackNotified = true;
        }

        if (fromMain) {
            Intent intent = new Intent(PurchaseActivity.this, MainActivity.class);
            startActivity(intent);
            ActivityTransitions.applyEnterTransition(PurchaseActivity.this);
        }
        finish();
    }

    /**
     * Delegates to InterstitialAdUtils.showInterstitial(); it does not call finish() itself.
     */
    public void dismiss() {
        InterstitialAdUtils.showInterstitial();
    }

    /**
     * purchasing is cleared on every back press, so onPurchase can launch again. While the bottom
     * layout is hidden, back swaps the top layout for it instead of leaving; once it is visible,
     * back finishes the screen.
     */
    @Override
    public void onBackPressed() {
        if (purchasing) {
            purchasing = false;
        }

        if (binding.bottomLayout.getVisibility() == View.GONE) {
            binding.topLayout.setVisibility(View.GONE);
            binding.bottomLayout.setVisibility(View.VISIBLE);
        } else {
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Takes a View, the signature Android uses for android:onClick handlers, and only forwards to
     * dismiss().
     */
    public void onClose(View view) {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPurchaseBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // banner
        Glide.with(this).load(getResources().getDrawable(R.drawable.banner_purchase)).into(binding.banner);

        // billing
        billing = BillingUtils.getInstance();
        // The singleton receives this activity; onDestroy later calls endConnection on the same
        // instance.
        billing.init(this);

        // Each emission is appended to products. Only once products holds more than one item are
        // the year rows of both copies clicked programmatically. The labels are then filled from
        // this emission's list, not from the whole accumulated products.
        disposables.add(billing.getSkuDetailsObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(skuDetails -> {
                    products.addAll(skuDetails);

                    if (products.size() > 1) {
                        binding.yearLayout.performClick();
                        binding.yearLayoutBottom.performClick();

                        // The subscriber already runs on the main thread through observeOn, so
                        // runOnUiThread runs updatePrices at once rather than posting it.
                        runOnUiThread(() -> {
                            updatePrices(skuDetails);
                        });
                    }
                }));

        // state.isAcknowledged() mirrors the purchasing flag; state.isSubscribed() true ends the screen through
        // finishWithResult.
        disposables.add(billing.getPurchaseStateObservable()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> {
                    purchasing = state.isAcknowledged();
                    if (state.isSubscribed()) {
                        finishWithResult();
                    }
                }));

        initExtras();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear() disposes both subscriptions before billing.endConnection() runs, so no stream
        // callback reaches this destroyed activity afterwards.
        disposables.clear();
        billing.endConnection();
    }

    /**
     * Nothing happens until products has arrived or while a purchase is marked as in progress.
     * Otherwise it marks purchasing, shows a wait toast and launches the flow for the selected
     * product.
     */
    public void onPurchase(View view) {
        if (products.size() > 0) {
            if (products.size() > 0 && !purchasing) {
                purchasing = true;
                Toast.makeText(this, getString(R.string.wait_show_purchase), Toast.LENGTH_SHORT).show();

                billing.launchPurchaseFlow(this, products.get(selectedIndex));
            }
        }
    }

    /**
     * Shared click handler for the six plan rows. Any view that is neither a week nor a month row
     * is treated as a year row. Only the check marks of the copy that was tapped change; the other
     * copy keeps its own.
     */
    public void onSelectedItem(View view) {
        Log.d("LOG_PurchaseActivity", "onSelectedItem: " + view.getId() + " : " + binding.weekLayout.getId() + " - " + binding.monthLayout.getId() + " - " + binding.yearLayout.getId());

        if (view.getId() != binding.weekLayout.getId() && view.getId() != binding.weekLayoutBottom.getId()) {
            if (view.getId() != binding.monthLayout.getId() && view.getId() != binding.monthLayoutBottom.getId()) {
                // year layout
                findSelectedIndex(products, "download_1_year");
                if (view.getId() == binding.yearLayout.getId()) {
                    binding.weekSelected.setVisibility(View.GONE);
                    binding.monthSelected.setVisibility(View.GONE);
                    binding.yearSelected.setVisibility(View.VISIBLE);
                } else {
                    binding.weekSelectedBottom.setVisibility(View.GONE);
                    binding.monthSelectedBottom.setVisibility(View.GONE);
                    binding.yearSelectedBottom.setVisibility(View.VISIBLE);
                }
            } else {
                // Month layout
                findSelectedIndex(products, "download_1_month");
                if (view.getId() != binding.monthLayout.getId()) {
                    binding.weekSelectedBottom.setVisibility(View.GONE);
                    binding.monthSelectedBottom.setVisibility(View.VISIBLE);
                    binding.yearSelectedBottom.setVisibility(View.GONE);
                } else {
                    binding.weekSelected.setVisibility(View.GONE);
                    binding.monthSelected.setVisibility(View.VISIBLE);
                    binding.yearSelected.setVisibility(View.GONE);
                }
            }
        } else {
            findSelectedIndex(products, "download_1_week");
            // week layout
            if (view.getId() != binding.weekLayout.getId()) {
                binding.weekSelectedBottom.setVisibility(View.VISIBLE);
                binding.monthSelectedBottom.setVisibility(View.GONE);
                binding.yearSelectedBottom.setVisibility(View.GONE);
            } else {
                binding.weekSelected.setVisibility(View.VISIBLE);
                binding.monthSelected.setVisibility(View.GONE);
                binding.yearSelected.setVisibility(View.GONE);
            }
        }

        // Reads the product at selectedIndex; with an empty products list this get throws
        // IndexOutOfBoundsException.
        binding.continuePrice.setText(products.get(selectedIndex).getPrice());
    }

    @Override
    protected void onStop() {
        super.onStop();

        // listener: onStopped
        if (sListener != null && !callbackNotified) {
            // Fires on every stop until onCancel has been sent, so it can be called many times per
            // instance.
            sListener.onStopped();
        }
    }

    /**
     * Package-private: callers outside com.privedex.activity cannot implement it.
     */
    interface PurchaseCallback {
        void onStopped();
        void onCancel();
    }
}

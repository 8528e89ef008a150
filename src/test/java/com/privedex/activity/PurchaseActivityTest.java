/*
 * Checks the purchase screen reached from the main screen's upgrade entry and its dialog. The
 * three plans show fixed prices and savings, the yearly plan starts selected, and the continue
 * button repeats the chosen price. Continue starts the billing flow with a wait toast. A cancelled
 * answer keeps the screen open, stores no premium and lets a new flow start. Back first swaps to a
 * second plan layout, then closes.
 */
package com.privedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.center.controlcenter.R;
import com.privedex.AppTest;
import com.privedex.RunApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.purchase.databinding.ActivityPurchaseBinding;

/** J16: the purchase screen's plans, selection, billing flow and back key. */
public class PurchaseActivityTest extends AppTest {

    @Test
    public void upgradeShowsPlansAndContinueLaunchesTheFlowForTheSelectedPlan() throws Exception {
        Activity main = RunApp.launch();
        main.findViewById(R.id.main_other_vip_container).performClick();
        // The upgrade entry opens a dialog whose btRate button starts the purchase screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btRate).performClick();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        idle();
        ActivityPurchaseBinding binding = binding(activity);

        assertPlan(binding.weekPrice, "$1.99", binding.savingWeek, "Original price");
        assertPlan(binding.monthPrice, "$4.99", binding.savingMonth, "Save 41%");
        assertPlan(binding.yearPrice, "$29.99", binding.savingYear, "Save 70%");
        assertEquals(View.VISIBLE, binding.yearSelected.getVisibility());
        assertEquals("$29.99", binding.continuePrice.getText().toString());

        // Picking week moves the selection mark and the continue price together.
        binding.weekLayout.performClick();
        assertEquals(View.VISIBLE, binding.weekSelected.getVisibility());
        assertEquals(View.GONE, binding.yearSelected.getVisibility());
        assertEquals("$1.99", binding.continuePrice.getText().toString());

        activity.findViewById(R.id.cslContinue).performClick();
        assertEquals("Please wait…", ShadowToast.getTextOfLatestToast());
        idle(); // the store answers: cancelled
        assertFalse(activity.isFinishing());
        assertFalse(prefs().getBoolean("is_premium", true));
        // Counting toasts shows that the second tap started a fresh flow instead of being ignored
        // as one still running.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.cslContinue).performClick(); // a new flow may start
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void backShowsTheSecondLayoutOnceThenCloses() {
        // Built without an intent, so the screen does not need to be reached from the main screen.
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        idle();
        ActivityPurchaseBinding binding = binding(activity);

        activity.onBackPressed();
        // The first back does not close: it hides the top layout and shows the bottom one, with
        // weekly and yearly plans.
        assertEquals(View.GONE, binding.topLayout.getVisibility());
        assertEquals(View.VISIBLE, binding.bottomLayout.getVisibility());
        assertPlan(binding.weekPriceBottom, "$1.99", binding.savingWeekBottom, "Original price");
        assertPlan(binding.yearPriceBottom, "$29.99", binding.savingYearBottom, "Save 70%");
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static ActivityPurchaseBinding binding(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Data binding keeps the binding on the root view's tag under R.id.dataBinding, so it is
        // read from the content view's first child.
        return (ActivityPurchaseBinding) content.getChildAt(0).getTag(R.id.dataBinding);
    }

    private static void assertPlan(TextView price, String expectedPrice, TextView saving, String expectedSaving) {
        assertEquals(expectedPrice, price.getText().toString());
        assertEquals(expectedSaving, saving.getText().toString());
    }
}

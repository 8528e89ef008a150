/*
 * Checks that premium state at launch comes only from the store's owned purchases. A stored true
 * flag is overwritten when nothing is owned. An owned download_1_year purchase sets the flag, adds
 * PRO to the title, and hides the upgrade entry and every ad container. A purchase flow that the
 * store cancels must leave that state as it was.
 */
package com.privedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.center.controlcenter.R;
import com.privedex.AppTest;
import com.privedex.RunApp;
import com.privedex.util.BillingUtils;

import org.junit.Test;

/** J17: the licence state comes from the store's owned subscriptions. */
public class PremiumStateTest extends AppTest {

    @Test
    public void storeWithoutPurchaseStoresNotPremium() throws Exception {
        prefs().putBoolean("is_premium", true); // left from an earlier start

        Activity main = RunApp.launch();

        // The default is true here, so only a stored false passes.
        assertFalse(prefs().getBoolean("is_premium", true));
        assertEquals("Control Center", title(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_other_vip_container).getVisibility());
    }

    @Test
    public void ownedSubscriptionMakesTheUserProAndACancelledFlowKeepsIt() throws Exception {
        BillingClient.addTestPurchase("download_1_year");

        Activity main = RunApp.launch();

        assertTrue(prefs().getBoolean("is_premium", false));
        assertEquals("Control Center PRO", title(main));
        assertEquals(View.GONE, main.findViewById(R.id.main_other_vip_container).getVisibility());
        for (int id : AdsTest.AD_CONTAINERS) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }

        // The flow's cancelled answer arrives on idle and must not undo the owned state.
        BillingUtils.getInstance().launchPurchaseFlow(main, null);
        idle(); // the store answers: cancelled
        assertEquals("Control Center PRO", title(main));
        assertEquals(View.GONE, main.findViewById(R.id.main_other_vip_container).getVisibility());
    }

    private static String title(Activity main) {
        return ((TextView) main.findViewById(R.id.tv_app_title)).getText().toString();
    }
}

/*
 * Concrete binding built from an inflated purchase layout. sViewsWithIds gives each layout id a
 * slot in the 62-entry array that mapBindings fills from the view tree, and the private
 * constructor passes those slots to the parent constructor in its parameter order. Slot 0 holds
 * the root FrameLayout. The layout has no variables or observed fields, so executeBindings only
 * clears the dirty flags; the constructor and invalidateAll set them and request a rebind.
 */
package app.purchase.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Created by the mapper from a root view whose tag identifies the purchase layout.
 */
public class ActivityPurchaseBindingImpl extends ActivityPurchaseBinding  {

    /**
     * Null because the layout includes no other bound layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes =
        null;
    /**
     * Slots 1 to 61 are given to view ids. Slot 0 is left for the root, which the constructor
     * reads from bindings[0].
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Example: cstlTop gets slot 1, so bindings[1] is passed as the cstlTop parameter and ends
        // up in the topLayout field.
        sViewsWithIds.put(com.center.controlcenter.R.id.cstlTop, 1);
        sViewsWithIds.put(com.center.controlcenter.R.id.banner, 2);
        sViewsWithIds.put(com.center.controlcenter.R.id.guideFour, 3);
        sViewsWithIds.put(com.center.controlcenter.R.id.cslContainerSubscription, 4);
        sViewsWithIds.put(com.center.controlcenter.R.id.cslBackground, 5);
        sViewsWithIds.put(com.center.controlcenter.R.id.viewWeekSelected, 6);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvSavingWeek, 7);
        sViewsWithIds.put(com.center.controlcenter.R.id.llWeek, 8);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvWeekNumber, 9);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvWeekText, 10);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvWeekPrice, 11);
        sViewsWithIds.put(com.center.controlcenter.R.id.viewLineThree, 12);
        sViewsWithIds.put(com.center.controlcenter.R.id.viewYearSelected, 13);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvSavingYear, 14);
        sViewsWithIds.put(com.center.controlcenter.R.id.llYear, 15);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvYearNumber, 16);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvYearText, 17);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvYearPrice, 18);
        sViewsWithIds.put(com.center.controlcenter.R.id.viewLineSix, 19);
        sViewsWithIds.put(com.center.controlcenter.R.id.viewMonthSelected, 20);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvSavingMonth, 21);
        sViewsWithIds.put(com.center.controlcenter.R.id.llMonth, 22);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvMonthNumber, 23);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvMonthText, 24);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvMonthPrice, 25);
        sViewsWithIds.put(com.center.controlcenter.R.id.guideThree, 26);
        sViewsWithIds.put(com.center.controlcenter.R.id.guideSix, 27);
        sViewsWithIds.put(com.center.controlcenter.R.id.cslContinue, 28);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvContinue, 29);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvContinuePrice, 30);
        sViewsWithIds.put(com.center.controlcenter.R.id.cstlBottom, 31);
        sViewsWithIds.put(com.center.controlcenter.R.id.guide_h_bottom, 32);
        sViewsWithIds.put(com.center.controlcenter.R.id.imgIcon, 33);
        sViewsWithIds.put(com.center.controlcenter.R.id.lnWhynot, 34);
        // Ids ending in _bot fill slots 35 to 58 and feed the Bottom parameters. For example,
        // llMonth_bot is slot 53, becomes llMonthBottom and is stored in monthLayoutBottom.
        sViewsWithIds.put(com.center.controlcenter.R.id.cslContainerSubscription_bot, 35);
        sViewsWithIds.put(com.center.controlcenter.R.id.cslBackground_bot, 36);
        sViewsWithIds.put(com.center.controlcenter.R.id.viewWeekSelected_bot, 37);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvSavingWeek_bot, 38);
        sViewsWithIds.put(com.center.controlcenter.R.id.llWeek_bot, 39);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvWeekNumber_bot, 40);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvWeekText_bot, 41);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvWeekPrice_bot, 42);
        sViewsWithIds.put(com.center.controlcenter.R.id.viewLineThree_bot, 43);
        sViewsWithIds.put(com.center.controlcenter.R.id.viewYearSelected_bot, 44);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvSavingYear_bot, 45);
        sViewsWithIds.put(com.center.controlcenter.R.id.llYear_bot, 46);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvYearNumber_bot, 47);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvYearText_bot, 48);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvYearPrice_bot, 49);
        sViewsWithIds.put(com.center.controlcenter.R.id.viewLineSix_bot, 50);
        sViewsWithIds.put(com.center.controlcenter.R.id.viewMonthSelected_bot, 51);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvSavingMonth_bot, 52);
        sViewsWithIds.put(com.center.controlcenter.R.id.llMonth_bot, 53);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvMonthNumber_bot, 54);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvMonthText_bot, 55);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvMonthPrice_bot, 56);
        sViewsWithIds.put(com.center.controlcenter.R.id.guideThree_bot, 57);
        sViewsWithIds.put(com.center.controlcenter.R.id.guideSix_bot, 58);
        // lnButton, tvContinue_bot and tvCancel take the last slots, 59 to 61.
        sViewsWithIds.put(com.center.controlcenter.R.id.lnButton, 59);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvContinue_bot, 60);
        sViewsWithIds.put(com.center.controlcenter.R.id.tvCancel, 61);
    }
    // views
    @NonNull
    private final FrameLayout rootFrame;

    /**
     * 62 is the array size: 61 id slots plus the root slot 0. Adding an id with a higher slot
     * requires raising this number.
     */
    public ActivityPurchaseBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 62, sIncludes, sViewsWithIds));
    }
    private ActivityPurchaseBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter list, not slot order. For example, bindings[2]
        // is the banner and bindings[5] is cslBackground. Each cast must match the view's real
        // type in the layout, or construction fails with a ClassCastException. The 0 passed before
        // them means no observed fields.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[36]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[35]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[28]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[31]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[3]
            , (androidx.constraintlayout.widget.Guideline) bindings[32]
            , (androidx.constraintlayout.widget.Guideline) bindings[27]
            , (androidx.constraintlayout.widget.Guideline) bindings[58]
            , (androidx.constraintlayout.widget.Guideline) bindings[26]
            , (androidx.constraintlayout.widget.Guideline) bindings[57]
            , (android.widget.ImageView) bindings[33]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[22]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[53]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[39]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[46]
            , (android.widget.LinearLayout) bindings[59]
            , (android.widget.LinearLayout) bindings[34]
            , (android.widget.TextView) bindings[61]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[60]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[54]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[56]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[55]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[52]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[45]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[41]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[47]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[49]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[48]
            , (android.view.View) bindings[19]
            , (android.view.View) bindings[50]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[43]
            , (android.view.View) bindings[20]
            , (android.view.View) bindings[51]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[37]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[44]
        );
        // Reading slot 0 as a FrameLayout requires the layout's root element to be a FrameLayout.
        this.rootFrame = (android.widget.FrameLayout) bindings[0];
        // Clears the plain string tag that identified the layout. setRootTag then attaches this
        // binding to the root so it can be found again from that view.
        this.rootFrame.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and asks for a rebind, so hasPendingBindings is true until the
        // first executeBindings.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // The flags are read and written under this lock here, in hasPendingBindings and in
        // invalidateAll, so every thread sees the same value.
        synchronized (this) {
            // There are no expressions to evaluate, so a bind pass only clears the flags, and
            // after it hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Nonzero from construction, or from any invalidateAll call, until executeBindings
            // runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            // With no variables, one bit is the only flag needed.
            mDirtyFlags = 1L;
        }
        // requestRebind schedules the pass that calls executeBindings.
        requestRebind();
    }

    /**
     * The layout declares no variables, so no variable id is accepted.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    /**
     * No observable fields are tracked, so no field change needs a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

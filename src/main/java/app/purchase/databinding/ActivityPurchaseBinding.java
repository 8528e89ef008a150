/*
 * Declares the binding type for the purchase layout. It holds public, non-null references to the
 * week, month and year option views in a top set and a bottom set, plus the banner, the continue
 * price text and the two outer containers. A subclass passes every mapped view into the
 * constructor, which keeps only some of them as fields. The inflate methods build an instance by
 * inflating the layout through the data binding library.
 */
package app.purchase.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the purchase screen layout.
 */
public abstract class ActivityPurchaseBinding extends ViewDataBinding {

    // views
    @NonNull
    public final ImageView banner;
        /**
         * Set from the cstlBottom parameter. Most field names differ from their layout ids, so the
         * constructor is the place to find which id fills each field.
         */
        @NonNull
    public final ConstraintLayout bottomLayout;
        @NonNull
    public final ConstraintLayout topLayout;
        @NonNull
    public final ConstraintLayout monthLayout;
        /**
         * Each field ending in Bottom is filled from the matching parameter of the second option
         * set. In the implementation those views come from ids ending in _bot.
         */
        @NonNull
    public final ConstraintLayout monthLayoutBottom;
        @NonNull
    public final ConstraintLayout weekLayout;
        @NonNull
    public final ConstraintLayout weekLayoutBottom;
        @NonNull
    public final ConstraintLayout yearLayout;
        @NonNull
    public final ConstraintLayout yearLayoutBottom;
        /**
         * Only the price text of the continue area is kept. tvContinue, tvContinueBottom and
         * tvCancel are accepted by the constructor but not stored.
         */
        @NonNull
    public final TextView continuePrice;
        @NonNull
    public final TextView monthNumber;
        @NonNull
    public final TextView monthNumberBottom;
        @NonNull
    public final TextView monthPrice;
        @NonNull
    public final TextView monthPriceBottom;
        @NonNull
    public final TextView monthText;
        @NonNull
    public final TextView monthTextBottom;
        @NonNull
    public final TextView savingMonth;
        @NonNull
    public final TextView savingMonthBottom;
        @NonNull
    public final TextView savingWeek;
        @NonNull
    public final TextView savingWeekBottom;
        @NonNull
    public final TextView savingYear;
        @NonNull
    public final TextView savingYearBottom;
        @NonNull
    public final TextView weekNumber;
        @NonNull
    public final TextView weekNumberBottom;
        @NonNull
    public final TextView weekPrice;
        @NonNull
    public final TextView weekPriceBottom;
        @NonNull
    public final TextView weekText;
        @NonNull
    public final TextView weekTextBottom;
        @NonNull
    public final TextView yearNumber;
        @NonNull
    public final TextView yearNumberBottom;
        @NonNull
    public final TextView yearPrice;
        @NonNull
    public final TextView yearPriceBottom;
        @NonNull
    public final TextView yearText;
        @NonNull
    public final TextView yearTextBottom;
        /**
         * Plain View references to the selection indicator of each option. They come from the
         * viewXxxSelected parameters.
         */
        @NonNull
    public final View monthSelected;
        @NonNull
    public final View monthSelectedBottom;
        @NonNull
    public final View weekSelected;
        @NonNull
    public final View weekSelectedBottom;
        @NonNull
    public final View yearSelected;
        @NonNull
    public final View yearSelectedBottom;

    /**
     * Parameter order must match the argument order in the implementation exactly, because each
     * argument is picked from the mapped array by position. The guidelines, cslBackground,
     * cslContainerSubscription, cslContinue, imgIcon, lnButton, lnWhynot and the viewLine views
     * are taken but dropped, so making any of them reachable needs a new field here.
     * localFieldCount is handed to the base class as the number of observed fields, and the
     * implementation passes 0.
     */
    protected ActivityPurchaseBinding(
        Object bindingComponent,
        View root,
        int localFieldCount,
        ImageView banner,
        ConstraintLayout cslBackground,
        ConstraintLayout cslBackgroundBottom,
        ConstraintLayout cslContainerSubscription,
        ConstraintLayout cslContainerSubscriptionBottom,
        ConstraintLayout cslContinue,
        ConstraintLayout cstlBottom,
        ConstraintLayout cstlTop,
        Guideline guideFour,
        Guideline guideHBottom,
        Guideline guideSix,
        Guideline guideSixBottom,
        Guideline guideThree,
        Guideline guideThreeBottom,
        ImageView imgIcon,
        ConstraintLayout llMonth,
        ConstraintLayout llMonthBottom,
        ConstraintLayout llWeek,
        ConstraintLayout llWeekBottom,
        ConstraintLayout llYear,
        ConstraintLayout llYearBottom,
        LinearLayout lnButton,
        LinearLayout lnWhynot,
        TextView tvCancel,
        TextView tvContinue,
        TextView tvContinueBottom,
        TextView tvContinuePrice,
        TextView tvMonthNumber,
        TextView tvMonthNumberBottom,
        TextView tvMonthPrice,
        TextView tvMonthPriceBottom,
        TextView tvMonthText,
        TextView tvMonthTextBottom,
        TextView tvSavingMonth,
        TextView tvSavingMonthBottom,
        TextView tvSavingWeek,
        TextView tvSavingWeekBottom,
        TextView tvSavingYear,
        TextView tvSavingYearBottom,
        TextView tvWeekNumber,
        TextView tvWeekNumberBottom,
        TextView tvWeekPrice,
        TextView tvWeekPriceBottom,
        TextView tvWeekText,
        TextView tvWeekTextBottom,
        TextView tvYearNumber,
        TextView tvYearNumberBottom,
        TextView tvYearPrice,
        TextView tvYearPriceBottom,
        TextView tvYearText,
        TextView tvYearTextBottom,
        View viewLineSix,
        View viewLineSixBottom,
        View viewLineThree,
        View viewLineThreeBottom,
        View viewMonthSelected,
        View viewMonthSelectedBottom,
        View viewWeekSelected,
        View viewWeekSelectedBottom,
        View viewYearSelected,
        View viewYearSelectedBottom
    ) {
        // The base constructor must run first; it records the root view and binding component that
        // the rest of the binding uses.
        super(bindingComponent, root, localFieldCount);
        // Each assignment copies a reference; no view is looked up or created here.
        this.banner = banner;
        this.bottomLayout = cstlBottom;
        this.topLayout = cstlTop;
        this.monthLayout = llMonth;
        this.monthLayoutBottom = llMonthBottom;
        this.weekLayout = llWeek;
        this.weekLayoutBottom = llWeekBottom;
        this.yearLayout = llYear;
        this.yearLayoutBottom = llYearBottom;
        this.continuePrice = tvContinuePrice;
        this.monthNumber = tvMonthNumber;
        this.monthNumberBottom = tvMonthNumberBottom;
        this.monthPrice = tvMonthPrice;
        this.monthPriceBottom = tvMonthPriceBottom;
        this.monthText = tvMonthText;
        this.monthTextBottom = tvMonthTextBottom;
        this.savingMonth = tvSavingMonth;
        this.savingMonthBottom = tvSavingMonthBottom;
        this.savingWeek = tvSavingWeek;
        this.savingWeekBottom = tvSavingWeekBottom;
        this.savingYear = tvSavingYear;
        this.savingYearBottom = tvSavingYearBottom;
        this.weekNumber = tvWeekNumber;
        this.weekNumberBottom = tvWeekNumberBottom;
        this.weekPrice = tvWeekPrice;
        this.weekPriceBottom = tvWeekPriceBottom;
        this.weekText = tvWeekText;
        this.weekTextBottom = tvWeekTextBottom;
        this.yearNumber = tvYearNumber;
        this.yearNumberBottom = tvYearNumberBottom;
        this.yearPrice = tvYearPrice;
        this.yearPriceBottom = tvYearPriceBottom;
        this.yearText = tvYearText;
        this.yearTextBottom = tvYearTextBottom;
        this.monthSelected = viewMonthSelected;
        this.monthSelectedBottom = viewMonthSelectedBottom;
        this.weekSelected = viewWeekSelected;
        this.weekSelectedBottom = viewWeekSelectedBottom;
        this.yearSelected = viewYearSelected;
        this.yearSelectedBottom = viewYearSelectedBottom;
    }

    // static methods
    @NonNull
    public static ActivityPurchaseBinding inflate(
        LayoutInflater inflater
    ) {
        // Delegates to the two-argument form with the default component from DataBindingUtil.
        return inflate(
            inflater,
            DataBindingUtil.getDefaultComponent()
        );
    }

    /**
     * This method receives {@link androidx.databinding.DataBindingComponent} as a parameter that contains the * components (views, adapters and methods) of bindings on a specific layout. If you want
     * to pass more parameters to bindings you should define a new {@link androidx.databinding.DataBindingComponent}.
     */
    @Deprecated
    @NonNull
    public static ActivityPurchaseBinding inflate(
        LayoutInflater inflater,
        Object component
    ) {
        // A null parent and attachToParent false mean the returned root is not attached, so the
        // caller must add binding.getRoot() to the window or a parent. The cast works because the
        // mapper creates an ActivityPurchaseBindingImpl for this layout once the root tag matches.
        return (ActivityPurchaseBinding) ViewDataBinding.inflateInternal(
            inflater,
            com.center.controlcenter.R.layout.activity_purchase,
            null,
            false,
            component
        );
    }

}

/*
 * Radio button that draws a filled circle when checked and an empty ring when not, both tinted
 * with the action-bar color. setChecked swaps the icon before the superclass records the state, so
 * the icon always tracks the latest call.
 */
package com.privedex.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.center.controlcenter.R;

public class ExtendRadioButton extends AppCompatRadioButton {


    public ExtendRadioButton(Context context) {
        super(context);
        initDrawables(context);
    }

    public ExtendRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables(context);
    }

    public ExtendRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables(context);
    }

    private void initDrawables(Context context) {
        checkedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_radio_button_checked_white_24dp);
        uncheckedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_radio_button_unchecked_white_24dp);
        // Both icons get the same color, so only the shape tells checked from unchecked.
        checkedDrawable.setColorFilter(getResources().getColor(R.color.action_bar), PorterDuff.Mode.SRC_ATOP);
        uncheckedDrawable.setColorFilter(getResources().getColor(R.color.action_bar), PorterDuff.Mode.SRC_ATOP);

        // setChecked(false) then swaps in the empty ring, so every new button starts unchecked.
        setButtonDrawable(checkedDrawable);
        setChecked(false);
    }

    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;

    @Override
    public void setChecked(boolean checked) {
        setButtonDrawable(checked ? checkedDrawable : uncheckedDrawable);
        super.setChecked(checked);
    }
}

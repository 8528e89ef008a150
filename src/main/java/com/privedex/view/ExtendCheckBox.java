/*
 * Check box that draws a filled box when checked and an outline box when not, each tinted with its
 * own color. The icon is swapped in setChecked before the superclass records the state, so the
 * shown icon matches the state after every call.
 */
package com.privedex.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.center.controlcenter.R;

public class ExtendCheckBox extends AppCompatCheckBox {
    public ExtendCheckBox(Context context) {
        super(context);
        initDrawables(context);
    }

    public ExtendCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables(context);
    }

    public ExtendCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables(context);
    }

    private void initDrawables(Context context) {
        checkedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_check_box_white_24dp);
        uncheckedDrawable = ContextCompat.getDrawable(context, R.drawable.ic_check_box_outline_blank_white_24dp);
        // SRC_ATOP paints the color over the icon's opaque pixels only, keeping its shape.
        checkedDrawable.setColorFilter(getResources().getColor(R.color.check_box_color_checked), PorterDuff.Mode.SRC_ATOP);
        uncheckedDrawable.setColorFilter(getResources().getColor(R.color.check_box_color), PorterDuff.Mode.SRC_ATOP);

        // setChecked(false) then swaps in the outline icon, so each new box starts unchecked.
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

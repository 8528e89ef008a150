/*
 * Linear layout that always makes itself square by setting its height to its measured width.
 */
package com.privedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RectangeLinearLayout extends LinearLayout {
    public RectangeLinearLayout(Context context) {
        super(context);
    }

    public RectangeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        // The children keep the sizes measured in the first pass; only this layout's height is
        // replaced.
        setMeasuredDimension(measuredWidth, measuredWidth * 1);
    }
}

/*
 * Linear layout that makes itself square by setting its width to its measured height.
 */
package com.privedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayoutHeight extends LinearLayout {
    public SquareLinearLayoutHeight(Context context) {
        super(context);
    }

    public SquareLinearLayoutHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLinearLayoutHeight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = getMeasuredHeight();
        // The first pass still decides the height, so the width a parent offers is overridden, not
        // respected.
        setMeasuredDimension(measuredHeight, measuredHeight);
    }
}

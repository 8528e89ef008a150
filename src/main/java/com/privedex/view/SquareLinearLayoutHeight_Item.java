/*
 * Linear layout that forces itself square from its measured height and sets equal margins of about
 * one ninth of that height on every side. Layouts made from XML are also long-clickable.
 */
package com.privedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayoutHeight_Item extends LinearLayout {
    public SquareLinearLayoutHeight_Item(Context context) {
        super(context);
    }

    public SquareLinearLayoutHeight_Item(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setLongClickable(true);
    }

    public SquareLinearLayoutHeight_Item(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setLongClickable(true);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = getMeasuredHeight();
        setMeasuredDimension(measuredHeight, measuredHeight);
        if (getLayoutParams() instanceof MarginLayoutParams) {
            // Example: height 92 gives 92 / 9.245 ≈ 9.95, truncated to 9; only MarginLayoutParams
            // can take margins, and requestLayout lets the parent apply them in a later pass.
            int i = (int) (measuredHeight / 9.245f);
            ((MarginLayoutParams) getLayoutParams()).setMargins(i, i, i, i);
            requestLayout();
        }
    }
}

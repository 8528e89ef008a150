/*
 * Frame layout that forces itself square from its measured width and sets equal margins of about
 * one ninth of that width on every side. Layouts made from XML are also long-clickable.
 */
package com.privedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayoutWidth extends FrameLayout {
    public SquareFrameLayoutWidth(Context context) {
        super(context);
    }

    public SquareFrameLayoutWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setLongClickable(true);
    }

    public SquareFrameLayoutWidth(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setLongClickable(true);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        setMeasuredDimension(measuredWidth, measuredWidth);
        if (getLayoutParams() instanceof MarginLayoutParams) {
            // Example: width 370 gives 370 / 9.245 ≈ 40.02, truncated to 40; requestLayout lets
            // the parent use the new margins in a later pass.
            int i = (int) (measuredWidth / 9.245f);
            ((MarginLayoutParams) getLayoutParams()).setMargins(i, i, i, i);
            requestLayout();
        }
    }


}

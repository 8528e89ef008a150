/*
 * Image view whose height always follows its measured width at 600:1050.
 */
package com.privedex.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CCImageView extends AppCompatImageView{


    public CCImageView(Context context) {
        super(context);
    }

    public CCImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        // Width 1050 gives 600 and width 350 gives 200; any remainder is dropped.
        setMeasuredDimension(measuredWidth, measuredWidth * 600 / 1050);
    }
}

/*
 * Image view whose height always follows its measured width at 500:1024.
 */
package com.privedex.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class BannerImageView extends AppCompatImageView {


    public BannerImageView(Context context) {
        super(context);
    }

    public BannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        // Integer math truncates: width 1024 gives 500, width 300 gives 146.
        setMeasuredDimension(measuredWidth, measuredWidth * 500 / 1024);
    }
}

/*
 * Image view that turns its parent's background to an off style at image level 0 and to an orange
 * style at any other level.
 */
package com.privedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.center.controlcenter.R;

public class ImageViewAirPlane extends AppCompatImageView {
    public ImageViewAirPlane(Context context) {
        super(context);
    }

    public ImageViewAirPlane(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewAirPlane(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageLevel(int level) {
        super.setImageLevel(level);
        // The parent is cast to View, so the view must sit in a View parent whenever its level is
        // set.
        if (level == 0) {
            ((View) getParent()).setBackgroundResource(R.drawable.control_item_setting_bg_off);
        } else
            ((View) getParent()).setBackgroundResource(R.drawable.control_item_setting_bg_orange);
    }
}

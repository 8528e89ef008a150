/*
 * Image view that swaps its own background by image level: a round off background at level 0 and
 * an orange one at any other level, without touching its parent.
 */
package com.privedex.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.center.controlcenter.R;

public class ImageViewAutoBrightness extends AppCompatImageView {
    public ImageViewAutoBrightness(Context context) {
        super(context);
    }

    public ImageViewAutoBrightness(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewAutoBrightness(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageLevel(int level) {
        super.setImageLevel(level);
        if (level == 0) {
            setBackgroundResource(R.drawable.control_item_setting_bg_off_cricle);
        } else
            setBackgroundResource(R.drawable.control_item_setting_bg_orange);
    }
}

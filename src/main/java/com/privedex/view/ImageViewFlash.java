/*
 * Image view that shows the flash-off icon in white at level 0 and the flash-on icon in its own
 * color otherwise, and swaps the parent's background to match.
 */
package com.privedex.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.center.controlcenter.R;

public class ImageViewFlash extends ImageView {
    public ImageViewFlash(Context context) {
        super(context);
    }

    public ImageViewFlash(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewFlash(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageLevel(int level) {
        super.setImageLevel(level);
        if (level == 0) {
            // The tint is set after setImageResource because loading a resource replaces the
            // drawable the filter goes on.
            setImageResource(R.drawable.ic_flash);
            getDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            ((View) getParent()).setBackgroundResource(R.drawable.control_item_bg);
        } else {
            setImageResource(R.drawable.ic_flash_on);
            getDrawable().setColorFilter(getResources().getColor(R.color.icon_flash_on), PorterDuff.Mode.SRC_ATOP);
            ((View) getParent()).setBackgroundResource(R.drawable.control_item_bg_white);
        }
    }
}

/*
 * Image view that swaps its grandparent's background by image level: plain style at 0, white style
 * at any other level.
 */
package com.privedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.center.controlcenter.R;

public class ImageViewRote extends AppCompatImageView {
    public ImageViewRote(Context context) {
        super(context);
    }

    public ImageViewRote(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewRote(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageLevel(int level) {
        super.setImageLevel(level);
        // Two getParent calls reach past the direct container, so both ancestors must be present
        // and the second a View.
        if (level == 0) {
            ((View) getParent().getParent()).setBackgroundResource(R.drawable.control_item_bg);
        } else
            ((View) getParent().getParent()).setBackgroundResource(R.drawable.control_item_bg_white);
    }
}

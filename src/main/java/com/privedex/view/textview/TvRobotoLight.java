/*
 * A text view that sets the typeface from DeviceUtil.getRobotoLight right after the superclass
 * constructor, in every constructor, so views built in code and views inflated with attributes get
 * the same face.
 */
package com.privedex.view.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.privedex.util.DeviceUtil;

public class TvRobotoLight extends AppCompatTextView {
    public TvRobotoLight(Context context) {
        super(context);
        setTypeface(DeviceUtil.getRobotoLight(context));
    }

    public TvRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(DeviceUtil.getRobotoLight(context));
    }

    public TvRobotoLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(DeviceUtil.getRobotoLight(context));
    }
}

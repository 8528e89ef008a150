/*
 * A text view that sets the typeface from DeviceUtil.getRobotoRegular right after the superclass
 * constructor, in every one of its constructors, so views built in code and views inflated with
 * attributes get the same face.
 */
package com.privedex.view.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.privedex.util.DeviceUtil;

public class TvRobotoRegular extends AppCompatTextView {
    public TvRobotoRegular(Context context) {
        super(context);
        setTypeface(DeviceUtil.getRobotoRegular(context));
    }

    public TvRobotoRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(DeviceUtil.getRobotoRegular(context));
    }

    public TvRobotoRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(DeviceUtil.getRobotoRegular(context));
    }
}

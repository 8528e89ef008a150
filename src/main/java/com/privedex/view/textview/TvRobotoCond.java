/*
 * A text view that sets the typeface from DeviceUtil.getRobotoCondensed right after the superclass
 * constructor, in every constructor, so views built in code and views inflated with attributes get
 * the same face.
 */
package com.privedex.view.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.privedex.util.DeviceUtil;

public class TvRobotoCond extends AppCompatTextView {
    public TvRobotoCond(Context context) {
        super(context);
        setTypeface(DeviceUtil.getRobotoCondensed(context));
    }

    public TvRobotoCond(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(DeviceUtil.getRobotoCondensed(context));
    }

    public TvRobotoCond(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(DeviceUtil.getRobotoCondensed(context));
    }
}

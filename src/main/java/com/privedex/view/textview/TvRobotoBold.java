/*
 * A text view that sets the typeface from DeviceUtil.getRobotoBold right after the superclass
 * constructor, in every constructor, so views built in code and views inflated with attributes get
 * the same face.
 */
package com.privedex.view.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.privedex.util.DeviceUtil;

public class TvRobotoBold extends AppCompatTextView {
    public TvRobotoBold(Context context) {
        super(context);
        setTypeface(DeviceUtil.getRobotoBold(context));
    }

    public TvRobotoBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(DeviceUtil.getRobotoBold(context));
    }

    public TvRobotoBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(DeviceUtil.getRobotoBold(context));
    }
}

/*
 * A plain TextView, not the AppCompat one, that sets the typeface from DeviceUtil.getRobotoThin
 * right after each superclass constructor. The four-argument constructor is marked for API 21
 * because the platform TextView only offers that constructor from that level on.
 */
package com.privedex.view.textview;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.privedex.util.DeviceUtil;

public class TvRobotoThin extends TextView {
    public TvRobotoThin(Context context) {
        super(context);
        setTypeface(DeviceUtil.getRobotoThin(context));
    }

    public TvRobotoThin(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(DeviceUtil.getRobotoThin(context));
    }

    public TvRobotoThin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(DeviceUtil.getRobotoThin(context));
    }

    @TargetApi(21)
    public TvRobotoThin(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setTypeface(DeviceUtil.getRobotoThin(context));
    }
}

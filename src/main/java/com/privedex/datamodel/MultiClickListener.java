/*
 * Separates single taps from double taps on a FloatingView by counting clicks within a 200 ms
 * window and calling the matching abstract callback.
 */
package com.privedex.datamodel;

import android.os.Handler;
import android.view.View;

import com.privedex.xhomebarview.floatingview.FloatingView;

public abstract class MultiClickListener implements View.OnClickListener {

    public int clickCount;

    public abstract void onDoubleClick(FloatingView v);

    public abstract void onSingleClick(FloatingView v);

    @Override
    public void onClick(final View view) {

        clickCount++;

        Handler handler = new Handler();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A second tap within 200 ms has already reset the count to zero, so this check
                // keeps the delayed runnable from also firing a single click.
                if (clickCount != 0) {
                    clickCount = 0;
                    onSingleClick((FloatingView) view);
                }
            }
        };

        if (clickCount == 1) {
            handler.postDelayed(runnable, 200);

        } else if (clickCount == 2) {
            clickCount = 0;
            onDoubleClick((FloatingView) view);
        }

    }
}

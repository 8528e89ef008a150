/*
 * Two callbacks bracket a row's drag or swipe: selected when it starts and cleared when it ends.
 */
package com.privedex.touch;

/**
 * Implemented by a view holder that shows when SwipeCallback picks its row up and lets it go.
 */
public interface ItemTouchViewHolder {

    void onItemSelected();

    void onItemCleared();
}

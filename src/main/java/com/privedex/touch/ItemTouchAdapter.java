/*
 * Row reorder and removal callbacks, each given positions in the list.
 */
package com.privedex.touch;

/**
 * Implemented by an adapter whose rows SwipeCallback can drag and swipe.
 */
public interface ItemTouchAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}

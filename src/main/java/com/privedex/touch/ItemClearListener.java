/*
 * Callback that receives a RecyclerView view holder through a single onItemClear method.
 */
package com.privedex.touch;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemClearListener {

    void onItemClear(RecyclerView.ViewHolder viewHolder);
}

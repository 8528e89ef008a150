/*
 * Edits the list it is given in place. A null element marks the separator row, a check-box row
 * click goes to the activity's toggleAppAt, and a press on the handle starts a drag through
 * dragListener. Each accepted move swaps two entries in the shared list, notifies the view and
 * saves at once through saveEnabledApps.
 */
package com.privedex.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.center.controlcenter.R;
import com.privedex.activity.ControlCenterSettingActivity;
import com.privedex.datamodel.ControlItem;
import com.privedex.touch.ItemClearListener;
import com.privedex.touch.ItemTouchAdapter;
import com.privedex.touch.ItemTouchViewHolder;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Rows of the shortcut editor over the activity's own list: enabled items, a null separator, then
 * the other items. A move whose span takes in the separator is not made, so items enter and leave
 * the enabled part by their check box only.
 */
public class ReorderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    private final ControlCenterSettingActivity activity;
    private final ItemClearListener dragListener;
    /**
     * Not copied: swaps made here change the list the caller passed in.
     */
    private final ArrayList<ControlItem> items;

    public ReorderAdapter(ControlCenterSettingActivity activity, ItemClearListener dragListener, ArrayList<ControlItem> items) {
        this.activity = activity;
        this.dragListener = dragListener;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Any null counts as a separator row, but onItemMove only uses the first null it finds.
        return items.get(position) == null ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_SEPARATOR) {
            return new SeparatorViewHolder(inflater.inflate(R.layout.item_reorder_separator, parent, false));
        }
        return new ItemViewHolder(inflater.inflate(R.layout.item_reorder, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Separator rows have nothing to bind.
        if (!(holder instanceof ItemViewHolder)) {
            return;
        }
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        ControlItem item = items.get(position);
        itemHolder.icon.setImageDrawable(item.getIcon());
        itemHolder.title.setText(item.getTitle());
        itemHolder.check.setChecked(item.isChecked());
        itemHolder.itemView.setOnClickListener(v -> {
            int pos = itemHolder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                // The position is read at click time, so a row moved by a drag still toggles the
                // right entry.
                activity.toggleAppAt(pos);
            }
        });
        // Touching the handle starts the drag at once.
        itemHolder.handle.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                dragListener.onItemClear(itemHolder);
            }
            // Returning false leaves the touch unconsumed, so other handlers still receive it.
            return false;
        });
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Example with the separator at 3: a move from 2 to 4 gives true against false and is
        // refused, while 1 to 2 is allowed. With no null in the list, indexOf gives -1 and every
        // comparison is false, so no move is refused.
        int separator = items.indexOf(null);
        if ((fromPosition < separator) != (toPosition < separator)) {
            return;
        }
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Saved on every accepted step of a drag, not only when the drag ends.
        activity.saveEnabledApps();
    }

    /**
     * Items leave the enabled part by being unchecked, not swiped away: the row is redrawn in place.
     */
    @Override
    public void onItemDismiss(int position) {
        // Redraws the row at its position so it shows again after the swipe.
        notifyItemChanged(position);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        final ImageView icon;
        final TextView title;
        final CheckBox check;
        final View handle;

        ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.reorder_icon);
            title = itemView.findViewById(R.id.reorder_title);
            check = itemView.findViewById(R.id.reorder_check);
            handle = itemView.findViewById(R.id.reorder_handle);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundResource(R.color.reorder_item_dragged);
        }

        @Override
        public void onItemCleared() {
            // Resource 0 clears the highlight that onItemSelected set.
            itemView.setBackgroundResource(0);
        }
    }

    static class SeparatorViewHolder extends RecyclerView.ViewHolder {
        SeparatorViewHolder(View itemView) {
            super(itemView);
        }
    }
}

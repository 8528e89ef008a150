/*
 * Shows ParcelableItem cells through ListAdapter, which diffs each submitted list against the
 * previous one on a background thread using DIFF_CALLBACK. Cells are inflated from item_all_app. A
 * tap is passed to the listener given at construction, with the item found at the row's current
 * position.
 */
package com.privedex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.center.controlcenter.R;
import com.privedex.datamodel.ParcelableItem;

import java.util.Objects;

/**
 * Grid of launchable apps, each cell an icon over its name. A tap hands the app's item to the
 * listener.
 */
public class AppAdapter extends ListAdapter<ParcelableItem, AppAdapter.AppViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(ParcelableItem item);
    }

    // One launcher entry is one package and activity; the label and icon are its contents.
    private static final DiffUtil.ItemCallback<ParcelableItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<ParcelableItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull ParcelableItem oldItem, @NonNull ParcelableItem newItem) {
            // Items are the same entry only when both summary and key match; two nulls count as
            // equal through Objects.equals.
            return Objects.equals(oldItem.getSummary(), newItem.getSummary())
                    && Objects.equals(oldItem.getKey(), newItem.getKey());
        }

        @Override
        public boolean areContentsTheSame(@NonNull ParcelableItem oldItem, @NonNull ParcelableItem newItem) {
            return Objects.equals(oldItem.getTitle(), newItem.getTitle())
                    && oldItem.getIcon() == newItem.getIcon();
        }
    };

    private final OnItemClickListener listener;

    public AppAdapter(OnItemClickListener listener) {
        super(DIFF_CALLBACK);
        this.listener = listener;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_app, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        ParcelableItem item = getItem(position);
        holder.icon.setImageDrawable(item.getIcon());
        holder.name.setText(item.getTitle());
        // Replaced on each bind, so a recycled holder never keeps the handler of its previous
        // item.
        holder.itemView.setOnClickListener(v -> {
            // Read when the tap happens, not taken from position, because a later diff may have
            // moved the row since it was bound.
            int pos = holder.getAdapterPosition();
            // NO_POSITION occurs while the row is being removed or the adapter is updating; the
            // tap is dropped.
            if (pos != RecyclerView.NO_POSITION) {
                listener.onItemClick(getItem(pos));
            }
        });
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        AppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.all_app_icon);
            name = itemView.findViewById(R.id.all_app_name);
        }
    }
}

/*
 * Binds each ParcelableItem to a row of the layout passed in. That layout must contain the icon,
 * name and radio-button ids that getView looks up.
 */
package com.privedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.center.controlcenter.R;
import com.privedex.datamodel.ParcelableItem;

import java.util.List;

/**
 * Rows of icon and name, one per app; the row at the selected position is marked.
 */
public class ActionArrayAdapter extends ArrayAdapter<ParcelableItem> {

    private final int layout;
    /**
     * -1 matches no position, so no radio is checked until a selection is set.
     */
    private int selectedPosition = -1;

    public ActionArrayAdapter(Context context, int layout, List<ParcelableItem> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    /**
     * Takes effect when the list is next drawn; the caller notifies the change.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused without inflating again; every field is rebound below.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        ParcelableItem item = getItem(position);
        ((ImageView) view.findViewById(R.id.music_app_icon)).setImageDrawable(item.getIcon());
        ((TextView) view.findViewById(R.id.music_app_name)).setText(item.getTitle());
        ((RadioButton) view.findViewById(R.id.music_app_selected)).setChecked(position == selectedPosition);
        return view;
    }
}

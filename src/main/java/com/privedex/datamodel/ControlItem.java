/*
 * Serializable data holder for one selectable entry: an int id, a title, an optional subtitle, a
 * Drawable icon, a checked flag and a string payload, each read and written through plain
 * accessors. Equality and hashing go by id alone, except that id 2000 also compares payloads. As a
 * result, a HashSet or List.contains treats two items with the same id as one, unless that id is
 * 2000.
 */
package com.privedex.datamodel;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class ControlItem implements Serializable {

    private int id;
    private String title;
    private String subtitle;
    private Drawable icon;
    /**
     * Stays false unless the five-argument constructor or setChecked sets it.
     */
    private boolean checked = false;
    private String payload;

    public ControlItem() {}

    public ControlItem(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public ControlItem(int id, String title, Drawable icon, boolean checked, String payload) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.checked = checked;
        this.payload = payload;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getTitle() {
        return this.title;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public String getPayload() {
        return this.payload;
    }

    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public boolean equals(Object v) {
        // Example: items (1010, "Flashlight") and (1010, "Torch") are equal, while two id-2000
        // items are equal only when their payload strings match.
        ControlItem other = (ControlItem) v;

        if(this.id == other.getId()) {
            // items with id 2000 are told apart by their payload
            if(this.id == 2000) {
                return this.payload.equals(other.getPayload());
            }
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // The hash is the id, which matches equals because items that are equal always share an
        // id; id-2000 items with different payloads simply land in the same bucket.
        return this.id;
    }
}

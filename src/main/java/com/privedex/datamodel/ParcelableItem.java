/*
 * Parcelable holder for a key, icon, title and summary. Only the title and summary go into the
 * parcel, written and read in that same order, so an item rebuilt by CREATOR has a null key and
 * icon.
 */
package com.privedex.datamodel;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableItem implements Parcelable {

    private String key;
    private Drawable icon;
    public String title;
    public String summary;

    /**
     * Used by CREATOR, which then fills the title and summary directly through the public fields.
     */
    public ParcelableItem(){}

    public ParcelableItem(String key, Drawable icon, String title, String summary){
        this.key = key;
        this.icon = icon;
        this.title = title;
        this.summary = summary;
    }

    public String getKey() {
        return this.key;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in createFromParcel; a new field has to
        // be added at the same position in both.
        dest.writeString(title);
        dest.writeString(summary);
    }

    public static final Parcelable.Creator<ParcelableItem> CREATOR = new Parcelable.Creator<ParcelableItem>() {
        @Override
        public ParcelableItem createFromParcel(Parcel in) {
            ParcelableItem item = new ParcelableItem();
            item.title = in.readString();
            item.summary = in.readString();
            return item;
        }

        @Override
        public ParcelableItem[] newArray(int size) {
            return null;
        }
    };
}

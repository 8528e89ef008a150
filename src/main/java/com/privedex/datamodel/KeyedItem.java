/*
 * Holds an id, a label and an extra string; equality and hashing use only the id, so two items
 * with the same id but different labels count as duplicates.
 */
package com.privedex.datamodel;

public class KeyedItem {
    private String extra;
    public int id;
    public String label;

    public KeyedItem(int id, String label, String extra) {
        this.id = id;
        this.label = label;
        this.extra = extra;
    }

    public int getId() {
        return this.id;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getLabel() {
        return this.label;
    }

    @Override
    public boolean equals(Object v) {
        KeyedItem other = (KeyedItem) v;
        return this.id == other.getId();
    }

    @Override
    public int hashCode() {
        return this.id;
    }
}

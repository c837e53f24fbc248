/*
 * Holds one ListView row's root view and the position last bound to it, and finds child views
 * inside that row for BaseListAdapter's convert.
 */
package com.live.recycler;

import android.view.View;
import android.widget.TextView;

/**
 * ListView 行的视图缓存
 */
public class ItemHolder {
    private final View itemView;
    private int position;

    public ItemHolder(View itemView) {
        this.itemView = itemView;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Package-private: only adapters in this package set it, and BaseListAdapter does so just
     * before each convert.
     */
    void setPosition(int position) {
        this.position = position;
    }

    /**
     * The generic return lets callers assign to any View subtype without a cast; a mismatched type
     * fails with ClassCastException where the value is assigned.
     */
    public <T extends View> T findView(int id) {
        return itemView.findViewById(id);
    }

    public void setText(int id, String text) {
        setText(itemView, id, text);
    }

    /**
     * The view with this id must be a TextView, or the cast throws; a missing id leaves null and
     * the call throws NullPointerException.
     */
    public static void setText(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }
}

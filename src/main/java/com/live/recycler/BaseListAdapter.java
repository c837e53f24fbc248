/*
 * A ListView adapter that shows one row per element of a list. getView inflates layoutId only when
 * the ListView offers no recycled view, and stores an ItemHolder in that view's tag. On reuse it
 * takes the holder back from the tag. It then sets the holder's position and passes the holder and
 * the item to the subclass's convert. The list is kept by reference, so later changes to it show
 * after the usual data-changed notification.
 */
package com.live.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView 适配器：每行由 layoutId 生成，数据由 convert 填入
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    private final Context context;
    private final int layoutId;
    private final List<T> data;

    public BaseListAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView never asks getItem or getView for a
        // position.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // A view is inflated only when none is recycled, with attachToRoot false so the ListView
        // adds it itself; every reused view already carries its holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // The position is set before convert so that convert can read it through getPosition on
        // this call.
        holder.setPosition(position);
        convert(holder, getItem(position));
        return convertView;
    }

    public abstract void convert(ItemHolder itemHolder, T item);
}

/*
 * A RecyclerView adapter that shows one row per element of a list. onCreateViewHolder inflates
 * layoutId into an ItemViewHolder. onBindViewHolder hands that holder and the element at the same
 * position to the subclass's convert. The list is kept by reference and read for every count and
 * bind, so any change to it must be followed by a notify call, as removeItem does. context and
 * data are protected so that subclasses like FooterAdapter can build extra rows and count the
 * data.
 */
package com.live.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView 适配器：每条数据一行，由 layoutId 生成，数据由 convert 填入
 */
public abstract class LoopAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Context context;
    private final int layoutId;
    protected final List<T> data;

    public LoopAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds only while every holder comes from the method above; subclasses that add
        // other view types must filter them out first, as FooterAdapter does.
        convert((ItemViewHolder) holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * 删除一行
     */
    public void removeItem(int position) {
        // The element is removed before the notification so that the count RecyclerView reads
        // afterwards already matches; an out-of-range position throws from the list, and an
        // unmodifiable list throws UnsupportedOperationException.
        data.remove(position);
        notifyItemRemoved(position);
    }

    public abstract void convert(ItemViewHolder viewHolder, T item);

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        /**
         * Implementations return a boolean, but ItemTouchListener does not use it.
         */
        boolean onItemLongClick(View view, int position);
    }
}

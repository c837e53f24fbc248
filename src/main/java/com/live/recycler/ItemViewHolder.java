/*
 * The RecyclerView holder that LoopAdapter creates for every data row; listeners use its type to
 * tell data rows from a footer.
 */
package com.live.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * RecyclerView 数据行
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The id must name a TextView inside this row.
     */
    public void setText(int id, String text) {
        ((TextView) itemView.findViewById(id)).setText(text);
    }
}

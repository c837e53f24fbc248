/*
 * Extends LoopAdapter with one trailing footer row reading "加载中..." while the subclass's hasMore
 * reports another page. Positions below data.size() behave as in LoopAdapter. The extra position
 * gets its own view type, a plain TextView holder and no binding. The footer holder is not an
 * ItemViewHolder, which is how the touch and load-more listeners tell it apart from data rows.
 */
package com.live.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.live.flycadclient.Application;

import java.util.List;

/**
 * 数据行之后，还有更多数据时多一行“加载中”
 */
public abstract class FooterAdapter<T> extends LoopAdapter<T> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    public FooterAdapter(Context context, int layoutId, List<T> data) {
        super(context, layoutId, data);
    }

    /**
     * 是否还有下一页
     */
    public abstract boolean hasMore();

    @Override
    public int getItemViewType(int position) {
        // With 10 items and hasMore true there are 11 positions; positions 0 to 9 are data and
        // position 10 is the footer.
        return position < data.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            return super.onCreateViewHolder(parent, viewType);
        }
        // The footer is built in code with no layout resource: full width, 40dp high, with centred
        // text.
        TextView footer = new TextView(context);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Application.dpToPx(40)));
        footer.setGravity(Gravity.CENTER);
        footer.setText("加载中...");
        // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(footer) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer is skipped because the superclass casts to ItemViewHolder and reads data at
        // the position, and position data.size() would be out of range.
        if (getItemViewType(position) == TYPE_ITEM) {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // hasMore is asked on every count, so changing its answer should be followed by a notify
        // call for the footer position.
        return data.size() + (hasMore() ? 1 : 0);
    }
}

/*
 * Calls onLoadMore whenever the last laid-out position is FooterAdapter's footer. onScrolled runs
 * after a layout as well as after a scroll, so a short first page whose footer is already on
 * screen also asks for the next page.
 */
package com.live.recycler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 页脚（FooterAdapter 的“加载中”行）出现时加载更多：滚动到底部，或布局后已能看到页脚
 */
public abstract class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The list must use a LinearLayoutManager or a subclass of it; any other manager makes
        // this cast throw.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int last = layoutManager.findLastVisibleItemPosition();
        // With 10 items and a footer the count is 11; when position 10 is visible and its holder
        // is not an ItemViewHolder, the listener fires, and it fires again on each later callback
        // while the footer stays in view.
        if (last != RecyclerView.NO_POSITION && last == layoutManager.getItemCount() - 1
                && !(recyclerView.findViewHolderForAdapterPosition(last) instanceof ItemViewHolder)) {
            onLoadMore(recyclerView);
        }
    }

    public abstract void onLoadMore(View view);
}

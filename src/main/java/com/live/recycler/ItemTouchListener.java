/*
 * Turns raw touches on a RecyclerView into item click and long-click callbacks through a
 * GestureDetector. onInterceptTouchEvent records the list and feeds each event to the detector. A
 * single tap or a long press then looks up the row under the touch point. The row's adapter
 * position goes to the matching listener. Rows whose holder is not an ItemViewHolder, such as
 * FooterAdapter's footer, are ignored. Either listener may be null, and that gesture is then left
 * unhandled.
 */
package com.live.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView 数据行的点击和长按，回调行的位置
 */
public class ItemTouchListener implements RecyclerView.OnItemTouchListener {
    private final GestureDetector gestureDetector;
    /**
     * Set on every intercepted event, before the detector runs, so the gesture callbacks always
     * see the list that is being touched.
     */
    private RecyclerView recyclerView;

    public ItemTouchListener(Context context, final LoopAdapter.OnItemLongClickListener longClickListener,
                             final LoopAdapter.OnItemClickListener clickListener) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = findItemView(e);
                // Returning true on the tap-up makes the detector's result true, and
                // onInterceptTouchEvent then claims the gesture.
                if (child != null && clickListener != null) {
                    clickListener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = findItemView(e);
                if (child != null && longClickListener != null) {
                    // The listener's boolean result is not used; a long press never changes what
                    // onInterceptTouchEvent returns.
                    longClickListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    /**
     * 触点下的数据行，页脚等其他行返回null
     */
    private View findItemView(MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Only rows made by LoopAdapter.onCreateViewHolder are ItemViewHolders, so the footer and
        // other holders give null and fire nothing.
        if (child != null && recyclerView.getChildViewHolder(child) instanceof ItemViewHolder) {
            return child;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        recyclerView = rv;
        // A true result makes RecyclerView send the rest of the gesture to the empty onTouchEvent
        // below, so children do not also act on the tap.
        return gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}

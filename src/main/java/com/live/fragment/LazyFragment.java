/*
 * Splits a fragment's start-up into initView, which onActivityCreated calls directly, and
 * lazyLoad. The first lazyLoad waits in an idle handler on the current thread's queue, so it runs
 * only after pending messages are handled.
 */
package com.live.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;

/**
 * @Desc: <pre>
 *     Fragment懒加载<br>
 *     使用addIdleHandler()方法，在消息队列空闲时执行lazyLoad()。<br>
 * </pre>
 */
public abstract class LazyFragment extends AFragment {

    private boolean isLoaded = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(savedInstanceState);
        if (!isLoaded) {
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    lazyLoad(true);
                    isLoaded = true;
                    // Returning false removes the handler, so it fires once; isLoaded then makes
                    // later onActivityCreated calls load at once with isFirst false.
                    return false;
                }
            });
        } else {
            lazyLoad(false);
        }
    }

    /**
     * 初始化控件
     */
    public abstract void initView(Bundle savedInstanceState);

    /**
     * 数据懒加载
     *
     * @param isFirst 是否首次加载
     */
    public abstract void lazyLoad(boolean isFirst);

}

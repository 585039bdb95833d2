/*
 * Horizontal, non-reversed LinearLayoutManager that calls an optional idle listener after every
 * completed layout pass. It also holds the sideSlidesMargin that subclasses give the first and
 * last cards as their outer margin.
 */
package com.my.target;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollNotifyLayoutManager extends LinearLayoutManager {
    private ScrollNotifyLayoutManager.OnScrollIdleListener scrollListener;
    int sideSlidesMargin;

    public ScrollNotifyLayoutManager(final Context context) {
        super(context, HORIZONTAL, false);
    }

    @Override
    public void onLayoutCompleted(final RecyclerView.State state) {
        super.onLayoutCompleted(state);
        ScrollNotifyLayoutManager.OnScrollIdleListener listener = scrollListener;
        if (listener != null) {
            // This fires after every layout, not only after scrolling stops, so the visible cards
            // are also reported after the first layout.
            listener.onIdle();
        }
    }

    public final void setScrollListener(final ScrollNotifyLayoutManager.OnScrollIdleListener listener) {
        this.scrollListener = listener;
    }

    public interface OnScrollIdleListener {
        void onIdle();
    }
}

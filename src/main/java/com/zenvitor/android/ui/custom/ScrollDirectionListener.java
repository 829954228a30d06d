/*
 * A RecyclerView scroll listener that works out the scroll direction from changes in the first
 * visible position. On every scroll event it then passes the first and last visible positions to
 * onScrollChanged.
 */
package com.zenvitor.android.ui.custom;

import android.support.v7.widget.RecyclerView;

public abstract class ScrollDirectionListener extends RecyclerView.OnScrollListener {
    private boolean scrollingUp;
    private int lastFirstVisible;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int firstVisible = AdvancedRecyclerView.findFirstVisiblePosition(recyclerView);
        int lastVisible = AdvancedRecyclerView.findLastVisiblePosition(recyclerView);
        // The first visible position drives the direction. For example, 10 then 8 means scrolling
        // up, 8 then 10 means down, and an unchanged value keeps the previous direction. A result
        // of -1 resets the direction to not up and leaves lastFirstVisible as it was.
        if (firstVisible != -1) {
            if (lastFirstVisible > firstVisible) {
                scrollingUp = true;
            } else if (lastFirstVisible < firstVisible) {
                scrollingUp = false;
            }
            lastFirstVisible = firstVisible;
        } else {
            scrollingUp = false;
        }
        onScrollChanged(recyclerView, firstVisible, lastVisible);
    }

    public boolean isScrollingUp() {
        return scrollingUp;
    }

    protected abstract void onScrollChanged(RecyclerView recyclerView, int firstVisible, int lastVisible);
}

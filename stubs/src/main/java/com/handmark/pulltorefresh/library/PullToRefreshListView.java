package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * Stand-in for the outside Android-PullToRefresh library: a pull-to-refresh wrapper around a
 * ListView that it passes the adapter and listeners on to. As in the library, the list holds a
 * header row (so item positions start at 1) and a footer row, each with a progress bar shown while
 * a refresh from that edge runs.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private ProgressBar headerProgress;
    private ProgressBar footerProgress;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        // Each edge here shows only a spinner, while the library's loading layouts also show a
        // label and an image.
        headerProgress = new ProgressBar(context);
        footerProgress = new ProgressBar(context);
        listView.addHeaderView(wrap(context, headerProgress), null, false);
        listView.addFooterView(wrap(context, footerProgress), null, false);
        return listView;
    }

    private static View wrap(Context context, ProgressBar progress) {
        FrameLayout frame = new FrameLayout(context);
        progress.setVisibility(View.GONE);
        frame.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        return frame;
    }

    @Override
    protected void onRefreshing(boolean fromStart) {
        (fromStart ? headerProgress : footerProgress).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onReset() {
        headerProgress.setVisibility(View.GONE);
        footerProgress.setVisibility(View.GONE);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        View first = list.getChildAt(0);
        return list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getLastVisiblePosition() == list.getCount() - 1 && last != null
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }
}

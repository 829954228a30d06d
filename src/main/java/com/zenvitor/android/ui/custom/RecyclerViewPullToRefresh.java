/*
 * Turns a downward drag that starts with the list at its top into a refresh request, driven by a
 * small state machine. onTouchEvent moves NONE to BEFORE_REFRESH when the first item is flush with
 * the top or the list is empty, or to SCROLLING otherwise. It moves to ASK_REFRESH once the finger
 * goes below its start point. From then on dispatchTouchEvent keeps events away from the
 * RecyclerView, and handleMove asks the listener whether the pull distance is enough to enter
 * REFRESHING. Lifting the last finger or a cancel returns to NONE.
 */
package com.zenvitor.android.ui.custom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RecyclerViewPullToRefresh extends RecyclerView {
    /**
     * Y of the move event that entered BEFORE_REFRESH; every pull distance is measured from it.
     */
    private float touchStartY;
    private PullToRefreshListener pullListener;
    private enum PullState {
        NONE,
        BEFORE_REFRESH,
        ASK_REFRESH,
        REFRESHING,
        SCROLLING
    }

    private PullState pullState = PullState.NONE;

    public RecyclerViewPullToRefresh(Context context) {
        this(context, null);
    }

    public RecyclerViewPullToRefresh(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RecyclerViewPullToRefresh(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPullToRefreshListener(PullToRefreshListener listener) {
        pullListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;
        // In ASK_REFRESH, events skip RecyclerView handling entirely so the list does not scroll
        // while pulling. In REFRESHING, every touch is consumed until that gesture ends.
        if (pullState == PullState.ASK_REFRESH) {
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                handleMove(ev);
            }
            else if (ev.getAction() == MotionEvent.ACTION_UP) {
                // Only the last finger lifting ends the pull; a lift that leaves other pointers
                // down is ignored.
                if (ev.getPointerCount() == 1) {
                    cancelPull();
                }
            }
            else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                cancelPull();
            }
        }
        else if (pullState == PullState.REFRESHING) {
            // Touches are swallowed until the gesture that started the refresh ends
            if (ev.getAction() == MotionEvent.ACTION_CANCEL
                    || (ev.getAction() == MotionEvent.ACTION_UP && ev.getPointerCount() == 1)) {
                // The state here is REFRESHING, so cancelPull resets to NONE without calling
                // onPullCancelled.
                cancelPull();
            }
        }
        else{
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pullListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (ev.getPointerCount() == 1) {
                        touchStartY = 0;
                        pullState = PullState.NONE;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (pullState == PullState.NONE) {
                        if (getChildCount() > 0) {
                            // Assumes a LinearLayoutManager; any other layout manager fails this
                            // cast.
                            LinearLayoutManager manager = (LinearLayoutManager)this.getLayoutManager();
                            if (manager.findFirstVisibleItemPosition() == 0) {
                                if (getChildAt(0).getTop() == 0) {
                                    pullState = PullState.BEFORE_REFRESH;
                                    touchStartY = ev.getY();
                                    // Consumed without calling super, so the RecyclerView does not
                                    // see the move that arms the pull.
                                    return true;
                                }
                            }
                            else{
                                // SCROLLING is left only on ACTION_UP or ACTION_CANCEL, so a
                                // gesture that starts scrolled never becomes a pull.
                                pullState = PullState.SCROLLING;
                            }
                        }
                        else {
                            pullState = PullState.BEFORE_REFRESH;
                            touchStartY = ev.getY();
                            return true;
                        }
                    }
                    else if (pullState == PullState.BEFORE_REFRESH) {
                        // For example, a start of 100 and a move to 130 gives 30, so the state
                        // becomes ASK_REFRESH and handleMove runs at once.
                        float distance = ev.getY() - touchStartY;
                        if (distance > 0) {
                            pullState = PullState.ASK_REFRESH;
                            handleMove(ev);
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    touchStartY = 0;
                    pullState = PullState.NONE;
                    break;
            }
        }
        else {
            // Without a listener the state is held at NONE, so dispatchTouchEvent always passes
            // events through.
            touchStartY = 0;
            pullState = PullState.NONE;
        }

        return super.onTouchEvent(ev);
    }

    private void handleMove(MotionEvent event) {
        float distance = event.getY() - touchStartY;
        if (pullState == PullState.ASK_REFRESH) {
            // The listener sets the threshold from the pixel distance; e.g. start 100 and now 160
            // asks shouldRefresh(60). Moving back above the start drops to BEFORE_REFRESH, which
            // hands events back to the RecyclerView.
            if (pullListener != null && pullListener.shouldRefresh((int) distance)) {
                pullState = PullState.REFRESHING;
                pullListener.onRefreshStarted();
            }
            else if (event.getY() - touchStartY < 0) {
                pullState = PullState.BEFORE_REFRESH;
            }
        }
    }

    private void cancelPull() {
        // onPullCancelled fires only for a pull that had not yet started refreshing.
        if (pullState == PullState.ASK_REFRESH && pullListener != null)
            pullListener.onPullCancelled();
        touchStartY = 0;
        pullState = PullState.NONE;
    }

    /**
     * shouldRefresh gets the current downward distance in pixels; onRefreshStarted fires once when
     * it returns true, and onPullCancelled fires when an unconfirmed pull ends.
     */
    public interface PullToRefreshListener {
        boolean shouldRefresh(int distance);
        void onRefreshStarted();
        void onPullCancelled();
    }

}

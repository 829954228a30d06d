/*
 * RecyclerView that decides with its parent who handles a touch: it blocks parent interception on
 * touch down, keeps it blocked once a drag turns mostly horizontal, and releases it while the drag
 * stays mostly vertical. The scrolling flag holds the horizontal decision until the finger lifts.
 */
package com.zenvitor.android.ui.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SmoothRecyclerView extends RecyclerView {

    public SmoothRecyclerView(Context context) {
        super(context);
    }

    public SmoothRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean scrolling = false;
    /**
     * Measured in raw pixels, not dp.
     */
    private int slopThreshold = 40;
    private int downX = 0;
    private int downY = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.getParent().requestDisallowInterceptTouchEvent(true);
                downX = x;
                downY = y;
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                // Example: a touch down at (100,100) followed by a move to (150,110) gives dx 50,
                // which is over 40 and over dy 10, so the list keeps the drag; a move to (110,160)
                // instead lets the parent intercept.
                if (Math.abs(x - downX) > slopThreshold && Math.abs(x - downX) > Math.abs(y - downY) && !scrolling) {
                    scrolling = true;
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    // Let the parent take over mostly vertical drags
                    if (!scrolling && Math.abs(x - downX) < Math.abs(y - downY)) {
                        this.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                this.getParent().requestDisallowInterceptTouchEvent(true);
                // Clears the flag so the next gesture is judged from scratch.
                scrolling = false;
                break;
            }
        }
        // The interception requests only affect the parent; the event itself is still dispatched
        // as usual.
        return super.dispatchTouchEvent(ev);
    }

}

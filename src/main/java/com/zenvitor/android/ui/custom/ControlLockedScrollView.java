/*
 * A ScrollView that can be locked. While scrolling is disabled, it returns false for the
 * ACTION_DOWN event in both touch handling and interception. Every other action goes to the
 * standard ScrollView handling.
 */
package com.zenvitor.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ControlLockedScrollView extends ScrollView {

    private boolean scrollingEnabled = true;

    public ControlLockedScrollView(Context context) {
        super(context);
    }

    public ControlLockedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlLockedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for ACTION_DOWN makes this view decline the gesture, so the rest
                // of that gesture is not delivered to its `onTouchEvent`.
                return scrollingEnabled ? super.onTouchEvent(ev) : scrollingEnabled;
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Not intercepting ACTION_DOWN leaves the gesture with the children, so they still
                // get touches while scrolling is locked.
                return scrollingEnabled ? super.onInterceptTouchEvent(ev) : scrollingEnabled;
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }
}

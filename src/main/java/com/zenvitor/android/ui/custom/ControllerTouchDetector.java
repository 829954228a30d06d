/*
 * Detects taps on a separately supplied bottom view and still forwards every touch event to that
 * view. setViewBottom installs this object as that view's touch listener. onTouch records the time
 * and point of a single-finger press, cancels the tap when another finger goes down, and on
 * release reports a tap only if it came within the system tap timeout and moved less than half the
 * default button height on each axis.
 */
package com.zenvitor.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class ControllerTouchDetector extends RelativeLayout implements View.OnTouchListener {
    private final static int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    /**
     * Read once when the class loads, so ProgramHelper must already return an application context
     * at that point.
     */
    private static final int DEFAULT_BTN_HEIGHT = ProgramHelper.getAppContext().getResources().getDimensionPixelSize(R.dimen.default_btn_height);
    /**
     * A value of 0 cancels the tap, because the elapsed time then equals the current clock time,
     * far beyond the timeout.
     */
    private long downTime;
    private float downX;
    private float downY;
    private OnTapListener touchListener;
    private View bottomView;

    public interface OnTapListener {
        void onTap();
    }

    public ControllerTouchDetector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ControllerTouchDetector(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ControllerTouchDetector(Context context) {
        this(context, null);
    }

    public void setViewBottom(View viewBottom) {
        bottomView = viewBottom;
        // Replaces any touch listener the view already had.
        bottomView.setOnTouchListener(this);
    }

    public void setTouchListener(OnTapListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if(event.getPointerCount() == 1) {
                    downTime = System.currentTimeMillis();
                    downX = event.getX();
                    downY = event.getY();
                }
                else
                    downTime = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns the gesture into a non-tap.
                downTime = 0;
                break;
            case MotionEvent.ACTION_UP:
                // A quick single-finger release close to the press point counts as a tap
                if(event.getPointerCount() == 1) {
                    long tm = System.currentTimeMillis() - downTime;
                    if (tm <= TAP_TIMEOUT) {
                        float deltaX = downX - event.getX();
                        float deltaY = downY - event.getY();
                        // Integer half of the button height: 48 px gives 24, so the release must
                        // land within 23 px or less on both axes.
                        int l = DEFAULT_BTN_HEIGHT / 2;
                        if (Math.abs(deltaX) < l && Math.abs(deltaY) < l)
                            notifyTap();
                    }
                }
                break;
        }

        // A view whose touch listener returns true does not run its own onTouchEvent, so the event
        // is passed to it here to keep its normal handling.
        if(bottomView != null)
            bottomView.onTouchEvent(event);
        // Consuming every event keeps the rest of the gesture, including the release, coming to
        // this listener.
        return true;
    }

    private void notifyTap() {
        if(touchListener != null)
            touchListener.onTap();
    }
}

/*
 * Turns a view's touch stream into TOUCHED and NORMAL feedback states for a TouchFeedback
 * listener, and passes clicks on to the listener's onViewTouched. The constructor installs the
 * handler as both the touch and the click listener of the view. The optional PressFilter is asked
 * only at ACTION_DOWN, and its answer covers every later event of that gesture. The current state,
 * the press time and the moved flag carry over between events, so one instance belongs to one
 * view.
 */
package com.zenvitor.android.help_classes;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.zenvitor.android.common.help_classes.ViewHelper;
import com.zenvitor.android.help_classes.TouchFeedback.TouchState;

public class ButtonTouchHandler implements View.OnClickListener, View.OnTouchListener {
    public static interface PressFilter{
        boolean accept();
    }
	private View view;
	private TouchFeedback listener;
	
	public ButtonTouchHandler(View view, TouchFeedback listener){
    	this.view = view;
		this.listener = listener;
		this.view.setOnTouchListener(this);
		this.view.setOnClickListener(this);
	}

    /**
     * Returns this, so a call can be chained onto the constructor; a null filter accepts every
     * press.
     */
    public ButtonTouchHandler setFilter(PressFilter filter){
        this.filter = filter;
        return this;
    }

    private PressFilter filter;
	private TouchState state = TouchState.NORMAL;
	private long pressTime;
	private boolean moved;
    private boolean touchAccepted;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The answer stays in touchAccepted and also decides MOVE, UP and CANCEL until the
            // next ACTION_DOWN.
            touchAccepted = true;
            if (this.filter != null)
                touchAccepted = filter.accept();
        }

        // a rejected press is swallowed
        if (!touchAccepted)
            return true;

        // DOWN, CANCEL and UP return false, so the view's own onTouchEvent still runs for them and
        // can fire its normal click.
        boolean consume = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setTouchState(TouchState.TOUCHED);
                pressTime = System.currentTimeMillis();
                moved = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                setTouchState(TouchState.NORMAL);
                break;

            case MotionEvent.ACTION_MOVE:
                Rect viewRect = ViewHelper.getScreenRect(v);
                // Raw coordinates are screen coordinates, so they are compared with the view's
                // screen rect; every edge counts as inside.
                if (event.getRawX() >= viewRect.left && event.getRawY() >= viewRect.top && event.getRawX() <= viewRect.right && event.getRawY() <= viewRect.bottom) {
                    setTouchState(TouchState.TOUCHED);
                } else {
                    setTouchState(TouchState.NORMAL);
                }

                moved = true;
                // The view's own result is returned, so the view keeps tracking its pressed state;
                // a true result stops the view from getting the same event a second time.
                return v.onTouchEvent(event);

            case MotionEvent.ACTION_UP:
                setTouchState(TouchState.NORMAL);
                // After any move, a release inside the view at least 300 ms after DOWN calls
                // performClick here, unless the view is still pressed and clicks by itself.
                if (moved && System.currentTimeMillis() - pressTime >= 300) {
                    moved = false;
                    pressTime = 0;
                    Rect result = ViewHelper.getScreenRect(v);
                    // Example: DOWN, one MOVE, then UP inside the rect 350 ms later with the view
                    // no longer pressed calls performClick. The same UP after 200 ms leaves the
                    // click to the view.
                    if (!v.isPressed() && event.getRawX() >= result.left && event.getRawY() >= result.top && event.getRawX() <= result.right && event.getRawY() <= result.bottom) {
                        v.performClick();
                    }
                }

                break;
        }

        return consume;
	}
	
	private void setTouchState(TouchState state){
		// The listener hears only real changes, so a run of MOVE events inside the view notifies
		// it once.
		if(this.state != state){
			this.state = state;
			listener.setTouchState(state);
		}
	}

	@Override
	public void onClick(View v) {
		listener.onViewTouched(v);
	}
}

/*
 * Passes touches on the layout itself to an optional external listener set through
 * setTouchListener.
 */
package com.zenvitor.android.common.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class HudRootView extends RelativeLayout implements View.OnTouchListener {

    public HudRootView(Context context) {
        this(context, null);
    }

    public HudRootView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HudRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOnTouchListener(this);
    }

    private View.OnTouchListener touchListener;

    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no listener set, the event is reported as not consumed.
        return touchListener != null && touchListener.onTouch(v, event);
    }
}

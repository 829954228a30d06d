/*
 * Animates zero to three trailing dots after the view's text while it is shown, advancing one step
 * every 200 ms on a Handler. Attaching registers a global layout listener. The first layout with a
 * real width widens the view once, and every layout or attach tries to start the cycle. Each tick
 * re-checks isShown and stops itself when the view is hidden, so starting and stopping both hinge
 * on visibility and the running flag.
 */
package com.zenvitor.android.ui.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class ProcessingTextView extends TextView implements ViewTreeObserver.OnGlobalLayoutListener {
    private boolean laidOut;
    private boolean running;
    /**
     * Starts at 3, so the first update shows three dots and the first tick wraps to none; the
     * cycle then runs 0, 1, 2, 3.
     */
    private int dotCount = 3;
    private final Handler handler = new Handler();
    private final Runnable dotsRunnable = new Runnable() {
        @Override
        public void run() {
            stopIfHidden();
            if (!running) {
                return;
            }

            if (dotCount == 3) {
                dotCount = 0;
            } else {
                dotCount++;
            }

            updateDots();
            scheduleTick();
        }
    };

    public ProcessingTextView(Context context) {
        this(context, null);
    }

    public ProcessingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ProcessingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        startIfShown();
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onGlobalLayout() {
        // Runs once: laidOut stays true afterwards, so the width grows by only one indent even
        // though requestLayout fires this listener again.
        if (!laidOut && (this.getWidth() > 0)) {
            laidOut = true;
            // Widen once so the trailing dots do not change the measured width
            ViewGroup.LayoutParams params = this.getLayoutParams();
            params.width = (int)(this.getWidth() + ProgramHelper.getAppContext().getResources().getDimension(R.dimen.indent_10));
            this.requestLayout();
        }
        startIfShown();
    }

    private void updateDots() {
        String text = this.getText().toString();
        // Every period is stripped, not only trailing ones, and then the dots are re-appended;
        // e.g. "Loading .." with dotCount 3 becomes "Loading ...".
        text = text.replace(".", "");
        text = text.trim();
        StringBuilder sb = new StringBuilder(text);
        sb.append(" ");

        for (int i = 0; i < 3; ++i) {
            if (dotCount > i) {
                sb.append(".");
            }
        }

        this.setText(sb.toString());
    }

    private void startIfShown() {
        if (!running && isShown()) {
            updateDots();
            scheduleTick();
        }
    }

    private void scheduleTick() {
        // Clearing first keeps at most one tick pending, so repeated starts from layout passes do
        // not speed up the cycle.
        handler.removeCallbacks(dotsRunnable);
        running = true;
        handler.postDelayed(dotsRunnable, 200);
    }

    private void stopIfHidden() {
        if (running && !isShown()) {
            stopTicking();
        }
    }

    private void stopTicking() {
        running = false;
        handler.removeCallbacks(dotsRunnable);
    }
}

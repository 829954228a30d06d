/*
 * Radio button that can draw a small red dot near its top-right corner to flag a notification;
 * setNotifyVisible shows or hides the dot and redraws, and setRadius sets its size in dp.
 */
package com.zenvitor.android.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.zenvitor.travel.android.R;

public class NotifyRadioButton extends RadioButton {
    private Paint paint = new Paint(
            Paint.ANTI_ALIAS_FLAG);
    /**
     * Field initializers run after the superclass constructor, so getContext() is already
     * available; 4 dp becomes 8 px at density 2.
     */
    private float radius = dpToPx(getContext(),4);
    public NotifyRadioButton(Context context) {
        super(context);
        paint.setColor(context.getResources().getColor(R.color.red));
    }
    private boolean notifyVisible = false;

    public NotifyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getResources().getColor(R.color.red));
    }

    public NotifyRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(context.getResources().getColor(R.color.red));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (notifyVisible)
            canvas.drawCircle(getMeasuredWidth() - radius - dpToPx(getContext(), 1.5f), radius + dpToPx(getContext(), 1.5f), radius, paint);
    }
    /**
     * Adds 0.5 before truncating, so the result rounds to the nearest pixel; for example, 1.5 dp
     * at density 2 gives 3.5, stored as 3.
     */
    public static int dpToPx(Context c, float dp) {
        float scale = c.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    public void setNotifyVisible(boolean visible) {
        this.notifyVisible = visible;
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = dpToPx(getContext(), radius);
    }
}

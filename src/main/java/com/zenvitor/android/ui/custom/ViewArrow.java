/*
 * Draws a downward arrow filling the view: a vertical line through the horizontal centre for the
 * full height, ending in a filled triangle at the bottom. The triangle's height is 0.6 of the view
 * width. Line width and colour come from the ViewArrow styled attributes when the view is inflated
 * with attributes, otherwise from default dimension and colour resources. setArrowColor can change
 * the colour later.
 */
package com.zenvitor.android.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.zenvitor.android.AppResources;
import com.zenvitor.android.common.R;
import com.zenvitor.android.help_classes.ProgramHelper;

public class ViewArrow extends View {
    private int lineWidth;
    private int arrowColor;

    public ViewArrow(Context context) {
        this(context, null);
    }

    public ViewArrow(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ViewArrow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Indexes 0 and 1 are positions in the ViewArrow styleable array, and each falls back
            // to the same default as the no-attribute branch. The TypedArray is recycled once
            // read.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, AppResources.Styleable.ViewArrow, 0, 0);
            lineWidth = a.getDimensionPixelSize(0, context.getResources().getDimensionPixelSize(R.dimen.fish_line_centerline_width));
            arrowColor = a.getColor(1, ProgramHelper.getColor(R.color.lrp_gray1));
            a.recycle();
        }
        else {
            lineWidth = context.getResources().getDimensionPixelSize(R.dimen.fish_line_centerline_width);
            arrowColor = ProgramHelper.getColor(R.color.lrp_gray1);
        }
    }

    public void setArrowColor(int color) {
        arrowColor = color;
        // Triggers onDraw so the new colour shows; the line width has no setter.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // For example, a width of 30 puts the line's centre at x 15, under the arrow tip.
        final int line_x = canvas.getWidth() / 2;

        Paint paintLine = new Paint();
        paintLine.setColor(arrowColor);
        paintLine.setStrokeWidth(lineWidth);
        canvas.drawLine(line_x, 0, line_x, canvas.getHeight(), paintLine);

        Paint paintArrow = new Paint();
        paintArrow.setColor(arrowColor);
        paintArrow.setStyle(Paint.Style.FILL_AND_STROKE);

        // For example, a 30 px wide view gets an 18 px head: the triangle runs from (0, h-18) to
        // (30, h-18) and tips at (15, h), where the line also ends.
        int arrow_h = (int)(canvas.getWidth() * 0.6f);
        Path path = new Path();
        path.moveTo(0, canvas.getHeight() - arrow_h);
        path.lineTo(canvas.getWidth(), canvas.getHeight() - arrow_h);
        path.lineTo(canvas.getWidth()/2, canvas.getHeight());
        path.lineTo(0, canvas.getHeight() - arrow_h);
        path.close();
        canvas.drawPath(path, paintArrow);
    }

}

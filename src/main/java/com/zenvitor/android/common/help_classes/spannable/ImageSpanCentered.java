/*
 * Replaces ImageSpan's drawing so the drawable sits midway between the line's top and bottom;
 * sizing is still ImageSpan's.
 */
package com.zenvitor.android.common.help_classes.spannable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image span drawn centred on the text line rather than on the baseline.
 */
public class ImageSpanCentered extends ImageSpan {

    public ImageSpanCentered(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        // The save and restore pair keeps this translation from shifting whatever the canvas draws
        // afterwards.
        canvas.save();
        // Example: top 0, bottom 60 and a drawable 40 high give transY 10, leaving 10 above and
        // below.
        int transY = top + (bottom - top - drawable.getBounds().height()) / 2;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}

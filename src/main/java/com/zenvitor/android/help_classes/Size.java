/*
 * Immutable integer width and height pair with a "width;height" text form: toString writes it with
 * Locale.US digits and parse reads it back, falling back to ZERO.
 */
package com.zenvitor.android.help_classes;

import android.graphics.Rect;

import java.util.Locale;

public class Size {

    public final static Size ZERO = new Size(0,0);
    public final static Size SMALL = new Size(50, 50);
    public final static Size LARGE = new Size(150, 150);

    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static Size parse(String value) {
        Size out = Size.ZERO;
        if (value != null && !value.isEmpty()) {
            try {
                String[] temp = value.split(";");
                // Both parts are parsed as floats and truncated toward zero, so "120.7;80" gives
                // 120x80; a missing second part or a bad number is caught and yields ZERO.
                out = new Size((int)Float.parseFloat(temp[0]), (int)Float.parseFloat(temp[1]));
            } catch (Exception e) {
                out = Size.ZERO;
            }
        }
        return out;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Size scale(float ratio)
    {
        // Both sides are truncated after scaling, e.g. LARGE scaled by 0.33 gives 49x49.
        return new Size((int)(getWidth() * ratio), (int)(getHeight() * ratio));
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%d%s%d", getWidth(), ";", getHeight());
    }

    public boolean isEmpty() {
        // True only when both sides are zero, so 0x10 is not empty.
        return getWidth() == 0 && getHeight() == 0;
    }

    public Rect toRect() {
        return new Rect(0, 0, getWidth(), getHeight());
    }
}

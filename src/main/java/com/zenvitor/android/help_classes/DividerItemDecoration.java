/*
 * Draws a divider between the items of a RecyclerView and reserves room for it, for either
 * vertical or horizontal lists. The constructor takes the divider from the theme's listDivider
 * attribute, and setDivider can replace it. getItemOffsets adds the divider's size below or to the
 * right of each item. onDraw then paints the divider into that band for the attached children,
 * starting at offset.
 */
package com.zenvitor.android.help_classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] attrs = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    private int offset;

    private final Rect bounds = new Rect();
    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        // Reads the drawable from the context's theme, and the TypedArray is recycled straight
        // after, as its contract requires.
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
        setOrientation(orientation);
    }

    /**
     * Offset counts attached child views, not adapter positions; children with an index below it
     * get no divider drawn. Returns this so the call can be chained.
     */
    public DividerItemDecoration setOffset(int offset){
    	this.offset = offset;
    	return this;
    }
    
    public void setOrientation(int orientation) {
        // Anything other than the two LinearLayoutManager constants is rejected with
        // IllegalArgumentException.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
    }

    public void setDivider(Drawable drawable) {
        if (drawable == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        divider = drawable;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Without a layout manager no children are laid out, so nothing is drawn.
        if (parent.getLayoutManager() == null) {
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    @SuppressLint("NewApi")
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        // The save and restore pair keeps the padding clip from leaking into later drawing on the
        // canvas.
        canvas.save();
        final int left;
        final int right;
        // When the list clips to its padding, dividers are also clipped and span only the area
        // inside the padding.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        // The loop stops before the last attached child, so no divider is drawn after it. Example:
        // 5 children with offset 1 draw under children 1, 2 and 3.
        int count = parent.getChildCount() - 1;
        for (int i = offset; i < count; i++) {
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);
            // Adding the child's translation makes the divider follow the item during animations.
            // The divider fills the bottom band of the decorated bounds that getItemOffsets
            // reserved.
            final int bottom = bounds.bottom + Math.round(ViewCompat.getTranslationY(child));
            final int top = bottom - divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
        canvas.restore();
    }

    @SuppressLint("NewApi")
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int top;
        final int bottom;
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        int count = parent.getChildCount() - 1;
        for (int i = offset; i < count; i++) {
            final View child = parent.getChildAt(i);
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
            final int right = bounds.right + Math.round(ViewCompat.getTranslationX(child));
            final int left = right - divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Space is reserved after every item, sized from the divider's intrinsic height or
            // width.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}

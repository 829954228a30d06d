/*
 * A RecyclerView subclass that adds ListView-style helpers: a lock flag, scroll-to-position calls
 * and lookups of the first and last visible adapter positions. The lock flag is only stored and
 * reported here, and the class does not act on it. To find a visible position, the code walks the
 * layout manager's children from one end through findOneVisibleChild. The bounds test uses an
 * OrientationHelper picked by the scroll axis, and the child found is mapped to its adapter
 * position, or -1 when no child overlaps the padded area.
 */
package com.zenvitor.android.ui.custom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class AdvancedRecyclerView extends RecyclerView {

    public AdvancedRecyclerView(Context context) {
        super(context);
    }

    public AdvancedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean locked;

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Without a layout manager the call does nothing; otherwise the manager decides where the
     * position ends up on screen.
     */
    public void setSelection(int position) {
        LayoutManager lm = getLayoutManager();
        if (lm != null) {
            lm.scrollToPosition(position);
        }
    }

    /**
     * The offset form works only for LinearLayoutManager and its subclasses; with any other
     * manager, or none, the call is ignored.
     */
    public void setSelection(int position, int offset) {
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, offset);
        }
    }

    public int getFirstVisiblePosition() {
        return findFirstVisiblePosition(this);
    }

    public int getLastVisiblePosition() {
        return findLastVisiblePosition(this);
    }

    /**
     * Expects a layout manager to be attached. It passes completelyVisible=false, so the first
     * child that overlaps the padded area at all is returned.
     */
    public static int findFirstVisiblePosition(RecyclerView listView) {
        LayoutManager lm = listView.getLayoutManager();
        View child = findOneVisibleChild(lm, 0, lm.getChildCount(), false, true);
        return child == null ? -1 : listView.getChildAdapterPosition(child);
    }

    public static int findLastVisiblePosition(RecyclerView listView) {
        LayoutManager lm = listView.getLayoutManager();
        // Walks from the last child index down to 0, since toIndex -1 is exclusive, so the
        // bottom-most or right-most overlapping child wins.
        View child = findOneVisibleChild(lm, lm.getChildCount() - 1, -1, false, true);
        return child != null ? listView.getChildAdapterPosition(child) : -1;
    }

    // Walks the children from fromIndex towards toIndex and returns the first one inside the padded bounds;
    // when a completely visible child is required, the first partially visible one may serve as fallback.
    static View findOneVisibleChild(LayoutManager lm, int fromIndex, int toIndex, boolean completelyVisible, boolean acceptPartiallyVisible) {
        OrientationHelper helper;
        if (lm.canScrollVertically()) {
            helper = OrientationHelper.createVerticalHelper(lm);
        } else {
            helper = OrientationHelper.createHorizontalHelper(lm);
        }

        final int start = helper.getStartAfterPadding();
        final int end = helper.getEndAfterPadding();
        // Step direction comes from the index order: with 5 children, (0, 5) steps +1 over 0..4
        // and (4, -1) steps -1 over 4..0.
        final int next = toIndex > fromIndex ? 1 : -1;
        View partiallyVisible = null;
        for (int i = fromIndex; i != toIndex; i += next) {
            final View child = lm.getChildAt(i);
            final int childStart = helper.getDecoratedStart(child);
            final int childEnd = helper.getDecoratedEnd(child);
            // Strict comparisons exclude edge contact: with start=0, a child whose decorated end
            // is exactly 0 does not count as visible.
            if (childStart < end && childEnd > start) {
                if (completelyVisible) {
                    if (childStart >= start && childEnd <= end) {
                        return child;
                    } else if (acceptPartiallyVisible && partiallyVisible == null) {
                        partiallyVisible = child;
                    }
                } else {
                    return child;
                }
            }
        }
        // Null when no child overlaps, or when only partial children matched and
        // acceptPartiallyVisible was false.
        return partiallyVisible;
    }
}

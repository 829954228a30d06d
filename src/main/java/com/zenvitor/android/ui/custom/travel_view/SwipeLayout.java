/*
 * Uses a ViewDragHelper to move the front view horizontally between left 0 (closed) and minus the
 * back view's width (open), while the back view is pinned to the right edge. Drags, flings and
 * open or close calls all end in dispatchSwipeEvent, which works out the state from the front
 * view's left and reports only changes. Smooth slides advance frame by frame through
 * computeScroll.
 */
package com.zenvitor.android.ui.custom.travel_view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Row that slides its front view (the last child) to the left to uncover the back view (the first
 * child), as wide as the back view. The listener hears when the row starts and ends opening or
 * closing.
 */
public class SwipeLayout extends FrameLayout {

	public interface OnSwipeListener {
		void onStartOpen(SwipeLayout layout);

		void onStartClose(SwipeLayout layout);

		void onOpen(SwipeLayout layout);

		void onClose(SwipeLayout layout);
	}

	private static final int STATE_CLOSE = 0;
	private static final int STATE_OPEN = 1;
	private static final int STATE_DRAGGING = 2;

	private final ViewDragHelper dragHelper;
	private OnSwipeListener onSwipeListener;
	private int state = STATE_CLOSE;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		dragHelper = ViewDragHelper.create(this, new DragCallback());
	}

	public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
		this.onSwipeListener = onSwipeListener;
	}

	private View getFrontView() {
		return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
	}

	private int getRange() {
		return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
	}

	/** Puts the front view back at once, without animation or callbacks. */
	public void reset() {
		View front = getFrontView();
		if (front != null)
			front.offsetLeftAndRight(-front.getLeft());
		state = STATE_CLOSE;
	}

	public void open(boolean smooth) {
		slideTo(-getRange(), smooth);
	}

	public void close(boolean smooth) {
		slideTo(0, smooth);
	}

	private void slideTo(int left, boolean smooth) {
		View front = getFrontView();
		if (front == null)
			return;
		if (smooth) {
			// smoothSlideViewTo returns true while the view still has to move; computeScroll keeps
			// the slide going, and each step reaches dispatchSwipeEvent through
			// onViewPositionChanged.
			if (dragHelper.smoothSlideViewTo(front, left, front.getTop()))
				ViewCompat.postInvalidateOnAnimation(this);
		} else {
			// Jumps straight to the target; going from closed to open this way gives onOpen
			// without onStartOpen.
			front.offsetLeftAndRight(left - front.getLeft());
			dispatchSwipeEvent(front.getLeft());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View front = getFrontView();
		if (front != null && getChildCount() > 1) {
			View back = getChildAt(0);
			// FrameLayout has just placed the children by gravity, so the back view is moved to
			// the right edge and an open front view is shifted back to minus the range.
			back.layout(getWidth() - back.getWidth(), back.getTop(), getWidth(), back.getBottom());
			if (state == STATE_OPEN)
				front.offsetLeftAndRight(-getRange() - front.getLeft());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dragHelper.processTouchEvent(event);
		// Claiming the events whenever there is a front view keeps the rest of the gesture coming
		// to the drag helper.
		return getFrontView() != null;
	}

	@Override
	public void computeScroll() {
		if (dragHelper.continueSettling(true))
			ViewCompat.postInvalidateOnAnimation(this);
	}

	private void dispatchSwipeEvent(int frontLeft) {
		// For range 200, left 0 is closed, -200 is open and -50 is dragging; moving from closed to
		// -50 calls onStartOpen, and from open to -50 calls onStartClose.
		int oldState = state;
		if (frontLeft == 0)
			state = STATE_CLOSE;
		else if (frontLeft == -getRange())
			state = STATE_OPEN;
		else
			state = STATE_DRAGGING;
		if (onSwipeListener == null || oldState == state)
			return;
		if (state == STATE_CLOSE) {
			onSwipeListener.onClose(this);
		} else if (state == STATE_OPEN) {
			onSwipeListener.onOpen(this);
		} else if (oldState == STATE_CLOSE) {
			onSwipeListener.onStartOpen(this);
		} else {
			onSwipeListener.onStartClose(this);
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return child == getFrontView();
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return getRange();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// For range 200, a left of -250 becomes -200 and a left of 30 becomes 0.
			return Math.max(-getRange(), Math.min(0, left));
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			dispatchSwipeEvent(left);
			invalidate();
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// A leftward fling opens and a rightward one closes; with no fling the half-way point
			// decides, so for range 200 a release at -120 opens.
			if (xvel < 0 || (xvel == 0 && releasedChild.getLeft() < -getRange() / 2))
				open(true);
			else
				close(true);
		}
	}
}

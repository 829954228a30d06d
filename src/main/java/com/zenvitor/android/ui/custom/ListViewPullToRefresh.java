/*
 * ListView that turns a downward drag from the very top into a refresh request. onTouchEvent moves
 * from NONE to BEFORE_REFRESH when a move starts at the top, or to SCROLLING when it does not. A
 * downward move then leads to ASK_REFRESH. In ASK_REFRESH, dispatchTouchEvent keeps moves from the
 * list and handleMove asks the listener whether the drag is far enough. Without a listener the
 * state stays NONE.
 */
package com.zenvitor.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ListViewPullToRefresh extends ListView {
	private enum PullState {
		NONE,
		BEFORE_REFRESH,
		ASK_REFRESH,
		REFRESHING,
		SCROLLING;
	}

	/**
	 * startY holds the Y of the move that entered BEFORE_REFRESH, and pull deltas are measured
	 * from it.
	 */
	private PullState state = PullState.NONE;;
	private float startY;
	private PullToRefreshListener listener;

	public ListViewPullToRefresh(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListViewPullToRefresh(Context context) {
		this(context, null);
	}

	public ListViewPullToRefresh(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public void setPullToRefreshListener(PullToRefreshListener pullToRefreshListener) {
		this.listener = pullToRefreshListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean propagateEvent = true;

		// While ASK_REFRESH, events are handled here and never reach the list, so the list does
		// not scroll during the pull. While REFRESHING, touches are dropped until the gesture ends.
		if (state == PullState.ASK_REFRESH) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				handleMove(event);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (event.getPointerCount() == 1)
					endPull();
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				endPull();
			}
		} else {
			if (state == PullState.REFRESHING) {
				propagateEvent = false;
				// An up or cancel ends the gesture, and endPull returns to NONE without
				// onPullCancelled, because the state is REFRESHING.
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
					endPull();
			} else
				propagateEvent = super.dispatchTouchEvent(event);
		}

		return propagateEvent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean propagateEvent = true;

		if (listener == null){
			startY = 0;
			state = PullState.NONE;
		} else {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					// The list counts as at the top when it is empty, or when item 0 is first and
					// its top is at 0. If item 0 is first but scrolled slightly, the state stays
					// NONE.
					if (state == PullState.NONE){
						if (getChildCount() > 0){
							if ((getFirstVisiblePosition() != 0)){
								state = PullState.SCROLLING;
								break;
							}
							if (getChildAt(0).getTop() == 0) {
								state = PullState.BEFORE_REFRESH;
								startY = event.getY();
								// Returning true here keeps this move from the list.
								return true;
							} 
						} else {
							state = PullState.BEFORE_REFRESH;
							startY = event.getY();
							return true;
						}
					}
					if (state == PullState.BEFORE_REFRESH){
						// Only a move below startY starts the pull; SCROLLING is left only by an
						// up or cancel.
						if (event.getY() - startY > 0) {
							state = PullState.ASK_REFRESH;
							handleMove(event);
							return true;
						}
					}
					break;
				}
				case MotionEvent.ACTION_UP:{
					// The state resets only when a single pointer remains.
					if (event.getPointerCount() == 1){
						startY = 0;
						state = PullState.NONE;
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL: {
					startY = 0;
					state = PullState.NONE;
					break;
				}
			}
		}

		if (propagateEvent)
			propagateEvent = super.onTouchEvent(event);
		return propagateEvent;
	}

	/**
	 * Handle when the pointer moves
	 * 
	 * @param event motion event
	 */
	private void handleMove(MotionEvent event) {
		// For example, startY 100 and a move to Y 160 give a delta of 60 for shouldRefresh. If
		// that returns false and the finger goes back to Y 90, the state drops to BEFORE_REFRESH
		// and the list receives events again.
		float mHeaderDelta = event.getY() - startY;

		if (state == PullState.ASK_REFRESH) {
			if (listener != null && listener.shouldRefresh((int) mHeaderDelta)) {
				state = PullState.REFRESHING;
				listener.onRefresh();
			} else {
				if (event.getY() - startY < 0) {
					state = PullState.BEFORE_REFRESH;
				}
			}
		}
	}

	/**
	 * on cancel listener when the dragging ends
	 */
	private void endPull() {
		// onPullCancelled is reported only for a pull that never reached REFRESHING.
		if (state == PullState.ASK_REFRESH) {
			if (listener != null)
				listener.onPullCancelled();
		}
		startY = 0;
		state = PullState.NONE;
	}

	public static interface PullToRefreshListener {
		boolean shouldRefresh(int delta);
		void onRefresh();
		void onPullCancelled();
	}
}

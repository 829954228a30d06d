/*
 * A ViewPager that passes up paging touches while the current page reports itself zoomed, so that
 * page can handle its own pans. Adapters tag each page view under key -100 with its position
 * through tagWithPosition. getSelectedView finds the child whose tag matches getCurrentItem(), and
 * getCurrentView returns that child's plain tag when it implements IZoomedView.
 */
package com.zenvitor.android.common.ui.controls;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ControlViewZoomedPager extends ViewPager {
	public static interface IZoomedView {
		boolean isZoomed();
	}

	public static abstract class PagerZoomedAdapter extends PagerAdapter {
		protected View tagWithPosition(View view, int position) {
			// getSelectedView reads this key, so pages not tagged here are never seen as zoomed.
			view.setTag(-100, position);
			return view;
		}
	}

	public ControlViewZoomedPager(Context context) {
		this(context, null);
	}

	public ControlViewZoomedPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		IZoomedView zoomedView = getCurrentView();
		boolean result = false;
		// Returning false while zoomed keeps the pager from taking the gesture, so the zoomed
		// child receives it. If the superclass throws, the result stays true.
		if (zoomedView != null && zoomedView.isZoomed()) {
			result = false;
		} else {
			result = true;
			try {
				result = super.onInterceptTouchEvent(ev);
			} catch (Exception ex) {

			}
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		IZoomedView zoomedView = getCurrentView();
		boolean result = false;
		// Same zoom check as interception. While zoomed the pager does not scroll, and an
		// exception from the superclass leaves the result true.
		if (zoomedView != null && zoomedView.isZoomed()) {
			result = false;
		} else {
			result = true;
			try {
				result = super.onTouchEvent(ev);
			} catch (Exception ex) {

			}
		}
		return result;
	}

	public IZoomedView getCurrentView() {
		try {
			View view = getSelectedView();
			if (view != null) {
				Object tag = view.getTag();
				if (tag instanceof IZoomedView)
					return (IZoomedView) tag;
			}

		} catch (Exception ex) {

		}

		return null;
	}

	public View getSelectedView() {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view != null) {
				Object tag = view.getTag(-100);
				// Children without the position tag are skipped; a tag that is present is cast to
				// Integer.
				if (tag != null && ((Integer) tag).intValue() == getCurrentItem())
					return view;
			}
		}
		return null;
	}
}

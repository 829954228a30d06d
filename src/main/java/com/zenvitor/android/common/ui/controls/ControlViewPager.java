package com.zenvitor.android.common.ui.controls;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that reports its size changes to a listener and tells whether it is at rest.
 */
public class ControlViewPager extends ViewPager {

	public interface IControlViewPagerListener {
		void onSizeChanged(int width, int height);
	}

	private IControlViewPagerListener listener;
	private int scrollState = SCROLL_STATE_IDLE;

	public ControlViewPager(Context context) {
		super(context);
		init();
	}

	public ControlViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				scrollState = state;
			}
		});
	}

	public void setListener(IControlViewPagerListener listener) {
		this.listener = listener;
	}

	/** True while no page is being dragged or settling. */
	public boolean isIdle() {
		return scrollState == SCROLL_STATE_IDLE;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null && (w != oldw || h != oldh))
			listener.onSizeChanged(w, h);
	}
}

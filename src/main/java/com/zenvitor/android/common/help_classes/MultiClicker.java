package com.zenvitor.android.common.help_classes;

import android.view.MotionEvent;
import android.view.View;

/**
 * Counts taps on a view that come one after another within the period of the first one. The
 * listener hears of every tap, of every tap of a sequence with its count, and of the tap that
 * completes the sequence, after which counting starts again. The view's own click handling is
 * left as it is.
 */
public class MultiClicker implements View.OnTouchListener {

	/**
	 * Override the callbacks needed.
	 */
	public static class Listener {
		public void onClick(View v) {
		}

		public void onMultiClick(View v, int clicksCount) {
		}

		public void onClickSequenceEnd(View v) {
		}
	}

	private final Listener listener;
	private final long period;
	private final int count;
	private long firstClickTime;
	private int clicks;

	public MultiClicker(View view, Listener listener, long period, int count) {
		this.listener = listener;
		this.period = period;
		this.count = count;
		view.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP
				&& event.getX() >= 0 && event.getY() >= 0 && event.getX() <= v.getWidth() && event.getY() <= v.getHeight())
			onTap(v);
		return false;
	}

	private void onTap(View v) {
		long now = System.currentTimeMillis();
		if (clicks == 0 || now - firstClickTime > period) {
			firstClickTime = now;
			clicks = 0;
		}
		clicks++;
		listener.onClick(v);
		listener.onMultiClick(v, clicks);
		if (clicks >= count) {
			clicks = 0;
			listener.onClickSequenceEnd(v);
		}
	}
}

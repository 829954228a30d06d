/*
 * Keeps the hint button as child 0 and every added item as a later child, all laid out at the
 * centre, and moves items onto a circle of radius pixels with view translations. toggleMenu
 * animates those translations with staggered delays, and onLayout reapplies them while expanded so
 * that direction or alignment changes reach an open menu.
 */
package com.zenvitor.android.ui.arc_menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Round menu: a hint button in the centre and items that fan out from it along an arc on the side
 * given by the direction. The hint button and toggleMenu open and close the arc; the listener hears
 * each toggle once its animation ends.
 */
public class ArcMenu extends ViewGroup {

	/**
	 * Angles are in degrees from the positive x axis, with y pointing down the screen, so 90 lies
	 * below the centre.
	 */
	public enum ArcMenuDirection {
		LEFT(90, 270), RIGHT(-90, 90), TOP(180, 360), BOTTOM(0, 180),
		TOP_LEFT(180, 270), TOP_RIGHT(270, 360), BOTTOM_LEFT(90, 180), BOTTOM_RIGHT(0, 90);

		final float fromDegrees;
		final float toDegrees;

		ArcMenuDirection(float fromDegrees, float toDegrees) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
		}
	}

	public interface OnToggleListener {
		void onToggle(boolean open);
	}

	/**
	 * With four items the last one starts 90 ms in and ends at 290 ms.
	 */
	private static final long ITEM_DURATION = 200L;
	private static final long ITEM_DELAY = 30L;

	private final ImageView hintView;
	private Drawable hintDrawable;
	private Drawable hintBackDrawable;
	private ArcMenuDirection direction = ArcMenuDirection.BOTTOM;
	private boolean leftAligned = true;
	private boolean expanded;
	private OnToggleListener listener;
	private final int radius;

	public ArcMenu(Context context) {
		this(context, null);
	}

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 80 dp in pixels, rounded to nearest: density 2 gives 160.
		radius = (int) (80 * context.getResources().getDisplayMetrics().density + 0.5f);
		hintView = new ImageView(context);
		hintView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMenu(!expanded, false);
			}
		});
		// Added first, so getItemCount and getItem can treat the children from index 1 on as
		// items.
		addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setListener(OnToggleListener listener) {
		this.listener = listener;
	}

	/** Drawable of the hint button while the menu is closed. */
	public void setHintDrawable(Drawable drawable) {
		hintDrawable = drawable;
		updateHint();
	}

	/** Background of the hint button. */
	public void setHintBackDrawable(Drawable drawable) {
		hintBackDrawable = drawable;
		hintView.setBackgroundDrawable(drawable);
		hintView.setVisibility(hintDrawable == null && hintBackDrawable == null ? GONE : VISIBLE);
	}

	private void updateHint() {
		hintView.setImageDrawable(hintDrawable);
		hintView.setVisibility(hintDrawable == null && hintBackDrawable == null ? GONE : VISIBLE);
	}

	public void setDirection(ArcMenuDirection direction) {
		this.direction = direction;
		requestLayout();
	}

	/** With left alignment the first item stands at the left end of the arc, else at the right end. */
	public void setLeftAligned(boolean leftAligned) {
		this.leftAligned = leftAligned;
		requestLayout();
	}

	public void addItem(View item, final OnClickListener listener) {
		// Hidden while closed; when open, onLayout gives it its arc offset.
		item.setVisibility(expanded ? VISIBLE : INVISIBLE);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClick(v);
			}
		});
		addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	private int getItemCount() {
		return getChildCount() - 1;
	}

	private View getItem(int index) {
		return getChildAt(index + 1);
	}

	/**
	 * Opens or closes the arc. Items move one after another, from the first added unless
	 * reversed.
	 */
	public void toggleMenu(final boolean open, boolean reversed) {
		expanded = open;
		final int count = getItemCount();
		// With no items the listener hears the toggle at once.
		if (count == 0) {
			if (listener != null)
				listener.onToggle(open);
			return;
		}
		for (int i = 0; i < count; i++) {
			final View item = getItem(i);
			// Reversed makes the last added item move first.
			final int order = reversed ? count - 1 - i : i;
			float[] target = getItemOffset(i, count);
			// Opening always starts from the centre, transparent but visible, so each item fades
			// in as it moves out.
			if (open) {
				item.setTranslationX(0);
				item.setTranslationY(0);
				item.setAlpha(0f);
				item.setVisibility(VISIBLE);
			}
			// All items share one duration, so the one with the largest delay ends last and the
			// listener hears each toggle once.
			final boolean last = order == count - 1;
			// ViewPropertyAnimator skips the end action of a cancelled animation, so a previous
			// close cannot hide an item that is now opening.
			item.animate().cancel();
			item.animate()
					.translationX(open ? target[0] : 0)
					.translationY(open ? target[1] : 0)
					.alpha(open ? 1f : 0f)
					.setStartDelay(order * ITEM_DELAY)
					.setDuration(ITEM_DURATION)
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							if (!open)
								item.setVisibility(INVISIBLE);
							if (last && listener != null)
								listener.onToggle(open);
						}
					})
					.start();
		}
	}

	private float[] getItemOffset(int index, int count) {
		float from = direction.fromDegrees;
		float to = direction.toDegrees;
		if (!leftAligned) {
			float swap = from;
			from = to;
			to = swap;
		}
		// Items are spaced evenly from end to end, and a single item sits at the middle: BOTTOM
		// with three items and default alignment gives 0, 90 and 180 degrees, which are offsets of
		// about (radius, 0), (0, radius) and (-radius, 0).
		float degrees = count == 1 ? (from + to) / 2 : from + (to - from) * index / (count - 1);
		double rad = Math.toRadians(degrees);
		return new float[]{(float) (radius * Math.cos(rad)), (float) (radius * Math.sin(rad))};
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int childSize = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			childSize = Math.max(childSize, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
		}
		// Room for an item at full radius on either side: radius 160 and a 48-pixel child give
		// 416.
		int size = 2 * (radius + childSize);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cx = (r - l) / 2;
		int cy = (b - t) / 2;
		int count = getItemCount();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Adding w % 2 and h % 2 keeps odd widths and heights whole.
			child.layout(cx - w / 2, cy - h / 2, cx + w / 2 + w % 2, cy + h / 2 + h % 2);
			if (i > 0 && expanded) {
				float[] offset = getItemOffset(i - 1, count);
				child.setTranslationX(offset[0]);
				child.setTranslationY(offset[1]);
			}
		}
	}
}

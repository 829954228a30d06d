/*
 * Clips the ImageView's drawing to a rounded rectangle and tints the image through a colour
 * filter.
 */
package com.zenvitor.android.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with rounded corners whose image can be tinted; a null tint shows the image as it is.
 */
public class MyRoundedImageView extends ImageView {
	private final Path clipPath = new Path();
	private final RectF bounds = new RectF();

	public MyRoundedImageView(Context context) {
		super(context);
	}

	public MyRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * SRC_ATOP paints the colour only where the image has pixels and keeps its transparent parts;
	 * a null colour removes any filter.
	 */
	public void setTintColor(Integer color) {
		if (color == null)
			clearColorFilter();
		else
			setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The corner radius is a tenth of the shorter side, so a 200 by 100 view gets 10-pixel
		// corners.
		float radius = Math.min(getWidth(), getHeight()) / 10f;
		bounds.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		// Restoring to this count keeps the clip off anything drawn on the canvas afterwards.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}

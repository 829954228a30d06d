/*
 * Rebuilds a rounded-rectangle path from the current size on every draw and clips the ImageView's
 * own drawing to it.
 */
package com.zenvitor.android.ui.custom.travel_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn with rounded corners; the corner radius is a tenth of its shorter side.
 */
public class RoundImageView extends ImageView {
	private final Path clipPath = new Path();
	private final RectF bounds = new RectF();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A 300 by 120 view gets corners of radius 12.
		float radius = Math.min(getWidth(), getHeight()) / 10f;
		bounds.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		// Restoring to the saved count drops the clip, so later drawing on the canvas is not
		// clipped.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}

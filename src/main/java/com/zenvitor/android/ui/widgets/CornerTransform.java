/*
 * Draws the source bitmap through a clamped shader into a rounded rectangle on a bitmap of the
 * same size, taken from Glide's pool when one is free. For TOP, a plain rectangle is drawn again
 * over the bottom band. getId names all three settings so Glide can tell apart results made with
 * different values.
 */
package com.zenvitor.android.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that rounds the corners of a bitmap with the given radius, inset by margin.
 * TOP rounds only the two upper corners, ALL rounds all four.
 */
public class CornerTransform extends BitmapTransformation {

	public enum CornerPosition {
		ALL, TOP
	}

	private final int radius;
	private final int margin;
	private final CornerPosition position;

	public CornerTransform(Context context, int radius, int margin, CornerPosition position) {
		super(context);
		this.radius = radius;
		this.margin = margin;
		this.position = position;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		int width = toTransform.getWidth();
		int height = toTransform.getHeight();
		// The result has the size of the source bitmap; outWidth and outHeight are not used. A
		// null from the pool means a new bitmap is allocated.
		Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
		if (result == null)
			result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		float right = width - margin;
		float bottom = height - margin;
		// Example: at 200 by 100 pixels with margin 4 and radius 12, the rounded shape runs from
		// (4,4) to (196,96), leaving a 4-pixel border outside it unpainted.
		canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius, paint);
		// With the same numbers, TOP fills from y = max(4, 96 - 12) = 84 down to 96; the max keeps
		// the band inside the margin when the radius is taller than the shape.
		if (position == CornerPosition.TOP) {
			// The lower corners are painted square again.
			canvas.drawRect(new RectF(margin, Math.max(margin, bottom - radius), right, bottom), paint);
		}
		return result;
	}

	@Override
	public String getId() {
		// Every value that changes the output is in the id, because Glide uses it in cache keys.
		return "CornerTransform(radius=" + radius + ", margin=" + margin + ", position=" + position + ")";
	}
}

/*
 * Plays a sprite-sheet animation in a view. The sheet image is a grid of rows by columns; each
 * onDraw draws the next cell, scaled to fit and centred, and a Handler runnable invalidates the
 * view at a fixed interval. setProgressStyle must run before startAnimation, because the interval
 * is frameDuration divided by the frame count of the Animator it creates. The sheet bitmap is
 * decoded lazily on the first visible draw and dropped whenever the view is not shown or the
 * animation stops, so it is decoded again on the next visible draw.
 */
package com.zenvitor.android.common.ui.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.help_classes.My;

public class ControlSpriteAnimator extends View {
	/**
	 * Bundles the four arguments of setProgressStyle. They are unboxed there, so passing one with
	 * any null field throws NullPointerException.
	 */
	public static class ProgressStyleArgs {
		private Integer resourceId;
		private Integer rows;
		private Integer columns;
		private Integer duration;

		public ProgressStyleArgs() {
		}
		
		public ProgressStyleArgs(Integer resourceId, Integer rows, Integer columns, Integer duration) {
			this.resourceId = resourceId;
			this.rows = rows;
			this.columns = columns;
			this.duration = duration;
		}

		public Integer getResourceId() {
			return resourceId;
		}

		Integer getRows() {
			return rows;
		}

		public Integer getColumns() {
			return columns;
		}

		public Integer getDuration() {
			return duration;
		}
	};

	public class Animator {
		private Rect[] frames;
		private Bitmap sheet;
		private int frameIndex = 0;
		private Paint paint;

		private Integer resourceId;
		private Integer rowCount;
		private Integer columnCount;

		/**
		 * Rows and columns below 1 are rejected, so frameCount is at least 1 and the delay
		 * division in startAnimation cannot divide by zero.
		 */
		Animator(int resourceId, int rows, int columns) {
			if (rows < 1 || columns < 1)
				throw new IllegalArgumentException();

			this.resourceId = resourceId;
			this.rowCount = rows;
			this.columnCount = columns;
		}

		public Paint getPaint() {
			if (paint == null) {
				paint = new Paint();
				paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
			}
			return paint;
		}

		private int frameCount() {
			if (rowCount == null || columnCount == null)
				throw new ExceptionInInitializerError();

			return rowCount * columnCount;
		}

		/**
		 * Frames advance in row-major order. The index wraps to 0 once it reaches the frame count,
		 * so the cycle repeats for as long as draws keep coming.
		 */
		private void drawFrame(Canvas canvas) {
			loadFrames();
			if (sheet != null) {
				if (frameIndex == frames.length) {
					frameIndex = 0;
				}
				canvas.drawBitmap(sheet, frames[frameIndex], fitRect(frames[frameIndex], canvas.getClipBounds()), getPaint());
				frameIndex++;
			}
		}

		/**
		 * Keeps the cell's aspect ratio by scaling with the smaller ratio and centring the result.
		 * A 100x50 cell in 300x300 bounds scales by 3 to 300x150, at left 0 and top 75. The
		 * offsets are computed from the bounds' width and height only.
		 */
		private Rect fitRect(Rect src, Rect computeBounds) {
			float scale = Math.min(computeBounds.width() / (float) src.width(), computeBounds.height() / (float) src.height());
			float width = src.width() * scale;
			float height = src.height() * scale;
			int left = (int) ((computeBounds.width() - width) / 2.0f);
			int top = (int) ((computeBounds.height() - height) / 2.0f);
			return new Rect(left, top, left + (int) width, top + (int) height);
		}

		private void loadFrames() {
			if (sheet != null)
				return;

			if (resourceId == null || rowCount == null || columnCount == null)
				throw new ExceptionInInitializerError();

			sheet = loadBitmap(resourceId);
			if (sheet != null) {
				// normalize width and height of sprite
				int srcWidth = sheet.getWidth() / columnCount;
				int srcHeight = sheet.getHeight() / rowCount;
				float deltaWidth = sheet.getWidth() / (float) srcWidth;
				float deltaHeight = sheet.getHeight() / (float) srcHeight;
				if ((deltaWidth != (float) columnCount) || (deltaHeight != (float) rowCount)) {
					int newSize = Math.max(srcWidth * columnCount, srcHeight * rowCount);
					Bitmap oldSheet = sheet;
					sheet = ImageHelper.scaleToFit(sheet, newSize, newSize);
					// The old bitmap is recycled only when the helper returned a different object.
					if (!sheet.equals(oldSheet))
						oldSheet.recycle();

				}

				// The cell width and height are taken again from the sheet as it is after any rescale.
				srcWidth = sheet.getWidth() / columnCount;
				srcHeight = sheet.getHeight() / rowCount;
				// Frame k sits at row k / columns and column k % columns.
				frames = new Rect[rowCount * columnCount];
				int frame = 0;
				for (int row = 0; row < rowCount; row++) {
					for (int col = 0; col < columnCount; col++) {
						int x = col * srcWidth;
						int y = row * srcHeight;
						frames[frame] = new Rect(x, y, x + srcWidth, y + srcHeight);
						frame++;
					}
				}
			}
		}

		/**
		 * Only the reference is dropped. The next drawFrame sees a null sheet and decodes it and
		 * rebuilds the frames again.
		 */
		private void releaseSheet() {
			if (sheet != null) {
				sheet = null;
			}
		}
	};

	/**
	 * Time for one full cycle of all frames. The per-frame delay is this divided by the frame
	 * count, so 1000 over 12 frames gives 83 ms.
	 */
	private int frameDuration;
	private Handler handler;
	private Runnable frameRunnable;
	private Animator animator;

	/**
	 * Set when a tick finds the view shown. The first hidden tick after that stops the animation,
	 * while a view that was never shown keeps ticking.
	 */
	private boolean wasVisible;

	public ControlSpriteAnimator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		handler = new Handler();
	}

	public ControlSpriteAnimator(Context context) {
		this(context, null);
	}

	public ControlSpriteAnimator(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public void setProgressStyle(int resourceId, int rows, int columns, int frameDuration) {
		// Stopping first removes the old runnable, which captured the old delay, before the new
		// Animator replaces the old one.
		stopAnimation();
		this.frameDuration = frameDuration;
		animator = new Animator(resourceId, rows, columns);
	}

	public Bitmap loadBitmap(int resourceId) {
		Resources res = getContext().getResources();
		// The screen width is used as both the maximum width and the maximum height passed to the
		// sampled decode.
		int maxSize = My.Device.getScreenWidth();
		return ImageHelper.decodeSampledResource(res, resourceId, maxSize, maxSize);
	}

	public void setProgressStyle(ProgressStyleArgs style) {
		setProgressStyle(style.getResourceId(), style.getRows(), style.getColumns(), style.getDuration());
	}

	public void startAnimation() {
		// Only one runnable exists at a time, so repeated calls while running do nothing.
		if (frameRunnable == null) {
			final int animatorDelay = frameDuration / animator.frameCount();
			frameRunnable = new Runnable() {

				@Override
				public void run() {
					// The next tick is posted before the work, so the loop runs until
					// stopAnimation removes it; a stopAnimation call inside this run removes the
					// tick just posted.
					handler.postDelayed(frameRunnable, animatorDelay);
					if (isShown()) {
						wasVisible = true;
						invalidate();
					} else {
						if (animator != null)
							animator.releaseSheet();
						
						if (wasVisible) {
							wasVisible = false;
							stopAnimation();
						}
					}
				}
			};
			frameRunnable.run();
		}
	}

	public void start() {
		startAnimation();
	}

	public void stop() {
		stopAnimation();
	}

	public void stopAnimation() {
		if (frameRunnable != null) {
			handler.removeCallbacks(frameRunnable);
			frameRunnable = null;
		}
		if (animator != null)
			animator.releaseSheet();
		wasVisible = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Hidden views release the sheet instead of drawing, so the memory is held only while the
		// view is visible.
		if (isShown()) {
			if (animator != null) {
				animator.drawFrame(canvas);
			}
		}else{
			if (animator != null)
				animator.releaseSheet();
		}
	}
}

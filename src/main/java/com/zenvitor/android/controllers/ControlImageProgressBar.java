/*
 * Draws a drawable resource as a circular progress indicator by clipping it to a pie wedge whose
 * angle is current progress over total. getBitmap loads the resource once, scales it to the view
 * size and caches it. setProgress builds the wedge path from that bitmap's bounds and invalidates,
 * and onDraw clips to the path and draws the bitmap. setProgressResource drops the cache so the
 * next getBitmap reloads it.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.help_classes.ImageLoaderHelper;

public class ControlImageProgressBar extends View {

	/**
	 * Sized to the view when it is created; it is rebuilt only after setProgressResource clears
	 * it.
	 */
	private Bitmap cachedBitmap = null;

    private int progressResId;

	private float progressCurrent;
	private float progressTotal;
	
	private Path progressPath = new Path();
	private int lastWidth, lastHeight;
	private int viewWidth, viewHeight;
	
	//region Constructor
	public ControlImageProgressBar(Context context) {
		this(context, null);
	}
	
	public ControlImageProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}
	
	public ControlImageProgressBar(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	//endregion

	public Bitmap getBitmap() {
		if (cachedBitmap == null){
			
			int width = 0;
			int height = 0;
			
			// Before layout the size comes from a measure pass; if either side is still 0, no
			// bitmap is made and null is returned.
			if (getWidth() == 0 && getHeight() == 0){
				measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				width = getMeasuredWidth();
				height = getMeasuredHeight();
			}
			else {
				width = getWidth();
				height = getHeight();
			}
			
			if (width != 0 && height != 0){
				Bitmap bmp = ImageLoaderHelper.loadBitmapFromResource(progressResId);
				cachedBitmap = Bitmap.createScaledBitmap(bmp, width, height, false);
				bmp.recycle();
			}
		}
		
		return cachedBitmap;
	}
	
	public void setProgressResource(int resId) {
		progressResId = resId;
		cachedBitmap = null;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		if (lastHeight != viewWidth || lastHeight != viewHeight){
			// On a nonzero size it records that size and rebuilds the wedge, but only if progress
			// has been set.
			if (viewWidth != 0 && viewHeight != 0){
				lastHeight = viewHeight;
				lastWidth = viewWidth;
				if (progressCurrent != 0 || progressTotal != 0)
					setProgress(progressCurrent, progressTotal);
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isShown() || getBitmap() == null)
			return;
		// Until setProgress builds the path, the path is empty and none of the bitmap shows.
		canvas.clipPath(progressPath);
		canvas.drawBitmap(getBitmap(), 0, 0, null);
	}
	
	public void setProgress(float progressCurrent, float progressTotal){
		this.progressCurrent = progressCurrent;
		this.progressTotal = progressTotal;
		
		// The values are stored before this early return, so onMeasure can apply them later.
		if (!isShown() || getBitmap() == null)
			return;
		
		// pie-shaped clip starting at 12 o'clock
		progressPath.reset();
		RectF rectF = new RectF(0, 0, getBitmap().getWidth(), getBitmap().getHeight());
		progressPath.moveTo(rectF.centerX(), rectF.centerY());
		// An angle of 270 is 12 o'clock, and the sweep runs clockwise. Example: 30 of 120 gives
		// 0.25 × 360 = 90 degrees, from 12 to 3 o'clock.
		progressPath.addArc(rectF, 270, (progressCurrent / progressTotal) * 360);
		progressPath.lineTo(rectF.centerX(), rectF.centerY());
		invalidate();

	}	

}

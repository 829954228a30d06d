/*
 * Draws a filled oval and clears a band from the top, so the fill rises from the bottom as
 * recording progresses. `setProgress` stores the current value and the maximum. `onDraw` turns
 * their ratio into an eased fill height on an off-screen bitmap and copies the bitmap to the
 * canvas.
 */
package com.zenvitor.android.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenvitor.android.common.R;
import com.zenvitor.android.help_classes.ProgramHelper;

public class ControlRecordProgress extends View {
	private Paint circlePaint, clearPaint;
	private int max;
	private int current;

	private Paint getPaintCircle(){
		if (circlePaint==null){
			circlePaint = new Paint();
			circlePaint.setColor(ProgramHelper.getColor(R.color.lrp_record_progress));
		}
		return circlePaint;
	}

	private Paint getPaintClear(){
		if (clearPaint==null){
			clearPaint = new Paint();
			clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
		return clearPaint;
	}
	
	public ControlRecordProgress(Context context) {
		super(context);
	}

	public ControlRecordProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ControlRecordProgress(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	private int getProgressHeight(){
		int result = 0;
		// Zero is returned until both values and the view height are positive, which also prevents
		// division by a zero `max`.
		if (max>0 && current>0 && getHeight()>0)
			result = (int)(getHeight() * easeProgress(current, max));
		return result;
	}
	
	/**
	 * This computes p·(3 − 2p) for p = current/max. For p = 0.25 it gives 0.625, and from p = 0.5
	 * up it gives at least 1, so the oval stays fully filled.
	 */
	private float easeProgress(float current, float max){
		float progress = current/max;
		return progress*((1 - progress)*2 + 1);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (!isInEditMode()) {
			// A fresh ARGB bitmap is drawn into on each frame and recycled once it has been
			// copied. This is needed because CLEAR acts on the bitmap's own pixels.
			Bitmap layer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas layerCanvas = new Canvas(layer);
			// The oval is inset 2 px at the left and top and 4 px at the right and bottom.
			RectF destRect = new RectF(2, 2, layer.getWidth()-4, layer.getHeight()-4);
			layerCanvas.drawOval(destRect, getPaintCircle());
			// The band from the top down to height minus fill height is erased. For example, with
			// a height of 200 and p = 0.25, the top 75 px are cleared and 125 px stay filled.
			layerCanvas.drawRect(0, 0, layer.getWidth(), getHeight() - getProgressHeight(), getPaintClear());

			// рисуем полученный битмап
			canvas.drawBitmap(layer, 0, 0, new Paint());

			layer.recycle();
		}
		super.onDraw(canvas);
	}
	
	public void setProgress(int current, int max){
		this.max = max;
		this.current = current;
		invalidate();
	}
}

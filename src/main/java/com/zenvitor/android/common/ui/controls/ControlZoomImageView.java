/*
 * Shows an image through a transformation matrix and lets the user pinch to zoom and drag to pan
 * it. onMeasure fits the drawable into the view once per size change and records the fitted size.
 * If the image is smaller than the view, onMeasure also zooms it up to fill the view. The scale
 * detector and touch listener then edit the same matrix, and clampTranslation pulls it back inside
 * the bounds after each change. currentScale holds the zoom on top of the fitted size, is shared
 * by all of these, and each change to it is reported through IZoomListener.
 */
package com.zenvitor.android.common.ui.controls;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.zenvitor.android.common.help_classes.FlipperGestureFilter;

public class ControlZoomImageView extends AppCompatImageView {
	/**
	 * 1 is set on a finger down and allows panning, 2 is set when a pinch begins, 0 is idle; touch
	 * events other than a down are only handled while it is non-zero.
	 */
	private int 		touchMode = 0; 				// режим нажатия
	private PointF 		lastPoint = new PointF(); 	// последняя точка нажатия
	private PointF 		downPoint = new PointF(); 	// первая точка нажатия
	private float 		minScale = 1F; 				// минимальная величина зума
	private float 		maxScale = 15F; 			// максимальная величина зума
	private float 		currentScale = minScale;	// текущая величина зума
	/**
	 * Scale chosen by onMeasure when a small image is zoomed up to fill the view; isZoomed
	 * compares against it.
	 */
	private float 		baseScale = minScale; 		// базовая величина зума
	
	//View's width and height
	private int 		viewWidth;
	private int 		viewHeight;
	/**
	 * View size at the last fit; onMeasure refits only when the measured size differs from it.
	 */
	private int 		lastViewWidth;
	private int 		lastViewHeight;
	protected float 	fittedWidth;	//Original(no zoom) width of bitmap inside this view
	protected float 	fittedHeight;	//Original(no zoom) height of bitmap inside this view

	private boolean 	originalSizeCustom = false;
	private Rect 		originalSize;
	
	private boolean 	lockZoom; 					// запретить зум

	private Context 	context;
    private ScaleGestureDetector scaleDetector; 	// распознаватель зума 
	private Matrix 		matrix; 				    // матрица трансформаций
	private float[] 	matrixValues; 			    // значения матрицы трансформаций
	
	/**
	 * Receives the lower zoom limit and the new current scale each time setScaleValue runs,
	 * including clamped pinch values and the automatic upscale in onMeasure.
	 */
	public interface IZoomListener {
		void onScaleChanged(float min, float current);
	}

	private IZoomListener zoomListener;
	private FlipperGestureFilter.FlipperGestureFilterListener listener;
	private FlipperGestureFilter flipperFilter;

	public ControlZoomImageView(Context context) {
		this(context, null);
	}
	public ControlZoomImageView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}
    public ControlZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setClickable(true);
		this.context = context;
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		matrix = new Matrix();
		matrixValues = new float[9];
		setImageMatrix(matrix);
		// ImageView applies the image matrix only under the MATRIX scale type, so all zooming and
		// panning here depend on this line.
		setScaleType(ImageView.ScaleType.MATRIX);
		setOnTouchListener(new TouchListener());
        // Taps are always relayed, but swipes reach the listener only when the scaled image fits
        // the view along that axis, with one pixel of tolerance, so a drag over a zoomed image
        // pans instead of flipping.
        flipperFilter = new FlipperGestureFilter(new FlipperGestureFilter.FlipperGestureFilterListener() {
            @Override
            public void onSingleTap() {
                if(listener != null)
                    listener.onSingleTap();
            }
            @Override
            public void onSwipeLeft() {
                if(viewWidth >= fittedWidth * currentScale - 1)
                    if(listener != null)
                        listener.onSwipeLeft();
            }
            @Override
            public void onSwipeRight() {
                if(viewWidth >= fittedWidth * currentScale - 1)
                    if(listener != null)
                        listener.onSwipeRight();
            }
            @Override
            public void onSwipeDown() {
                if(viewHeight >= fittedHeight * currentScale - 1)
                    if(listener != null)
                        listener.onSwipeDown();
            }
            @Override
            public void onSwipeUp() {
                if(viewHeight >= fittedHeight * currentScale - 1)
                    if(listener != null)
                        listener.onSwipeUp();
            }
        });
	}
	
	/**
	 * Only records the value and notifies the listener without touching the matrix, so callers
	 * must scale the matrix themselves to keep the two in step.
	 */
	public void setScaleValue(float saveScale) {
		currentScale = saveScale;
		if(zoomListener != null)
			zoomListener.onScaleChanged(minScale, currentScale);
	}
	
	public boolean isZoomed(){
		// Scales up to 0.1 above the base do not count as zoomed.
		return currentScale > baseScale + 0.1F;
	}
	
	/**
	 * Returns the scale and the base scale to 1 and clears the remembered view size, so the
	 * onMeasure guard passes again and the image is refitted.
	 */
	public void reset(){
		baseScale = minScale;
		setScaleValue(minScale);
		fittedWidth = fittedHeight = 0;
		lastViewWidth = lastViewHeight = 0;
	}
	
	public void setListener(FlipperGestureFilter.FlipperGestureFilterListener listener) {
		this.listener = listener;
	}
	
	public void setOriginalSize(Rect size){
		originalSize = size;
	}
	
	public void setOriginalSizeCustom(boolean originalSizeCustom) {
		this.originalSizeCustom = originalSizeCustom;
	}
	
	public void setLockZoom(boolean lockZoom) {
		this.lockZoom = lockZoom;
	}
	
	public void setZoomListener(IZoomListener zoomListener) {
		this.zoomListener = zoomListener;
	}

	/**
	 * The content size comes from currentScale rather than from the matrix, so the two must agree
	 * for the clamp to be right.
	 */
	private void clampTranslation() {
        matrix.getValues(matrixValues);
        float origTransX = matrixValues[Matrix.MTRANS_X];
        float origTransY = matrixValues[Matrix.MTRANS_Y];
        float transX = computeOffset(origTransX, this.viewWidth, this.fittedWidth * this.currentScale);
        float transY = computeOffset(origTransY, this.viewHeight, fittedHeight * this.currentScale);
        if (transX != 0 || transY != 0) {
            matrix.postTranslate(transX, transY);
        }
    }

    /**
     * Returns the shift that brings transValue into the allowed range: an image smaller than the
     * view must stay inside it, and a larger one must cover it with no gap. With view 1000 and
     * content 1500 the range is -500..0, so 100 returns -100. With view 1000 and content 400 it is
     * 0..600, so -50 returns 50. Inside the range it returns 0.
     */
    private float computeOffset(float transValue, float viewSize, float contentSize) {
        float minTrans, maxTrans;
        float trans = 0;
        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }
        if (transValue < minTrans) {
            trans = -transValue + minTrans;
        } else if (transValue > maxTrans) {
            trans = -transValue + maxTrans;
        }
        return trans;
    }
	
	@Override
    public void setImageDrawable(Drawable drawable) {
		// Resetting first makes the next measure pass refit the new drawable instead of keeping
		// the old scale and fitted size.
		reset();
		if(originalSizeCustom && drawable != null)
			setOriginalSize(new Rect(0,0,drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
        super.setImageDrawable(drawable);
    }
	
	//Fit the drawable to the screen initially
	//We need this so we can get the image width and height
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		// After an automatic upscale currentScale is no longer 1, so later size changes keep the
		// current matrix until reset is called.
		if ((lastViewWidth != viewWidth || lastViewHeight != viewHeight) && viewWidth != 0 && viewHeight != 0 && currentScale == 1) {
			Drawable drawable = getDrawable();
			if(drawable != null){
				// Returning before lastViewWidth is updated lets a later measure pass try again.
				if(drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) return;
				lastViewHeight = viewHeight;
				lastViewWidth = viewWidth;
				
				int bmWidth = drawable.getIntrinsicWidth();
				int bmHeight = drawable.getIntrinsicHeight();
	
				// Fits by shrinking only, never enlarging; a 2000x1000 bitmap in a 1000x800 view
				// gives scaleX 0.5 and scaleY 0.8, so the scale is 0.5.
				float scaleX = viewWidth < 1.0F * bmWidth ? (1.0F * viewWidth) / bmWidth : 1;
				float scaleY = viewHeight < 1.0F * bmHeight ? (1.0F * viewHeight) / bmHeight : 1;
				float scale = Math.min(scaleX, scaleY);
				matrix.setScale(scale, scale);
	
				// Centers the fitted image: in that example it is 1000x500, leaving 300 of
				// vertical space, so transY is 150 and transX is 0.
				float redundantYSpace = (float)viewHeight - (scale * (float)bmHeight);
				float redundantXSpace = (float)viewWidth - (scale * (float)bmWidth);
				float transY = redundantYSpace / (float)2;
				float transX = redundantXSpace / (float)2;
	
				matrix.postTranslate(transX, transY);
	
	
				// Here the fitted size is 1000x500; pinch and pan limits use it multiplied by
				// currentScale.
				fittedWidth = Math.min(viewWidth - transX * 2, bmWidth * scale);
				fittedHeight = Math.min(viewHeight - transY * 2, bmHeight * scale);
				setImageMatrix(matrix);
				clampTranslation();
				
				// A bitmap smaller than the view on both axes is zoomed until one side fills it,
				// capped at maxScale. A 200x100 bitmap in 1000x800 sits unscaled at 400,350.
				// scaleX 5 and scaleY 8 give 5, and scaling about the center 500,400 makes it span
				// 0..1000 by 150..650.
				scaleX = (float)viewWidth / (float)bmWidth;
				scaleY = (float)viewHeight / (float)bmHeight;
				if(scaleX > 1 && scaleY > 1){
					scale = Math.min(scaleX, scaleY);
					if(scale > maxScale)
						scale = maxScale;
	
					baseScale = scale;
					setScaleValue(scale);
					matrix.postScale(currentScale, currentScale, viewWidth / 2, viewHeight / 2);
					setImageMatrix(matrix);
					clampTranslation();
					invalidate();
				}
			}
		}
	}
	
	// реализация зума
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			touchMode = 2;
			return true;
		}
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The factor is relative to the previous event, so it is multiplied into currentScale.
			// Beyond a limit it is recomputed so the matrix lands exactly on that limit: at 14
			// with factor 1.2, 16.8 exceeds 15, so the scale becomes 15 and the matrix gets 15/14.
			float pre_scale = detector.getScaleFactor();
			float scale = currentScale;
	        currentScale *= pre_scale;
	        if (currentScale > maxScale) {
	        	setScaleValue(maxScale);
	              pre_scale = maxScale / scale;
	        }
	        else if (currentScale < minScale) {
	        	setScaleValue(minScale);
	              pre_scale = minScale / scale;
	        }
	        else
	        	setScaleValue(currentScale);

	        // While the zoomed image still fits the view along either axis it is scaled about the
	        // view center to stay centered; once it overflows both, the fingers' focus point is
	        // the pivot.
	        if (fittedWidth * currentScale <= viewWidth || fittedHeight * currentScale <= viewHeight)
	             matrix.postScale(pre_scale, pre_scale, viewWidth / 2, viewHeight / 2);
	        else
	             matrix.postScale(pre_scale, pre_scale, detector.getFocusX(), detector.getFocusY());

	        // Scaling about a pivot can open gaps at the edges, which this removes.
	        clampTranslation();
	        return true;
	   }
	}

	/**
	 * Returns delta only when the scaled image overflows the view on that axis, and 0 otherwise,
	 * so a fitted image cannot be dragged.
	 */
	private float constrainDelta(float delta, float viewSize, float contentSize){
        float minDelta;
        if (contentSize <= viewSize)
            minDelta = 0;
		else minDelta = delta;

        return minDelta ;
    }

    // реализация перемещения
	private class TouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
            // The gesture filter sees every event even while zoom is locked, so taps and swipes
            // keep working; a locked view consumes events without moving the image.
            flipperFilter.onTouch(v, event);
            if(lockZoom)
				return true;

            // Once a finger lifts and touchMode returns to 0, later moves are ignored until a new
            // down.
            if (event.getAction() == MotionEvent.ACTION_DOWN || touchMode == 1 || touchMode == 2){
                scaleDetector.onTouchEvent(event);
				PointF curr = new PointF(event.getX(), event.getY());
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						lastPoint.set(curr);
						downPoint.set(lastPoint);
						touchMode = 1;
						break;

					case MotionEvent.ACTION_UP:
                        touchMode = 0;
                        int xDiff = (int) Math.abs(curr.x - downPoint.x);
                        int yDiff = (int) Math.abs(curr.y - downPoint.y);
                        // a tap that barely moved counts as a click
                        if(xDiff < 3 && yDiff < 3)
							performClick();
                        break;
						
					case MotionEvent.ACTION_MOVE: {
						// Only drag mode pans; during a pinch the scale detector alone changes the
						// matrix.
						if (touchMode == 1) {
                            float deltaX = curr.x - lastPoint.x;
                            float deltaY = curr.y - lastPoint.y;
                            float scaleWidth = ControlZoomImageView.this.fittedWidth * ControlZoomImageView.this.currentScale;

                            float minDx = ControlZoomImageView.this.constrainDelta(deltaX, ControlZoomImageView.this.viewWidth, scaleWidth);
                            float minDy = ControlZoomImageView.this.constrainDelta(deltaY, ControlZoomImageView.this.viewHeight, ControlZoomImageView.this.fittedHeight * ControlZoomImageView.this.currentScale);

                            matrix.postTranslate(minDx, minDy);
                            clampTranslation();
                            // Moves are applied as increments, so the reference point advances
                            // after each one.
                            lastPoint.set(curr.x, curr.y);
						}
						break;
					}
						
					case MotionEvent.ACTION_POINTER_UP:
						touchMode = 0;
						break;
				}
                // Applied after every handled event so that both pinch and pan changes reach the
                // screen.
                setImageMatrix(matrix);
                invalidate();
			}
			return true;
		}
	}
}

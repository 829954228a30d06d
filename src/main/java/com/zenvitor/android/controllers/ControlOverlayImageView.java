/*
 * An image view that draws a second bitmap, taken from a resource id, on top of its normal image,
 * scaled to fit inside the padding and centered. setOverlayProxySource sets the id. Each onDraw
 * loads the bitmap again through getOverlayDrawable and draws it after super.onDraw, so it sits on
 * top.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;

public class ControlOverlayImageView extends AppCompatImageView {

	/**
	 * Null means no overlay is drawn.
	 */
	private Integer overlaySource;
	
	public ControlOverlayImageView(Context context) {
		super(context);
	}
	
	public ControlOverlayImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ControlOverlayImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOverlayProxySource(Integer overlaySourceId){
		this.overlaySource = overlaySourceId;
	}

	/**
	 * Builds a new drawable on each call; returns null when no id is set or the loader returns
	 * null.
	 */
	public BitmapDrawable getOverlayDrawable() {
		if (overlaySource != null){
			Bitmap bmpOverlay = ImageLoaderHelper.loadBitmapFromResource(overlaySource); 
			if (bmpOverlay != null){
				return new BitmapDrawable(ProgramHelper.getResources(), bmpOverlay);
			}
		}
		return null;
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		BitmapDrawable bitmapDrawable = getOverlayDrawable();
		if (bitmapDrawable != null)
		{	Bitmap bmp = bitmapDrawable.getBitmap();
			
			int ih = canvas.getHeight() - (getPaddingTop() + getPaddingBottom());
			int iw = canvas.getWidth() - (getPaddingLeft() + getPaddingRight());
			
			// fit the overlay inside the padded area, centered
			float scale = Math.min( (float)iw/bmp.getWidth() , (float)ih/bmp.getHeight() );
			
			// Example: a 200×100 padded area and a 400×100 bitmap give scale min(0.5, 1.0) = 0.5,
			// so the bitmap is drawn at 200×50.
			int sw = (int)(bmp.getWidth() * scale);
			int sh = (int)(bmp.getHeight() * scale);

			// Continuing the example, px is paddingLeft and py is 25 plus paddingTop, which
			// centers the bitmap.
			int px = ((iw - sw) / 2) + getPaddingLeft(); 
			int py = ((ih - sh) / 2) + getPaddingTop(); 
			
			canvas.drawBitmap(bmp, new Rect(0,0,bmp.getWidth(),bmp.getHeight())
								, new Rect(px,py,sw + px, sh + py), null);
		}
	}	

}

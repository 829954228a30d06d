/*
 * Image view that swaps between a normal and a pressed bitmap as it is touched. Both resource ids
 * come from the ImageViewButton styled attributes, and -1 means no image, which leaves the current
 * bitmap in place.
 */
package com.zenvitor.android.ui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zenvitor.android.AppResources;
import com.zenvitor.android.help_classes.ImageLoaderHelper;

@SuppressLint("AppCompatCustomView")
public class ImageViewButton extends ImageView {
	private int normalResId;
	private int pressedResId;
	private boolean pressed;

	public ImageViewButton(Context context) {
        this(context, null, -1);
	}

	public ImageViewButton(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
	}

	public ImageViewButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		 
		// Attribute index 1 is read as the normal image and index 0 as the pressed one.
		TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.ImageViewButton, defStyle, 0);
		int normalResId = a.getResourceId(1, -1);
		int pressedResId = a.getResourceId(0, -1);
		setImagesResources(normalResId, pressedResId);
		a.recycle();
	}

	public void setImagesResources(int srcNormal, int srcPressed){
		normalResId = srcNormal;
		pressedResId = srcPressed;
    	updateImage();
	}
	
    /**
     * Loads the bitmap matching the current pressed flag; a -1 id skips loading, so the last image
     * stays.
     */
    private void updateImage(){
    	int resId;
    	if (pressed)
    		resId = pressedResId;
    	else
    		resId = normalResId; 
        if (resId != -1){
            Bitmap bitmap = ImageLoaderHelper.loadBitmapFromResource(resId);
            setImageBitmap(bitmap);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
        	case MotionEvent.ACTION_CANCEL: {
        		pressed = false;
        		updateImage();
        		break;
        	}
        	case MotionEvent.ACTION_DOWN: {
        		pressed = true;
        		updateImage();
        		break;
        	}
        }
        return super.onTouchEvent(event);
    }
}

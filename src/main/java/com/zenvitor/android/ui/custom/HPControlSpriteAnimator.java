/*
 * Sprite animator control that loads each frame bitmap through ImageLoaderHelper's resource
 * loader; the shorter constructors pass null attributes and style -1.
 */
package com.zenvitor.android.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.help_classes.ImageLoaderHelper;

public class HPControlSpriteAnimator extends ControlSpriteAnimator{
	public HPControlSpriteAnimator(Context context) {
		this(context, null);
	}

	public HPControlSpriteAnimator(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public HPControlSpriteAnimator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Called by the base animator with a frame's resource id.
	 */
	@Override
	public Bitmap loadBitmap(int resId){
		return ImageLoaderHelper.loadBitmapFromResource(resId);
	}
}

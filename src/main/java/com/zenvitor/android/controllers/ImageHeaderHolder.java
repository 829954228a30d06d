/*
 * Settings header holder that adds one ImageView, created in code, to the item's image container
 * and lets callers set its drawable.
 */
package com.zenvitor.android.controllers;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenvitor.travel.android.R;

public class ImageHeaderHolder extends SettingsItemHolder {

	private FrameLayout container;
	private ImageView imageView;
	
	public ImageHeaderHolder(View v) {
		super(v);
		this.container = (FrameLayout) this.itemView.findViewById(R.id.pnlImgHeader);
		initImage();
	}

	/**
	 * The image fills the container, and FIT_CENTER scales the drawable to fit while keeping its
	 * aspect ratio. The container is made visible here so the header shows once the image exists.
	 */
	private void initImage(){
		imageView = new ImageView(container.getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		container.setVisibility(View.VISIBLE);
	}
	
	public void setImage(Drawable drawable) {
		imageView.setImageDrawable(drawable);
	}
}

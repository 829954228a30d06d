/*
 * Wraps a single ImageView that shows either a country flag or a bitmap loaded from a resource
 * index. It listens to the bound CountryItem so that an icon loaded later replaces the flag.
 */
package com.zenvitor.android.controllers;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.CountryItem;

public class ImageViewHolder implements AvatarIconListener{

	private ImageView image;
	private CountryItem item;
	
	public ImageViewHolder(){
		// Builds its ImageView on the context returned by ProgramHelper.
		this(new ImageView(ProgramHelper.getContext()));
	}
	
	public ImageViewHolder(ImageView imageView){
		image = imageView;
		// The tag lets an adapter get this holder back from the image view.
		image.setTag(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}
	
	
	public void setImageIndex(int index) {
		image.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(index));
	}
	
	public ImageView getImage() {
		return image;
	}
	
	public void setItem(CountryItem item) {
		// Unlike ImageTextViewHolder, this accepts a null item, which clears the image after
		// unsubscribing from the old item.
		if (this.item != null)
			this.item.removeListener(this);
		this.item = item;
		if (this.item != null) {
			this.item.addListener(this);
			image.setImageDrawable(this.item.getFlag());
		} else
			image.setImageDrawable(null);
	}

	@Override
	public void onIconLoaded(BitmapDrawable avatar) {
		// Null icons are ignored, so the current drawable stays.
		if (avatar != null)
			image.setImageDrawable(avatar);
	}
}

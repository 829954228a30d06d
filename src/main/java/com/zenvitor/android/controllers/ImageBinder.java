/*
 * Keeps a standalone ImageView that shows a LanguageItem's flag. It registers as the item's view
 * listener and swaps in the icon when onIconLoaded delivers one.
 */
package com.zenvitor.android.controllers;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.zenvitor.android.common.controllers.IViewLanguage;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.LanguageItem;

public class ImageBinder implements IViewLanguage {
	private ImageView imageView;
	private LanguageItem data;
	
	public ImageBinder() {
		imageView = new ImageView(ProgramHelper.getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}
	
	public ImageView getImageView() {
		return imageView;
	}
	
	public void setData(LanguageItem languageItem) {
		// The old item is unsubscribed first so that its later icon loads cannot overwrite the new
		// flag. A null item clears the image.
		if (data != null)
			data.removeViewListener(this);
		data = languageItem;
		if (data != null) {
			data.addViewListener(this);
			imageView.setImageDrawable(this.data.getFlag());
		}
		else {
			imageView.setImageDrawable(null);
		}
	}

	@Override
	public void onIconLoaded(BitmapDrawable icon) {
		if (icon != null)
			imageView.setImageDrawable(icon);
	}	
}

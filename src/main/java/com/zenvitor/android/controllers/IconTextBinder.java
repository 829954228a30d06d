/*
 * Holds a row view showing a language's flag and search text, and tags the view with the binder so
 * it can be recovered. setData moves the binder's subscription from the previous LanguageItem to
 * the new one. A later onIconLoaded call then replaces the shown flag with the loaded icon.
 * Instances come only from the two static factories, which inflate the given layout with no
 * parent.
 */
package com.zenvitor.android.controllers;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.controllers.IViewLanguage;
import com.zenvitor.android.messages.LanguageItem;
import com.zenvitor.travel.android.R;

public class IconTextBinder  implements IViewLanguage{
	private View view;
	private ImageView imageView;
	private TextView textView;
	
	private LanguageItem data;
	
	private IconTextBinder(View view) {
		this.view = view;
		this.view.setTag(this);
		findViews();
	}
	
	public View getView() {
		return view;
	}
	
	private void findViews() {
		imageView = (ImageView)view.findViewById(R.id.imgValue);
		textView = (TextView)view.findViewById(R.id.txtValue);
	}
	
	public void setData(LanguageItem languageItem) {
		// Unsubscribing from the old item first keeps a reused binder from being updated by an
		// item it no longer shows.
		if (data != null)
			data.removeViewListener(this);
		data = languageItem;
		data.addViewListener(this);
		
		textView.setText(this.data.getSearchText());
		imageView.setImageDrawable(this.data.getFlag());
	}
	
	public static IconTextBinder create(LayoutInflater inflater, int layoutId) {
		return new IconTextBinder(inflater.inflate(layoutId, null));
	}
	
	public static IconTextBinder createWithData(LayoutInflater inflater, int layoutId, LanguageItem languageItem) {
		IconTextBinder item = new IconTextBinder(inflater.inflate(layoutId, null));
		item.setData(languageItem);
		return item;
	}

	@Override
	public void onIconLoaded(BitmapDrawable icon) {
		if (icon != null)
			imageView.setImageDrawable(icon);
	}	
}

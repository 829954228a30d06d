/*
 * Holds the flag image and search text of one country row, is built through the static create
 * methods, and stores itself as the row view's tag. setItem binds a CountryItem and subscribes to
 * its icon loads, and onIconLoaded replaces the flag with the loaded drawable when it is non-null.
 */
package com.zenvitor.android.controllers;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.travel.android.R;

public class ImageTextViewHolder implements AvatarIconListener {

	private ImageView image;
	private TextView text;
	private View view;
	private CountryItem item;
	
	private ImageTextViewHolder(View view){
		this.view = view;
		bindViews();
		// The tag lets an adapter fetch this holder back from a recycled view.
		this.view.setTag(this);
	}
	
	public View getView(){
		return view;
	}
	
	private void bindViews(){
		image = (ImageView)view.findViewById(R.id.imgValue);
		text = (TextView)view.findViewById(R.id.txtValue);
	}
	
	public void setItem(CountryItem item) {
		// Unsubscribes from the former item so its icon cannot land on this row. The new item must
		// not be null.
		if (this.item != null)
			this.item.removeListener(this);
		this.item = item;
		this.item.addListener(this);
		text.setText(this.item.getSearchText());
		image.setImageDrawable(this.item.getFlag());
	}
	
	public static ImageTextViewHolder create(LayoutInflater inflater, int id){
		View view = inflater.inflate(id, null);
		ImageTextViewHolder holder = new ImageTextViewHolder(view);
		return holder;
	}
	
	/**
	 * Does the same as the two-argument create, then binds the item at once.
	 */
	public static ImageTextViewHolder create(LayoutInflater inflater, int id, CountryItem item){
		View view = inflater.inflate(id, null);
		ImageTextViewHolder holder = new ImageTextViewHolder(view);
		holder.setItem(item);
		return holder;
	}

	@Override
	public void onIconLoaded(BitmapDrawable avatar) {
		if (avatar != null)
			image.setImageDrawable(avatar); 
	}
	
}

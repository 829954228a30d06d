/*
 * Builds one image tile from layout_local_image, fills it from a file delivered by an
 * ImageListenerRegistrar, and forwards clicks to a LocalImageListener. The tile stores itself as
 * its root view's tag, so code that holds only the view can reach it. Position and selection are
 * kept here for the caller, and a selection change recolors the background.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.messages.ImageListenerRegistrar;
import com.zenvitor.travel.android.R;

import java.io.File;

public class LocalImageItem implements android.view.View.OnClickListener {
	
	private final View view;
	private final Context context;
	private final ImageListenerRegistrar imageLoader;
	private ImageView image;
	private ImageView actionImage;
	private LocalImageListener listener;
	private int position;
	private boolean selected;
	
	/**
	 * A null or nonexistent file falls back to onStart, which clears the image rather than leaving
	 * the previous picture in place.
	 */
	private FileImageListener imageListener = new FileImageListener(){
		@Override
		public void onStart() {
			super.onStart();
			ImageLoaderHelper.clearImage(image);
		}
		
		@Override
		public void onImageFile(File file) {
			super.onImageFile(file);
			if (file != null && file.exists())
				ImageLoaderHelper.displayFile(file, image);
			else
				onStart();
		}
	};
	
	public View getView(){
		return view;
	}
	
	public LocalImageItem(Context context, ImageListenerRegistrar imageLoader){
		this.imageLoader = imageLoader;
		this.context = context;
		view = LayoutInflater.from(this.context).inflate(R.layout.layout_local_image, null);
		view.setTag(this);
		bindViews();
		// bindViews runs first so the image field is set before any callback can use it.
		registerImageListener();
	}
	
	public LocalImageItem setListener(LocalImageListener listener){
		this.listener = listener;
		// A null listener turns off clicks and hides the action icon, so the tile only displays
		// its image.
		if (this.listener != null){
			view.setOnClickListener(this);
			actionImage.setVisibility(View.VISIBLE);
			actionImage.setOnClickListener(this);
		} else {
			view.setOnClickListener(null);
			actionImage.setVisibility(View.GONE);
			actionImage.setOnClickListener(null);
		}
		return this;
	}
	
	private void bindViews(){
		image = (ImageView) view.findViewById(R.id.img);		
		actionImage = (ImageView) view.findViewById(R.id.imgAction);
	}
	
	private void registerImageListener(){
		imageLoader.registerImageListener(imageListener);
	}
	
	public void setPosition(int position){
		this.position = position;
	}
	
	public int getPosition(){
		return position;
	}
	
	@Override
	public void onClick(View view){
		// The root view and the action icon both route here and are told apart by id, so the two
		// must have different ids.
		if (view.getId() == this.view.getId()){
			if (listener != null)
				listener.onItemClick(this);
		} else if (view.getId() == actionImage.getId()){
			if (listener != null)
				listener.onActionClick(this);
		}
	}
	
	public void setSelected(boolean selected){
		// Repeated values return early, so the background is repainted only on a real change.
		if (this.selected == selected)
			return;
		this.selected = selected;
		if (selected)
			this.view.setBackgroundColor(ProgramHelper.getColorCompat(R.color.lrp_orange5));
		else
			this.view.setBackgroundColor(ProgramHelper.getColorCompat(com.zenvitor.android.common.R.color.lrp_gray18));
	}
	
	public boolean isSelected(){
		return selected;
	}
	
	public interface LocalImageListener{
		public void onItemClick(LocalImageItem item);
		public void onActionClick(LocalImageItem item);
	}
	
}

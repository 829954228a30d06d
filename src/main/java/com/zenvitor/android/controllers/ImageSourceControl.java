/*
 * Offers two buttons for choosing an image source and calls onPhoto or onGallery on the
 * ImageSourceListener for the one tapped. The view is inflated lazily on the first getView call,
 * which also looks up both buttons and makes this object their click handler.
 */
package com.zenvitor.android.controllers;

import android.view.LayoutInflater;
import android.view.View;

import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class ImageSourceControl implements
		View.OnClickListener {
	private View rootView;
	
	private View photoButton;
	private View galleryButton;
	
	private ImageSourceListener listener;
	

	public View getView() {
		if (rootView == null) {
			rootView = LayoutInflater.from(ProgramHelper.getContext()).inflate(
					R.layout.control_imagesource, null);
			bindViews();
			setupListeners();
		}

		return rootView;
	}

	public void setListener(ImageSourceListener listener) {
		this.listener = listener;
	}

	

	private void bindViews() {
		// getView is re-entered here but returns at once, because rootView was assigned before
		// bindViews was called.
		this.photoButton = getView().findViewById(
				R.id.btnPhoto);
		this.galleryButton = getView().findViewById(
				R.id.btnGallery);
	}

	private void setupListeners() {
		this.photoButton.setOnClickListener(this);
		this.galleryButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == galleryButton.getId()) {
			if (listener != null)
				listener.onGallery();
		} else if (v.getId() == photoButton.getId()) {
			if (listener != null)
				listener.onPhoto();
		} 
	}

	public interface ImageSourceListener {
		void onPhoto();

		void onGallery();
	}
}

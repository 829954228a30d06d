/*
 * Wraps an inflated row of icon, label and checkbox, and keeps a caller-supplied data object so
 * the row can be identified when it changes. Tapping anywhere on the row flips the checkbox. Each
 * resulting state change is reported to the CheckedChangeListener together with this control.
 * Setters return this so configuration can be chained.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.travel.android.R;

public class IconTextCheckControl implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private final View 		view;
	private TextView		textView;
	private ImageView 		imageView;
	private CheckBox 		checkBox;
	
	/**
	 * An opaque payload set by the caller and handed back through getData; this class never reads
	 * it.
	 */
	private Object			data;
	
	private CheckedChangeListener 	listener;
	
	public IconTextCheckControl(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.control_icontext_check, null);
		view.setTag(this);
		findViews();
		bindListeners();
	}
	
	public View getView() {
		return view;
	}
	
	private void findViews() {
		imageView = (ImageView)view.findViewById(R.id.imgValue);
		textView = (TextView)view.findViewById(R.id.txtValue);
		checkBox = (CheckBox)view.findViewById(R.id.chkValue);
	}
	
	private void bindListeners() {
		view.setOnClickListener(this);
		checkBox.setOnCheckedChangeListener(this);	
	}
	
	public IconTextCheckControl setData(Object data) {
		this.data = data;
		return this;
	}
	
	public IconTextCheckControl setText(String value) {
		textView.setText(value);
		return this;
	}
	
	public IconTextCheckControl setImageResource(int resId) {
		imageView.setImageResource(resId);
		return this;
	}
	
	public IconTextCheckControl setScaleType(ImageView.ScaleType scaleType) {
		imageView.setScaleType(scaleType);
		return this;
	}
	
	public IconTextCheckControl setChecked(boolean value) {
		// The change listener is already attached, so setting a different value here also fires
		// onChecked. Setting the same value does not, because CompoundButton reports only real
		// changes.
		checkBox.setChecked(value);
		return this;
	}
	
	public IconTextCheckControl setListener(CheckedChangeListener listener) {
		this.listener = listener;
		return this;
	}
	
	public Object getData() {
		return data;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (listener != null)
			listener.onChecked(this, isChecked);
	}

	@Override
	public void onClick(View v) {
		// This handler is registered only on the root view, so the id check passes for row taps,
		// which then invert the current checkbox state.
		if (view.getId() == v.getId())
			checkBox.setChecked(!checkBox.isChecked());
	}
	
	public boolean isChecked() {
		return checkBox.isChecked();
	}
	
	public interface CheckedChangeListener {
		void onChecked(IconTextCheckControl item, boolean isChecked);
	}
}

/*
 * Builds a share panel with two buttons and routes their clicks to a ShareListener. The layout is
 * inflated on the first getView call; the buttons are then looked up and given this object as
 * their click handler.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zenvitor.travel.android.R;

public class ShareModeHolder implements View.OnClickListener{

	public static interface ShareListener {
		void onFacebookShare();
		void onOtherShare();
	}
	
	private Context context;
	private View shareView;
	private View facebookButton;
	private View otherButton;
	private ShareListener listener;
	
	public ShareModeHolder(Context context, ShareListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public View getView() {
		if (shareView == null) {
			shareView = LayoutInflater.from(context).inflate(R.layout.layout_share_mode, null);
			initViews();
			bindClicks();
		}
		return shareView;
	}
	
	private void initViews() {
		// Calling getView here does not recurse: shareView is assigned before initViews runs, so
		// the call just returns the inflated view.
		facebookButton = getView().findViewById(R.id.btnShareFacebook);
		otherButton = getView().findViewById(R.id.btnShareOther);
	}
	
	private void bindClicks() {
		facebookButton.setOnClickListener(this);
		otherButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
        // Buttons are told apart by view id; with a null listener both clicks do nothing.
        if (v.getId() == facebookButton.getId()) {
        	if (listener != null) {
        		listener.onFacebookShare();
        	}
        }else if (v.getId() == otherButton.getId()) {
        	if (listener != null) {
        		listener.onOtherShare();
        	}
        }
	}
}

/*
 * Shows a tappable expand row bound to a PrototypeListModel; a tap anywhere on the row passes the
 * bound model to the listener when one is set. getParent makes a fresh copy with the same
 * listener, so setListener must be called before copies are made.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.View;

import com.zenvitor.android.common.controllers.ControllerAdvanced;
import com.zenvitor.android.common.controllers.IControllerPrototype;
import com.zenvitor.android.messages.PrototypeListModel;
import com.zenvitor.travel.android.R;

public class PalsExpandController extends ControllerAdvanced<PrototypeListModel> {

	public interface PalsExpandListener {
		void onItemClicked(PrototypeListModel model);
	}
	
	private PalsExpandListener listener;
	
	public PalsExpandController(Context context) {
		super(context, R.layout.control_palsexpand);
	}
	
	/**
	 * Returns this so the call can chain after the constructor.
	 */
	public PalsExpandController setListener(PalsExpandListener listener) {
		this.listener = listener;
		return this;
	}
	
	@Override
	public IControllerPrototype getParent() {
		return new PalsExpandController(context).setListener(listener);
	}
	
	@Override
	protected void initListeners() {
		getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the model bound when the tap happens, not the one bound when the listener
				// was set.
				if (listener != null)
					listener.onItemClicked(model);
			}			
		});
	}
}

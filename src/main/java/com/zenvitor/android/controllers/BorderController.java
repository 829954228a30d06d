/*
 * Shows a border row. The height constructor sets the inner viewBorder's layout height to the
 * given value. The other constructor uses a different layout and leaves the height as it is.
 * onBind makes the row visible or invisible, keeping its space, according to the model's flag.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.controllers.ControllerAdvanced;
import com.zenvitor.android.common.controllers.IControllerPrototype;
import com.zenvitor.android.common.models.AdvancedModelBorder;
import com.zenvitor.travel.android.R;

public class BorderController extends ControllerAdvanced<AdvancedModelBorder> {
	
	/**
	 * Zero marks an instance made by the constructor without a height.
	 */
	private int borderHeight = 0;
	
	public BorderController(Context context, int height) {
		super(context, R.layout.control_border);
		this.borderHeight = height;
		View view = getView().findViewById(R.id.viewBorder);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = height;
		view.setLayoutParams(lp);
	}
	
	public BorderController(Context context) {
		super(context, R.layout.control_palsborder);
	}
	
	@Override
	protected void onBind(AdvancedModelBorder model) {
		super.onBind(model);
		if (model.isVisible())
			view.setVisibility(View.VISIBLE);
		else
			view.setVisibility(View.INVISIBLE);
	}

	@Override
	public IControllerPrototype getParent() {
		// A positive height rebuilds with that height, for example 12 gives a 12-pixel border; any
		// other value uses the second layout.
		return (borderHeight > 0) ? new BorderController(context, borderHeight) : new BorderController(context);
	}
}

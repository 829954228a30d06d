/*
 * Binds a NamedCountModel to one header TextView: the key becomes the text and the value becomes
 * the background color. getParent returns a fresh, unbound controller on the same context.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.widget.TextView;

import com.zenvitor.android.common.controllers.ControllerAdvanced;
import com.zenvitor.android.common.controllers.IControllerPrototype;
import com.zenvitor.android.messages.NamedCountModel;
import com.zenvitor.travel.android.R;

public class HeaderController extends ControllerAdvanced<NamedCountModel> {
	private TextView headerText;

	public HeaderController(Context context) {
		super(context, R.layout.layout_header);
	}

	@Override
	protected void initViews() {
		headerText = (TextView) getView().findViewById(R.id.txtHeader);
	}

	@Override
	protected void onBind(NamedCountModel model) {
		headerText.setText(model.getKey());
		// getValue() goes straight to setBackgroundColor, so it must be a packed ARGB color int,
		// not a resource id.
		headerText.setBackgroundColor(model.getValue());
	}

	@Override
	public IControllerPrototype getParent() {
		return new HeaderController(context);
	}
}

/*
 * Shows a fixed layout for moments with no dedicated view; setValue and bindItem ignore their
 * argument, so setValue stores nothing and getValue returns null.
 */
package com.zenvitor.android.controllers.moments;

import android.content.Context;

import com.zenvitor.android.entities.interfaces.Marker2;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.travel.android.R;

public class MomentUnsupportedController extends MomentItemController {

	MomentUnsupportedController(Context context, InputController servers) {
		super(context, servers, R.layout.layout_moment_unsupported);
	}

	@Override
	public void setValue(Object value) {}

	@Override
	protected void bindItem(Marker2 item) {}	
}

/*
 * Binds an AdvancedModelInfo to an info list row. On each bind, the text view's height, font,
 * gravity and text all come from the model. getParent returns a new controller with the same
 * context.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.ViewGroup;

import com.zenvitor.android.common.controllers.ControllerAdvanced;
import com.zenvitor.android.common.controllers.IControllerPrototype;
import com.zenvitor.android.common.models.AdvancedModelInfo;
import com.zenvitor.android.common.ui.controls.ControlTextView;
import com.zenvitor.travel.android.R;

public class InfoListController extends ControllerAdvanced<AdvancedModelInfo> {
	private ControlTextView infoText;

	public InfoListController(Context context) {
		super(context, R.layout.layout_li_info);
	}
	
	@Override
	protected void initViews() {
		infoText = (ControlTextView)getView().findViewById(R.id.txtInfo);
	}

	@Override
	protected void onBind(AdvancedModelInfo o) {
        // The model picks the row height: wrap-content when isWrapContent is true, otherwise the
        // fixed list_profile dimension in pixels. The existing layout params object is edited in
        // place.
        ViewGroup.LayoutParams params = infoText.getLayoutParams();
        if (o.isWrapContent())
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        else
            params.height = context.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.list_profile);

		infoText.setFont(o.getFont());
		infoText.setGravity(o.getGravity());
		infoText.setText(o.getText());

	}

	@Override
	public IControllerPrototype getParent() {
		return new InfoListController(context);
	}
}

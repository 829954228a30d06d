/*
 * Renders a place wrapped in a NestedRefModel as a two-line row, a title plus an optional
 * subtitle, and reports row clicks along with the bound model. Views are looked up in initViews
 * and filled in onBind, both overrides of ControllerAdvanced hooks. getParent produces a new
 * instance that shares this one's profile and listener.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.android.common.controllers.ControllerAdvanced;
import com.zenvitor.android.common.controllers.IControllerPrototype;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.messages.NestedRefModel;
import com.zenvitor.android.models.places.GooglePlaceWrapper;
import com.zenvitor.travel.android.R;

public class LocationItem extends ControllerAdvanced<NestedRefModel> implements View.OnClickListener{

	private TextView firstText;
	private TextView secondText;
	private LocationClickListener listener;
	private ProfileContext profile;
	
	public LocationItem(Context context, ProfileContext profile){
		super(context, R.layout.layout_li_location);
		this.profile = profile;
	}

	public LocationItem setListener(LocationClickListener listener){
		this.listener = listener;
		return this;
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		firstText = (TextView) getView().findViewById(R.id.txtFirst);
		secondText = (TextView) getView().findViewById(R.id.txtSecond);
		getView().setOnClickListener(this);
	}
	
	@Override
	protected void onBind(NestedRefModel model) {
		super.onBind(model);
		GooglePlaceWrapper place = model.getNested();
		firstText.setText(place.getTitle());
		String subtitle = place.getSubtitle();
		// A null or empty subtitle collapses the second line, so a title-only row leaves no blank
		// gap.
		if (TextUtils.isEmpty(subtitle)){
			secondText.setText("");
			secondText.setVisibility(View.GONE);
		} else {
			secondText.setText(subtitle);
			secondText.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public IControllerPrototype getParent() {
		LocationItem item = new LocationItem(context, profile);
		item.setListener(listener);
		return item;
	}
	
	@Override
	public void onClick(View view) {
		// Only clicks on the root view count, and only when a listener is set.
		if (view.getId() == getView().getId() && listener != null)
			listener.onLocationClick(getModel());
	}
	
	public interface LocationClickListener{
		void onLocationClick(NestedRefModel model);
	}
}

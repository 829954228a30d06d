/*
 * Builds a list adapter of category entries for the current language and shows each entry as an
 * icon-and-text row. The constructor reads the dispatcher's language id, drops disabled and
 * moments-only entries from the cached category list, wraps the rest and passes them to the
 * superclass through setItems. getView and getDropDownView then look items up by position and bind
 * them to an IconTextController.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.messages.LanguageListItem;
import com.zenvitor.android.servers.web.geo.OptionEntry;
import com.zenvitor.android.ui.custom.SectionalListView;

import java.util.ArrayList;
import java.util.List;

public class AdapterInterestsSectional extends SectionalListView.SectionalListAdapter<LanguageListItem> {

	private final Context context;

	public AdapterInterestsSectional(ProfileContext environment, Context context) {
		super(environment);
		this.context = context;
		List<LanguageListItem> items = new ArrayList<LanguageListItem>();
		String currentLcid = environment.getDispatcher().getLcid();
		for (OptionEntry oe : environment.getCacheHelper().getCategoryListFor(currentLcid)) {
			// skip disabled and moments-only entries
			if (oe.getData().isDisabled() || oe.getData().isUseInMoments())
				continue;
			
			LanguageListItem item = new LanguageListItem(environment, oe);
			items.add(item);
		}
		
		// setItems runs once, after filtering, so every position used by getItemAt refers to the
		// filtered list.
		setItems(items);
	}
	
	//region Methods: public
	public long getItemId(int position) {
		// The id is the position itself, so an id stays tied to an item only while the list is
		// unchanged.
		return position;
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LanguageListItem item = getItemAt(position);
		IconTextController controller;
		if (convertView == null)
			controller = new IconTextController(context);
		else
			controller = (IconTextController)convertView.getTag();
		controller.setData(item);
		return controller.getView();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		LanguageListItem item = getItemAt(position);
		// Drop-down rows ignore convertView and build a new controller on every call.
		IconTextController controller = new IconTextController(context);
		controller.setData(item);
		return controller.getView();
	}
	//endregion
}

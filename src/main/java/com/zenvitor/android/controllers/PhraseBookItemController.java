/*
 * Base contract for phrasebook row controllers. Subclasses supply the view, bind a category item
 * at a position, react to content ordering, and report or toggle expansion. Each one receives a
 * HudRootView header at construction.
 */
package com.zenvitor.android.controllers;

import android.view.View;

import com.zenvitor.android.common.entities.phrasebook.CategoryItemBase;
import com.zenvitor.android.common.entities.phrasebook.EPhraseBookContentOrder;
import com.zenvitor.android.common.ui.controls.HudRootView;

import java.util.List;

public abstract class  PhraseBookItemController {

	protected 	HudRootView headerView; 

	protected PhraseBookItemController(HudRootView headerView){
		this.headerView = headerView;
	}
	
	public abstract void bind(CategoryItemBase item, int position);
	
	public abstract View getView();
	
	public abstract void setContentOrder(boolean animated ,List<EPhraseBookContentOrder> contentOrder);
	
	/**
	 * Does nothing by default; subclasses may override it.
	 */
	public void bindItem(CategoryItemBase item, int position, int subcategoryId, int subcategoryPos) {
	}

	public abstract void toggleExpanded();
	
	public abstract boolean isExpanded();
}

/*
 * Binds a settings row to its ViewTrustScore child and passes the level given to setLevel straight
 * to it.
 */
package com.zenvitor.android.controllers;

import android.view.View;

import com.zenvitor.android.ui.custom.ViewTrustScore;
import com.zenvitor.travel.android.R;

public class TrustScoreController extends SettingsItemHolder {
	private ViewTrustScore view;
	
	public TrustScoreController(View v) {
		super(v);
		view = (ViewTrustScore)itemView.findViewById(R.id.viewLevel);
	}
	
	public void setLevel(int level){
		view.setLevel(level);
	}
}

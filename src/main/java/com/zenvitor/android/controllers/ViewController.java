package com.zenvitor.android.controllers;

import android.view.View;

import com.zenvitor.android.entities.BaseEntity;

/**
 * Supplies a view and fills it from one list entry at a position.
 */
public abstract class ViewController {
	public abstract View getView();

	public abstract void bindData(BaseEntity.ContentEntry item, int position);
}

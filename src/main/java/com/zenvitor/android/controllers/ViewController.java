/*
 * Abstract base for controllers that provide a View and bind a ContentEntry to it by position.
 */
package com.zenvitor.android.controllers;

import android.view.View;

import com.zenvitor.android.entities.tutorials.ContentEntry;

public abstract class ViewController {
	public abstract View getView();

	public abstract void bindData(ContentEntry item, int position);
}

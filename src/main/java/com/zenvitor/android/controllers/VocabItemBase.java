/*
 * Contract shared by vocabulary row controllers: provide a view, bind an item at a position, react
 * to a parent toggle.
 */
package com.zenvitor.android.controllers;

import android.view.View;

import com.zenvitor.android.messages.VocabItem;

public abstract class VocabItemBase {
	public abstract View getView();
	public abstract void bind(VocabItem vocab, int position);
	public abstract void onParentToggled(boolean value);
}

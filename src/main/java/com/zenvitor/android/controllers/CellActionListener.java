/*
 * Callbacks a cell raises for one ProfileSource item: a click that also passes the clicked view, a
 * selection, and a long click.
 */
package com.zenvitor.android.controllers;

import android.view.View;

import com.zenvitor.android.messages.ProfileSource;

public interface CellActionListener {
    void onItemViewClick(ProfileSource item, View view);
	void onItemSelected(ProfileSource item);
	void onItemLongClick(ProfileSource item);
}

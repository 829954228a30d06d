/*
 * Contract for a control that exposes its View and gets or sets a value of type T.
 */
package com.zenvitor.android.controllers;

import android.view.View;

public interface IValueView<T> {
	View getView();
	void setValue(T value);
	T getValue();
}

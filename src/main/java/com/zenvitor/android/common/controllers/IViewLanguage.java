package com.zenvitor.android.common.controllers;

import android.graphics.drawable.BitmapDrawable;

import com.zenvitor.android.common.models.IconListener;

/**
 * A view showing a language, told when the language's flag is loaded. Each method hands on to the
 * next unless overridden, so a view overrides the one it needs.
 */
public interface IViewLanguage extends IconListener {
	@Override
	default void onLoaded(BitmapDrawable icon) {
		setImage(icon);
	}

	default void setImage(BitmapDrawable flag) {
		onFlagLoaded(flag);
	}

	default void onFlagLoaded(BitmapDrawable flag) {
	}
}

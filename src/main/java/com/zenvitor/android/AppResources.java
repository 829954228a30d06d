package com.zenvitor.android;

import com.zenvitor.travel.android.R;

/**
 * Styleable attribute arrays of the app's custom views. The views read them by index, so each
 * array keeps the attributes in the order declared in res/values/attrs.xml.
 */
public final class AppResources {

	private AppResources() {
	}

	public static final class Styleable {
		public static final int[] ViewArrow = R.styleable.ViewArrow;
		public static final int[] ViewRating = R.styleable.ViewRating;
		public static final int[] ImageViewButton = R.styleable.ImageViewButton;
		public static final int[] PinEntryView = R.styleable.PinEntryView;

		private Styleable() {
		}
	}
}

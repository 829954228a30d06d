/*
 * An immutable page of text and an image, whose alignment can be set after construction.
 */
package com.zenvitor.android.messages;

import android.view.Gravity;

/**
 * One page of the start screen: two headers, a note and an image, with the text alignment.
 */
public class ChatGroupHeaderModel {
	private final String firstHeader;
	private final String secondHeader;
	private final String note;
	private final int imageResId;
	/**
	 * Text alignment defaults to START unless setAlignment is called.
	 */
	private int gravity = Gravity.START;

	public ChatGroupHeaderModel(String firstHeader, String secondHeader, String note, int imageResId) {
		this.firstHeader = firstHeader;
		this.secondHeader = secondHeader;
		this.note = note;
		this.imageResId = imageResId;
	}

	/**
	 * Returns this so the alignment can be chained onto the constructor call.
	 */
	public ChatGroupHeaderModel setAlignment(int gravity) {
		this.gravity = gravity;
		return this;
	}

	public int getGravity() {
		return gravity;
	}

	public String getFirstHeader() {
		return firstHeader;
	}

	public String getSecondHeader() {
		return secondHeader;
	}

	public String getNote() {
		return note;
	}

	public int getImageResId() {
		return imageResId;
	}
}

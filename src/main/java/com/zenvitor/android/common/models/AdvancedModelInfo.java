package com.zenvitor.android.common.models;

import android.view.Gravity;

import com.zenvitor.android.common.help_classes.FontHelper;

/**
 * A row showing a line of information, e.g. that a list is empty. Rows made with create (and its
 * other names) have the standard row height; a model whose text is set in place wraps its text.
 */
public class AdvancedModelInfo extends AdvancedModel {
	private String text;
	private boolean centered = true;
	private int textSize;
	private FontHelper.EFont font = FontHelper.EFont.ROBOTO_LIGHT;
	private boolean wrapContent;

	public AdvancedModelInfo(int id) {
		super(id);
	}

	/**
	 * A new row of the same type and look, showing the text.
	 */
	public AdvancedModelInfo create(String text) {
		AdvancedModelInfo info = new AdvancedModelInfo(getModelId());
		info.text = text;
		info.centered = centered;
		info.textSize = textSize;
		info.font = font;
		return info;
	}

	public AdvancedModelInfo createInfo(String text) {
		return create(text);
	}

	public AdvancedModelInfo withText(String text) {
		return create(text);
	}

	public AdvancedModelInfo bind(String text) {
		return create(text);
	}

	public AdvancedModelInfo setText(String text) {
		this.text = text;
		wrapContent = true;
		return this;
	}

	public AdvancedModelInfo setCentered(boolean centered) {
		this.centered = centered;
		return this;
	}

	public AdvancedModelInfo setTextSize(int textSize) {
		this.textSize = textSize;
		return this;
	}

	public AdvancedModelInfo setFont(FontHelper.EFont font) {
		this.font = font;
		return this;
	}

	public String getText() {
		return text;
	}

	public FontHelper.EFont getFont() {
		return font;
	}

	public int getGravity() {
		return centered ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL;
	}

	public boolean isWrapContent() {
		return wrapContent;
	}
}

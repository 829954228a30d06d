/*
 * A node in a singly linked chain of text entries, each with a main text, an optional subtext, an
 * optional tag and a nesting level. append splices a node in right after this one and sets its
 * level one deeper. The formatted getters return the text with smile tags mapped through
 * SmileMapper, or an empty string when the value is null.
 */
package com.zenvitor.android.messages;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.help_classes.smiles.SmileMapper;
import com.zenvitor.android.help_classes.smiles.SmileSpanCreator;

public class TextNode  {
	/**
	 * These defaults are overwritten by the constructor, which stores its arguments as given,
	 * including null.
	 */
	private CharSequence text = "";
	private CharSequence subtext = "";
	private TextNode next;
	private String tag;
	private int level;

	public TextNode(CharSequence text, CharSequence subtext) {
		this.text = text;
		this.subtext = subtext;
	}

	public CharSequence getText() {
		return text;
	}

	public CharSequence getSubtext() {
		return subtext;
	}

	/**
	 * A node carries a translation when its subtext is not empty.
	 */
	public boolean hasTranslation() {
		return !TextUtils.isEmpty(subtext);
	}

	protected boolean hasNext() {
		return next != null;
	}

	protected TextNode getNext() {
		return next;
	}

	// Inserts the node directly after this one, one level deeper
	public void append(TextNode tv) {
		// The new node takes over this node's former successor, so appending B to A when A is
		// followed by C gives A, B, C. When this node is last, the inserted node keeps any
		// successor it already had. Only the inserted node's level changes; later nodes keep
		// theirs.
		if (next != null)
			tv.next = next;
		next = tv;
		tv.setLevel(getLevel() + 1);
	}

	public boolean hasTag() {
		return !TextUtils.isEmpty(tag);
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String v) {
		tag = v;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int l) {
		level = l;
	}

	public String getFormattedText() {
		return formatText(getText());
	}

	public String getFormattedSubtext() {
		return formatText(getSubtext());
	}

	private static String formatText(CharSequence text) {
		return text == null ? "" : TextFormatter.mapText(SmileSpanCreator.SMILE_TAG_PATTERN, text.toString(),
				SmileMapper.INSTANCE);
	}

}

/*
 * Describes one image that stands for text: its drawable resource, cache mask, text variants in
 * smiles and an optional Unicode equivalent. Loading the drawable is delegated to its holder.
 */
package com.zenvitor.android.common.help_classes.spannable;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ImageTextGroup {
	public final String[] smiles;
	public final String mask;
	public final int resourceId;
	public final String unicodeText;
	private final IImageTextHolder holder;
	private static int defaultUnicode = -1;

	public ImageTextGroup(IImageTextHolder holder, String mask, int resourceId, int unicodeCodePoint, String... smiles) {
		this.holder = holder;
		this.smiles = smiles;
		this.mask = mask;
		this.resourceId = resourceId;
		// -1 means no code point and gives an empty unicodeText; a supplementary code point
		// becomes a two-char surrogate pair.
		if (unicodeCodePoint != defaultUnicode)
			this.unicodeText = new String(Character.toChars(unicodeCodePoint));
		else
			this.unicodeText = "";
	}

	public Drawable getDrawable(Context ctx, int size) {
		return holder.getDrawable(ctx, this, size);
	}
}

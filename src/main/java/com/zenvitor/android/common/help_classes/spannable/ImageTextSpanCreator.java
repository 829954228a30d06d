/*
 * Puts an image span over each <I#ddd> code when used with TextFormatter.applySpans, looking the
 * code up in the holder and drawing it at one square size.
 */
package com.zenvitor.android.common.help_classes.spannable;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.ContextHelper;

import java.util.regex.Pattern;

public class ImageTextSpanCreator implements ISpannableCreator {
	public static final Pattern smileyPattern = Pattern.compile("\\<I\\#\\d{3}\\>", Pattern.CASE_INSENSITIVE);
	private final IImageTextHolder holder;
	private final int smileSize;
	
	public ImageTextSpanCreator(IImageTextHolder imagesTextHolder){
		this(ContextHelper.getContext().getResources().getDimensionPixelOffset(R.dimen.text_18), imagesTextHolder);
	}
	
	public ImageTextSpanCreator(int size, IImageTextHolder imagesTextHolder){
		smileSize = size;
		this.holder = imagesTextHolder;
	}
	
	@Override
	public Object createSpan(String text) {
		Object span = null;
		ImageTextGroup smile = holder.getGroup(text);
		// An unknown code gives null, which applySpans skips, so the code stays as plain text.
		if (smile != null)
			span = new ImageSpanCentered(smile.getDrawable(ContextHelper.getContext(), smileSize));
		return span;
	}

	@Override
	public int getGroupIndex() {
		// Group 0 passes the whole match, such as "<I#042>", with its original case; the pattern
		// ignores case but the holder receives the text unchanged.
		return 0;
	}

}

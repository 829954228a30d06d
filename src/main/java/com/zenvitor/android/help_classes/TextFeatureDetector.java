/*
 * Sorts chat text into TextFlags bits. Every text gets FLAG_1_COPY. Smile tags add FLAG_2, FLAG_4
 * or FLAG_8, depending on whether the text holds only smiles and spaces. Text that is not
 * smile-only is also checked for style tags, web URLs and email addresses.
 */
package com.zenvitor.android.help_classes;

import android.util.Patterns;

import com.zenvitor.android.common.help_classes.spannable.StyleSpanCreator;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.help_classes.smiles.SmileSpanCreator;
import com.zenvitor.chat.model.TextFlags;
import com.zenvitor.chat.service.text.FeatureDetector;

public class TextFeatureDetector implements FeatureDetector {

	@Override
	public int detect(String text) {
		return detectFlags(text);
	}
	
	public static int detectFlags(String text){
		int flags = TextFlags.FLAG_1_COPY.getValue();
		int nCountAll;
		if ((nCountAll = TextFormatter.count(text, SmileSpanCreator.SMILE_TAG_PATTERN)) > 0){
			int nCountSpace = TextFormatter.count(text, SmileSpanCreator.SPACE_PATTERN);
			// Each smile tag is 7 characters long
			int nTotal = nCountAll * 7 + nCountSpace;
			// Example: two tags and one space give 2 * 7 + 1 = 15. A 15-character text is smiles
			// only and gets FLAG_4, a single tag with spaces only gets FLAG_2, and any other
			// character makes the lengths differ, giving FLAG_8.
			if (nTotal == text.length()){
				if (nCountAll > 1)
					flags |= TextFlags.FLAG_4.getValue();
				else 
					flags |= TextFlags.FLAG_2.getValue();
			}
			else
				flags |= TextFlags.FLAG_8.getValue();
		}
		// Smile-only texts skip the pattern checks. Mixed text marked FLAG_8, and text with no
		// smiles, is still checked for styles, links and email addresses.
		if ((flags & (TextFlags.FLAG_2.getValue() | TextFlags.FLAG_4.getValue())) == 0){
			if (TextFormatter.matches(text, StyleSpanCreator.tagPattern))
				flags |= TextFlags.FLAG_16.getValue();
			if (TextFormatter.matches(text, Patterns.WEB_URL))
				flags |= TextFlags.FLAG_32.getValue();
			if (TextFormatter.matches(text, Patterns.EMAIL_ADDRESS))
				flags |= TextFlags.FLAG_64.getValue();
		}
		return flags;
	}
	
}

package com.zenvitor.android.common.help_classes.spannable;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextFormatter {
	/** Apply spans for detected fragments with {@link Spannable#SPAN_EXCLUSIVE_EXCLUSIVE} mode */
	public static void applySpans(Spannable text, Pattern pattern, ISpannableCreator creator){
		applySpans(text, pattern, creator, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	/** Apply spans for detected fragments */
	public static void applySpans(Spannable text, Pattern pattern, ISpannableCreator creator, int mode){
		Matcher m = pattern.matcher(text);
		while(m.find()){
			// The span covers the whole match, even when the creator receives only a group of it.
			Object span = creator.createSpan(m.group(creator.getGroupIndex()));
			// A null span leaves the match unstyled; this method never changes the text itself.
			if (span != null)
                text.setSpan(span, m.start(), m.end(), mode);
		}
	}

	/** Spans the fragments in place, as {@link #applySpans(Spannable, Pattern, ISpannableCreator)} */
	public static void replaceWithSpans(Spannable text, Pattern pattern, ISpannableCreator creator){
		applySpans(text, pattern, creator);
	}

	/** Replaces fragments with spans, as {@link #replaceWithSpans(Spannable, Pattern, ISpannableReplacer)} */
	public static SpannableStringBuilder applySpans(Spannable text, Pattern pattern, ISpannableReplacer replacer){
		return replaceWithSpans(text, pattern, replacer);
	}

	/** Replaces fragments with spans with {@link Spannable#SPAN_EXCLUSIVE_EXCLUSIVE} mode */
	public static SpannableStringBuilder replaceWithSpans(Spannable text, Pattern pattern, ISpannableReplacer replacer){
		 return replaceWithSpans(text, pattern, replacer, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/** Replaces fragments with spans */
	public static SpannableStringBuilder replaceWithSpans(Spannable text, Pattern pattern, ISpannableReplacer replacer, int mode) {
		// Builds new text in which each match is replaced by its entry text. Text between matches
		// is copied with its existing spans.
		Matcher tm = pattern.matcher(text);
		SpannableStringBuilder out = new SpannableStringBuilder();
		int lastIndex = 0;
		while (tm.find()) {
			int tagStartIndex = tm.start();
			// Skips empty gaps, as between adjacent matches.
			if (tagStartIndex > lastIndex) {
				out.append(text, lastIndex, tagStartIndex);
			}
			lastIndex = tm.end();
			TextEntry entry = replacer.createEntry(tm.group(replacer.getGroupIndex()));
			// A null entry removes the match from the output.
			if(entry != null)
			{
				int start = out.length();
				out.append(entry.text);
				if (entry.span != null) {
					// Every span in a List covers the same range, for example bold plus a color.
					if(entry.span instanceof List)
					{
						for (Object span : (List<Object>)entry.span)
							out.setSpan(span, start, start + entry.text.length(), mode);
					}
					else
						out.setSpan(entry.span, start, start + entry.text.length(), mode);
				}
			}
		}
		// Copies the text after the last match; with no match at all, this copies the whole input.
		out.append(text, lastIndex, text.length());
		return out;
	}
	
	/** Map some text (that follows some pattern) to another values*/
	public static String mapText(Pattern pattern, String data, ITextMapper mapper) {
		// Null or empty data is returned unchanged.
		if (!TextUtils.isEmpty(data)) {
			StringBuilder sb = new StringBuilder();
			Matcher m = pattern.matcher(data);
			int i = 0;
			for (; m.find();){
				int start = m.start();
				while (i < start) {
					sb.append(data.charAt(i));
					i++;
				}
				// For example, pattern \d on "a1b" with a mapper returning "x" gives "axb".
				i = m.end();
				String mappedValue = mapper.map(m.group());
				sb.append(mappedValue);
			}
			sb.append(data.subSequence(i, data.length()));
			data = sb.toString();
		}
		return data;
	}
	
	/** Same as {@link #mapText(Pattern, String, ITextMapper)} */
	public static String replace(Pattern pattern, String data, ITextMapper mapper) {
		return mapText(pattern, data, mapper);
	}
	
	/** Count matches of {@code text} that occur in {@code sequence}
	 * @param text - pattern that should be found
	 * @param sequence - subject
	 */
	public static int count(CharSequence sequence, Pattern text) {
		Matcher m = text.matcher(sequence);
		int c = 0;
		// Matches do not overlap, so the pattern "aa" counts 1 in "aaa".
		while (m.find())
			c++;
		return c;
	}
	
	/**
	 * Indicates whether the pattern is found in the character sequence.
	 * @param text - pattern to be found.
	 * @param sequence - subject
	 * @return true if the pattern is found in the sequence else false.
	 */
	public static boolean matches(CharSequence sequence, Pattern text) {
		// Uses find, so this is true when any part of the sequence matches, not only the whole
		// sequence.
		return text.matcher(sequence).find();
	}
}

/*
 * Turns color-tag markup such as <c4>text</c> into plain text carrying a style span, for use with
 * tagPattern and TextFormatter.replaceWithSpans. Each tag key maps to one stored span in spanMap.
 * getSpan hands out wrappers rather than the stored instance. Named helpers such as getBoldSpan or
 * translationSpan fetch fresh wrappers for code that styles text directly.
 */
package com.zenvitor.android.common.help_classes.spannable;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.UnderlineSpan;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.ContextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** BB style codes*/
public class StyleSpanCreator implements ISpannableReplacer {
    /**
     * The inline (?i) ignores case. The lazy .+? needs at least one character and ends at the
     * first </c>, so tags do not nest: in "<c4>a<c5>b</c></c>" the match stops at the first </c>.
     */
    public static final Pattern tagPattern = Pattern.compile("(?i)<c\\d+>(.+?)</c>");
    public static final Pattern PATTERN = tagPattern;
    public static final Pattern STYLE_PATTERN = tagPattern;
    /**
     * Case-sensitive, unlike tagPattern. createEntry applies it ignoring case and looks up the
     * lower-case key.
     */
    public static final Pattern openTagPattern = Pattern.compile("<c\\d+>");
    /**
     * Keys are lower-case opening tags. The two named color keys cannot come from markup; they are
     * reached through getSpan by name, as getBlueSpan and getPinkSpan do.
     */
    protected static final Map<String, Object> spanMap = new HashMap<String, Object>();
	static
	{
		spanMap.put("<c0>", new ForegroundColorSpan(ContextHelper.getColorCompat(R.color.lrp_gray6)));
		spanMap.put("<c1>", new ForegroundColorSpan(ContextHelper.getColorCompat(R.color.lrp_red2)));
		spanMap.put("<c2>", new ForegroundColorSpan(Color.BLUE));
		spanMap.put("<c3>", new ForegroundColorSpan(Color.GREEN));
		spanMap.put("<c4>", new StyleSpan(Typeface.BOLD));
		spanMap.put("<c5>", new StyleSpan(Typeface.ITALIC));
		spanMap.put("<c6>", new UnderlineSpan());
		spanMap.put("<c7>", new TextAppearanceSpan(ContextHelper.getContext(), R.style.dashedTextAppearance));
		spanMap.put("<c8>", new ForegroundColorSpan(ContextHelper.getColorCompat(R.color.lrp_orange1)));
		spanMap.put("foreColorBlue", new ForegroundColorSpan(ContextHelper.getColorCompat(R.color.lrp_blue2)));
		spanMap.put("foreColorPink", new ForegroundColorSpan(ContextHelper.getColorCompat(R.color.lrp_pink1)));
		spanMap.put("<c11>", new BackgroundColorSpan(ContextHelper.getColorCompat(R.color.lrp_orange1)));
	}

	@Override
	public TextEntry createEntry(String text) {
		Matcher m = Pattern.compile(openTagPattern.pattern(), Pattern.CASE_INSENSITIVE).matcher(text);
		// Trace: "<C11>x</c>" finds "<C11>" ending at 5, keeps characters 5 to length-4, which is
		// "x", dropping the four-character "</c>", and looks up "<c11>".
		if (m.find())
			return new TextEntry(text.substring(m.end(), text.length() - 4), getSpan(text.substring(m.start(), m.end()).toLowerCase(Locale.ROOT)));
		// Assumes a four-character opening tag. For text without an opening tag, the key is its
		// first four characters, which spanMap may lack, so the span may be null.
		return new TextEntry(text.substring(4, text.length() - 4), getSpan(text.substring(0, 4)));
	}

	/**
	 * Returns a fresh CharacterStyle.wrap of the stored span, because one span object can be
	 * attached only once per Spannable, so the same stored style can color many fragments. An
	 * unknown key returns null, leaving the text unstyled.
	 */
	public static Object getSpan(final String key) {
		final Object spans = spanMap.get(key);
		// handle null objects
		if (spans != null)
		{
			// A stored List yields a new list with each element wrapped, and TextFormatter applies
			// these one by one over the same range.
			if (spans instanceof List)
			{
				final List<Object> result = new ArrayList<Object>();
				for (CharacterStyle o: (List<CharacterStyle>)spans)
					result.add(CharacterStyle.wrap(o));
				return result;
			}
			else
				return CharacterStyle.wrap((CharacterStyle)spans);
		}
		return null;
	}

	@Override
	public int getGroupIndex() {
		return 0;
	}

	public static Object getBlueSpan() {
		return getSpan("foreColorBlue");
	}

	public static Object getPinkSpan() {
		return getSpan("foreColorPink");
	}

	public static Object getItalicSpan() {
		return getSpan("<c5>");
	}

	public static Object getBoldSpan() {
		return getSpan("<c4>");
	}

	/** Transcriptions are shown in gray. */
	public static Object transcriptionSpan() {
		return getSpan("<c0>");
	}

	/** Translations are shown in blue. */
	public static Object translationSpan() {
		return getBlueSpan();
	}

	/** Comments are shown in italics. */
	public static Object commentsSpan() {
		return getItalicSpan();
	}

	/**
	 * Alias of transcriptionSpan, as the other create methods are of their counterparts.
	 */
	public static Object createTranscriptionSpan() {
		return transcriptionSpan();
	}

	public static Object createTranslationSpan() {
		return translationSpan();
	}

	public static Object createCommentSpan() {
		return commentsSpan();
	}
}

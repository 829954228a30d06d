/*
 * Creates image spans for smileys. Each tag is looked up in SmileyRegistry with its unknownSmiley
 * as fallback and drawn as a centered image at a pixel text size, which defaults to the text_18
 * dimension. getSmilePattern builds, once for all instances, a regex that matches any code of any
 * registered smiley.
 */
package com.zenvitor.android.help_classes.smiles;

import android.text.style.ImageSpan;

import com.zenvitor.android.common.help_classes.spannable.ISpannableCreator;
import com.zenvitor.android.common.help_classes.spannable.ImageSpanCentered;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

import java.util.regex.Pattern;

public class SmileSpanCreator implements ISpannableCreator {
    /**
     * Matches tags such as "<S#123>" in any case. The NO_ pattern matches a whole string only when
     * no such tag occurs in it.
     */
    public static final Pattern SMILE_TAG_PATTERN = Pattern.compile("<S#\\d{3}>", Pattern.CASE_INSENSITIVE);
    public static final Pattern NO_SMILE_TAG_PATTERN = Pattern.compile("^(?!.*(<S#\\d{3}>)).*$", Pattern.CASE_INSENSITIVE);
    public static final Pattern SPACE_PATTERN = Pattern.compile(" ");
    private static Pattern cachedPattern;
    private final int textSize;

    public SmileSpanCreator() {
        this(ProgramHelper.getContext().getResources().getDimensionPixelSize(R.dimen.text_18));
    }

    public SmileSpanCreator(int textSize) {
        this.textSize = textSize;
    }

    public static synchronized Pattern getSmilePattern() {
        if (cachedPattern == null) {
            StringBuilder sb = new StringBuilder();
            for (Smile smile : SmileyRegistry.INSTANCE.smileys) {
                for (String code : smile.codes) {
                    // Quoting makes characters such as ")" in ":)" match literally instead of as
                    // regex syntax.
                    sb.append(Pattern.quote(code));
                    sb.append("|");
                }
            }
            // Removes the trailing "|" left by the loop.
            sb.delete(sb.length() - 1, sb.length());
            cachedPattern = Pattern.compile(sb.toString());
        }
        return cachedPattern;
    }

    @Override
    public Object createSpan(String tag) {
        Smile smile = SmileyRegistry.INSTANCE.findSmileyOrDefault(tag, SmileyRegistry.INSTANCE.unknownSmiley);
        // Null is returned only when the registry lookup itself yields null.
        return smile != null ? createSpan(smile, textSize) : null;
    }

    private ImageSpan createSpan(Smile smile, int textSize) {
        return new ImageSpanCentered(smile.loadDrawable(ProgramHelper.getContext(), textSize));
    }

    @Override
    public int getGroupIndex() {
        return 0;
    }
}

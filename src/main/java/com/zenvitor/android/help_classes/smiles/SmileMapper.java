/*
 * Replaces matched text with SmileyRegistry's resolved code, passing the registry's unknownSmiley
 * as fallback. It holds no state, so one shared INSTANCE serves all callers.
 */
package com.zenvitor.android.help_classes.smiles;

import com.zenvitor.android.common.help_classes.spannable.ITextMapper;

public class SmileMapper implements ITextMapper {
    public static final SmileMapper INSTANCE = new SmileMapper();

    @Override
    public String map(String text) {
        return SmileyRegistry.INSTANCE.resolveCode(text, SmileyRegistry.INSTANCE.unknownSmiley);
    }
}

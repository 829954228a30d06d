/*
 * Replaces matched smiley text with the description SmileyRegistry returns for it.
 */
package com.zenvitor.android.help_classes.smiles;

import com.zenvitor.android.common.help_classes.spannable.ITextMapper;

public class SmileDecodeMapper implements ITextMapper {
    @Override
    public String map(String text) {
        return SmileyRegistry.INSTANCE.getDescription(text);
    }
}

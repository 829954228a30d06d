/*
 * Drops the first and last character, so "[x]" becomes "x". Text shorter than two characters makes
 * substring throw, and the catch returns it unchanged.
 */
package com.zenvitor.android.help_classes.smiles;

import com.zenvitor.android.common.help_classes.spannable.ITextMapper;

public class BracketStripMapper implements ITextMapper {
    @Override
    public String map(String text) {
        try {
            return text.substring(1, text.length() - 1);
        } catch (Exception e) {
            return text;
        }
    }
}

/*
 * Replaces any input with the same fixed tagged text of five underscores, whatever the input is.
 */
package com.zenvitor.android.help_classes.smiles;

import com.zenvitor.android.common.help_classes.spannable.ITextMapper;

public class PlaceholderMapper implements ITextMapper {
    @Override
    public String map(String text) {
        return "<c0>_____</c>";
    }
}

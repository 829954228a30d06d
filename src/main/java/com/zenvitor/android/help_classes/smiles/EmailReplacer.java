/*
 * Wraps matched text, unchanged, in a TextEntry with an EmailSpan so it becomes clickable. Group
 * index 0 means the whole match is passed in.
 */
package com.zenvitor.android.help_classes.smiles;

import com.zenvitor.android.common.help_classes.spannable.ISpannableReplacer;
import com.zenvitor.android.common.help_classes.spannable.TextEntry;

public class EmailReplacer implements ISpannableReplacer {
    @Override
    public TextEntry createEntry(String text) {
        return new TextEntry(text, new EmailSpan(text));
    }

    @Override
    public int getGroupIndex() {
        return 0;
    }
}

/*
 * Holds one smiley's text codes, name, drawable resource and description, plus the text that
 * stands for it. Drawing is delegated to SmileyRegistry.
 */
package com.zenvitor.android.help_classes.smiles;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class Smile {
    private static int nextId = -1;

    public final String[] codes;
    public final String name;
    public final int resId;
    public final String description;
    public final String unicodeText;

    public Smile(String name, int resId, String description, int unicodeCode, String... codes) {
        this.codes = codes;
        this.name = name;
        this.resId = resId;
        this.description = description;
        // -1 means no code point; a code point above 0xFFFF gives a two-char surrogate pair.
        // Without a code point the text is the first code, or empty when there are no codes.
        if (unicodeCode != -1)
            unicodeText = new String(Character.toChars(unicodeCode));
        else
            unicodeText = codes.length > 0 ? codes[0] : "";
    }

    public Drawable loadDrawable(Context context, int textSize) {
        return SmileyRegistry.INSTANCE.getDrawable(context, this, textSize);
    }
}

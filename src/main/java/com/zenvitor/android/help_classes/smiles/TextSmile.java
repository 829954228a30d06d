/*
 * Smiley without a code point, so its text is its first code.
 */
package com.zenvitor.android.help_classes.smiles;

public class TextSmile extends Smile {
    public TextSmile(String name, int resId, String description, String... codes) {
        super(name, resId, description, -1, codes);
    }
}

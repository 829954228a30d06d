/*
 * Defines the named bit flags that describe features of a message's text, each a TextFlags over an
 * int held by AbstractFlags. The FLAG_n constants carry the powers of two from 1 to 64, plus NONE
 * for 0, and the feature names below are aliases that refer to those same instances.
 */
package com.zenvitor.chat.model;

import com.zenvitor.android.common.help_classes.AbstractFlags;

public class TextFlags extends AbstractFlags<TextFlags> {
    public static final TextFlags NONE = new TextFlags(0);
    public static final TextFlags FLAG_1 = new TextFlags(1);
    public static final TextFlags FLAG_2 = new TextFlags(2);
    public static final TextFlags FLAG_4 = new TextFlags(4);
    public static final TextFlags FLAG_8 = new TextFlags(8);
    public static final TextFlags FLAG_16 = new TextFlags(16);
    public static final TextFlags FLAG_32 = new TextFlags(32);
    public static final TextFlags FLAG_64 = new TextFlags(64);
    /**
     * Built with the copy constructor from FLAG_1, so it is a separate instance rather than an
     * alias.
     */
    public static final TextFlags FLAG_1_COPY = new TextFlags(TextFlags.FLAG_1);

    /**
     * The bits TextFeatureDetector sets: 2 a single smile alone, 4 several smiles alone, 8 smiles
     * within other text, 16 style markup, 32 links, 64 email addresses.
     */
    public static final TextFlags TEXT_WITH_SINGLE_SMILE = FLAG_2;
    /**
     * Because each bit is a distinct power of two, features combine by OR; a text holding one
     * smile and a link has the value 2 | 32 = 34.
     */
    public static final TextFlags TEXT_WITH_BIG_SMILES = FLAG_4;
    public static final TextFlags TEXT_WITH_SMILES = FLAG_8;
    /**
     * Aliases share one object with their FLAG_n constant, so == between, say, SINGLE_SMILE and
     * EMOJI is true.
     */
    public static final TextFlags SINGLE_SMILE = FLAG_2;
    public static final TextFlags MULTIPLE_SMILES = FLAG_4;
    public static final TextFlags SMILES_WITH_TEXT = FLAG_8;
    public static final TextFlags EMOJI = FLAG_2;
    public static final TextFlags EMOTICONS = FLAG_4;
    public static final TextFlags SMILES = FLAG_8;
    public static final TextFlags FORMAT_BUI = FLAG_16;
    public static final TextFlags STYLE = FLAG_16;
    public static final TextFlags FORMAT_URI = FLAG_32;
    public static final TextFlags LINKS = FLAG_32;
    public static final TextFlags FORMAT_EMAIL = FLAG_64;
    public static final TextFlags EMAILS = FLAG_64;

    public int getValue() {
        return getFlags();
    }

    /**
     * No stored flags: the text's features are to be recognised on display.
     */
    public boolean isAuto() {
        return isEmpty();
    }

    public TextFlags(int flags) {
        super(flags);
    }

    public TextFlags(TextFlags flags) {
        super(flags);
    }
}

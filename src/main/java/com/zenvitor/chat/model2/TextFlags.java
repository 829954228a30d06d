package com.zenvitor.chat.model2;

import com.zenvitor.android.common.help_classes.AbstractFlags;

public class TextFlags extends AbstractFlags<TextFlags> {
    /**
     * Each value is a distinct power of two, so the flags can be combined bitwise without overlap.
     */
    public static final TextFlags NONE = new TextFlags(0);
    public static final TextFlags FLAG_1 = new TextFlags(1);
    public static final TextFlags FLAG_2 = new TextFlags(2);
    public static final TextFlags FLAG_4 = new TextFlags(4);
    public static final TextFlags FLAG_8 = new TextFlags(8);
    public static final TextFlags FLAG_16 = new TextFlags(16);
    public static final TextFlags FLAG_32 = new TextFlags(32);
    public static final TextFlags FLAG_64 = new TextFlags(64);
    /**
     * Must stay below FLAG_1, because static fields initialize in order and FLAG_1 would otherwise
     * still be null here.
     */
    public static final TextFlags FLAG_1_COPY = new TextFlags(TextFlags.FLAG_1);

    public int getValue() {
        return getFlags();
    }

    public TextFlags(int flags) {
        super(flags);
    }

    public TextFlags(TextFlags flags) {
        super(flags);
    }
}

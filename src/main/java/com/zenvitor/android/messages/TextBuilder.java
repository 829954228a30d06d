/*
 * Holds a text and a prefix and produces a display CharSequence by running the prefix through a
 * TextMapper, caching the result of the first build. EMPTY is a shared instance whose setPrefix
 * ignores its argument and returns the same object.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.help_classes.smiles.TextMapper;

public class TextBuilder {
    public static final TextBuilder EMPTY = new TextBuilder(){
        @Override
        public TextBuilder setPrefix(String prefix) {
            return this;
        }
    };


    private String text;
    /**
     * Never null, because setPrefix turns a null argument into the empty string.
     */
    private String prefix = "";
    private TextMapper smiles = TextMapper.IDENTITY;
    private CharSequence cached;
    private boolean flag;

    private TextBuilder() {}

    public TextBuilder(String text) {
        this.text = text;
    }

    public boolean isFlag() {
        return flag;
    }

    public TextBuilder setFlag(boolean flag) {
        this.flag = flag;
        return this;
    }

    public String getPrefix() {
        return prefix;
    }

    public CharSequence build() {
        // Cached after the first call, so later setPrefix or setSmiles calls do not change what
        // build returns.
        if (cached == null)
            cached = smiles.map(getPrefix());
        return cached;
    }

    public TextBuilder setPrefix(String prefix) {
        if (prefix == null)
            this.prefix = "";
        else
            this.prefix = prefix;
        return this;
    }

    public String getText() {
        return text;
    }

    public TextBuilder setSmiles(TextMapper textMapper) {
        this.smiles = textMapper;
        return this;
    }
}

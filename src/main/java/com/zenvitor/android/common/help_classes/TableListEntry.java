/*
 * Holds one list item's fixed text and data, plus a settable type, code, image resource, index and
 * view. The type, code and image setters return the entry so they can be chained while building an
 * item.
 */
package com.zenvitor.android.common.help_classes;

import android.view.View;

/**
 * One item of a ControlTableList: a text or an image, with the data it stands for.
 */
public class TableListEntry {

    public enum ETableListEntry {
        DEFAULT,
        IMG
    }

    private final String text;
    private final Object data;
    /**
     * DEFAULT until setType is called. code, imageResId and index start at 0, and view starts at
     * null.
     */
    private ETableListEntry type = ETableListEntry.DEFAULT;
    private int code;
    private int imageResId;
    private int index;
    private View view;

    public TableListEntry(String text, Object data) {
        this.text = text;
        this.data = data;
    }

    public String getText() {
        return text;
    }

    public String getName() {
        return getText();
    }

    public Object getData() {
        return data;
    }

    public ETableListEntry getType() {
        return type;
    }

    public TableListEntry setType(ETableListEntry type) {
        this.type = type;
        return this;
    }

    public int getCode() {
        return code;
    }

    public TableListEntry setCode(int code) {
        this.code = code;
        return this;
    }

    public int getImageResId() {
        return imageResId;
    }

    /**
     * Stores only the resource id; nothing is loaded here.
     */
    public TableListEntry setImage(int resId) {
        this.imageResId = resId;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}

/*
 * Pairs a fixed text with an optional link; setDlink returns this for chaining, and the link stays
 * null until it is set.
 */
package com.zenvitor.android.servers.push;

class TextNotification implements ITextNotification {
    private final String _text;
    private String _dlink;

    TextNotification(String text){ this._text = text; }
    TextNotification setDlink(String dlink) { this._dlink= dlink; return this; }
    public String getDlink(){return _dlink;}
    public String getText() { return _text; }
}

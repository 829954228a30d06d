/*
 * File view contract that also shows a text body and a title.
 */
package com.zenvitor.android.messages;

public interface TextController extends RemoteFileController {
    public void setText(CharSequence text);

    public void setTitle(String title);
}

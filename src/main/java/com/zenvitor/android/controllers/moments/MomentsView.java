/*
 * Contract for a moments screen that sets text and shows or hides an error, on top of comment
 * server callbacks.
 */
package com.zenvitor.android.controllers.moments;

import com.zenvitor.android.servers.chat.CommentServerListener;

public interface MomentsView extends CommentServerListener {
	void setText(String text);

    void showError();
    void hideError();
}

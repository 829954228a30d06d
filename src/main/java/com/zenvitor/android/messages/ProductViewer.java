/*
 * Joins IViewProduct and CommentServerListener into one type without adding members.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.common.models.IViewProduct;
import com.zenvitor.android.servers.chat.CommentServerListener;

public interface ProductViewer extends IViewProduct, CommentServerListener {
}

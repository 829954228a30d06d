/*
 * Callback that receives call-related MessageEntry objects one at a time.
 */
package com.zenvitor.android.servers.call;

import com.zenvitor.chat.model.MessageEntry;

public interface CallMessageListener {
    void onMessage(MessageEntry msg);
}

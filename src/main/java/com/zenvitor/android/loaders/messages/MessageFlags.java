/*
 * Bit-flag wrapper for an int "What" value, tested through AbstractFlags methods such as hasFlags.
 */
package com.zenvitor.android.loaders.messages;

import com.zenvitor.android.common.help_classes.AbstractFlags;

public class MessageFlags extends AbstractFlags<MessageFlags> {

    public MessageFlags(int value) {
        super(value);
    }

}

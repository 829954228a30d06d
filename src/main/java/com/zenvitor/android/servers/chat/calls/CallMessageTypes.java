package com.zenvitor.android.servers.chat.calls;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Attachment types of the call packets (type-128 messages) that close a call: 1 ended, 2 failed,
 * 3 busy and 4 declined. Type 0, ringing, is not one of them.
 */
public final class CallMessageTypes {
    /**
     * The order in which a call cell looks for its primary packet: the failures first, as
     * CallSession ranks them, then the normal end.
     */
    public static final List<Integer> CALL_TYPES_BY_PRIORITY = Collections.unmodifiableList(Arrays.asList(2, 3, 4, 1));

    public static final Set<Integer> CALL_TYPES = Collections.unmodifiableSet(new HashSet<>(CALL_TYPES_BY_PRIORITY));

    private CallMessageTypes() {
    }
}

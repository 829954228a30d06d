/*
 * Tracks two bounds with compare-and-set loops, so concurrent updates need no lock: top follows
 * the newest entry time and bottom the highest offset. getBound answers with top only for the
 * message sitting at bottom's start.
 */
package com.zenvitor.android.loaders.messages;

import com.zenvitor.android.messages.MessageData;
import com.zenvitor.android.messages.MessageSnapshot;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.chat.state.IRange;

import java.util.concurrent.atomic.AtomicReference;

public class MessageRange {

    private AtomicReference<IRange> topBound = new AtomicReference<>();
    private AtomicReference<IRange> bottomBound = new AtomicReference<>();

    public void update(MessageItem bottom) {
        // Retries until the swap wins or the stored top no longer starts before the item's latest
        // time; a null top is always replaced.
        for (IRange range = topBound.get();
             range == null || bottom.getLatestTime() > range.getStart();
             range = topBound.get()) {
            if (topBound.compareAndSet(range, bottom.getLatestEntry() == null ? bottom : bottom.getLatestEntry()))
                break;
        }

        for (IRange range = bottomBound.get();
             range == null || range.getStart() < bottom.getOffset();
             range = bottomBound.get()) {
            if (bottomBound.compareAndSet(range, bottom))
                break;
        }
    }

    private boolean matchesBottom(int offset) {
        IRange bounds = bottomBound.get();
        return bounds != null && bounds.getStart() == offset;
    }

    public IRange getTop() {
        return topBound.get();
    }

    /**
     * Top is returned only when it exists and starts at or after the message's level; otherwise
     * the answer is a snapshot of the message alone.
     */
    public IRange getBound(MessageData message) {
        if (matchesBottom(message.getOrder())) {
            IRange bounds = topBound.get();
            if (bounds == null || bounds.getStart() < message.getLevel())
                bounds = new MessageSnapshot(message);
            return bounds;
        } else {
            return new MessageSnapshot(message);
        }
    }

}

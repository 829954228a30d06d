/*
 * Decides, from incoming messages, when the owning ChatRoom must refresh. onUpdate and onNew
 * record the lowest-kind new item and the highest-kind parent item seen, compare them with the
 * chat's message count, pass a MessageRange bound or a MessageSnapshot to owner.refresh, then call
 * the onChanged hook. pause blocks both entry points until resume is called.
 */
package com.zenvitor.android.loaders.messages;

import com.zenvitor.android.messages.MessageData;
import com.zenvitor.android.messages.MessageSnapshot;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.chat.state.IRange;

public abstract class AbstractMessageTracker {

    private final ChatRoom owner;
    private final MessageRange range;

    /**
     * Kept for the tracker's lifetime; nothing here resets them, so every comparison uses the
     * widest items seen so far.
     */
    private MessageData minItem;
    private MessageData maxItem;
    private boolean paused;

    public AbstractMessageTracker(ChatRoom owner) {
        this.range = new MessageRange();
        this.owner = owner;
    }

    private int getCount() {
        return owner.getChat().getMessageCount();
    }

    private int getTotal() {
        return owner.getChat().getMemberCount();
    }

    public void pause() {
        this.paused = true;
    }

    public void resume() {
        this.paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public final MessageRange getRange() {
        return range;
    }

    public void syncRange() {
        this.owner.refresh(range.getTop());
    }

    public void onChanged() {
    }

    /**
     * Called when the owning room drops its cached new-messages line.
     */
    public void onCleared() {
    }

    public final void onUpdate(MessageData newItem, MessageData parentItem) {
        if (paused || newItem == null || !newItem.isLocked())
            return;
        trackMin(newItem);
        MessageData message = trackMax(parentItem);
        int lastIndex = getCount();
        int pos = newItem.getKind();
        // Goes on when the count is zero and the kind is 1, when the count is at least kind minus
        // 1, or when the count equals the member count; count 10 with kind 11 goes on, while count
        // 10 with kind 13 stops.
        if (!(lastIndex == 0 && pos == 1) && lastIndex < pos - 1 && lastIndex != getTotal())
            return;
        IRange bounds = getRange().getBound(message);
        // Refreshes only if the bound ends at or past the new item's kind and also past the
        // current count.
        if (bounds.getEnd() < pos || bounds.getEnd() <= lastIndex)
            return;
        owner.refresh(bounds);
        onChanged();
    }

    private MessageData trackMin(MessageData newItem) {
        if (newItem != null && (minItem == null || minItem.getKind() > newItem.getKind()))
            minItem = newItem;
        return minItem;
    }

    public final void onNew(MessageData newItem, MessageData parentItem) {
        if (paused)
            return;
        if (parentItem == null || !parentItem.isLocked())
            return;
        MessageData message = trackMin(newItem);
        parentItem = trackMax(parentItem);
        int total = getCount();
        // An empty chat always refreshes. Otherwise, count 4 with lowest kind 3 and highest kind 7
        // refreshes; lowest kind 5 stops it unless 4 is the member count; highest kind 4 or less
        // always stops it.
        if (total != 0 && (total < getIndex(message) && !(total == getTotal() && getIndex(message) == total + 1)
                || total >= parentItem.getKind()))
            return;
        owner.refresh(new MessageSnapshot(parentItem));
        onChanged();
    }

    private MessageData trackMax(MessageData parentItem) {
        if (maxItem == null || maxItem.getKind() < parentItem.getKind())
            maxItem = parentItem;
        return maxItem;
    }

    private int getIndex(MessageData message) {
        return message == null ? 0 : message.getKind();
    }

}

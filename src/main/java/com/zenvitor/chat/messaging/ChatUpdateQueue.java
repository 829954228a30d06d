/*
 * Keeps a concurrent queue of pending IMessage items that consumers empty with drainQueue.
 * refreshQueue rebuilds the queue from stored participants and messages, dropping and deleting
 * items whose chat is gone or which the chat's latest stored entry already covers.
 * handleSyncResult persists a batch on the session thread and enqueues its contents. A separate
 * list, pendingUpdates, holds items that pruneStale expires against the session timeout and
 * reports by code through the manager's broadcaster.
 */
package com.zenvitor.chat.messaging;

import android.util.SparseArray;

import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.service.ChatService;
import com.zenvitor.chat.service.db.ChatDatabase;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.state.MessageBatch;
import com.zenvitor.chat.state.MessageFlags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ChatUpdateQueue{

    private final MessageFlags chatFilter = new MessageFlags(MessageFlags.FLAG_256);
    private final MessageFlags hideFilter = new MessageFlags(MessageFlags.FLAG_512);
    /**
     * A ConcurrentLinkedQueue, because items are added both from callers and from Runnables posted
     * to the session.
     */
    private final Queue<IMessage> pending = new ConcurrentLinkedQueue<>();
    private final ChatManager manager;
    /**
     * A plain LinkedList with no synchronization, unlike pending.
     */
    private LinkedList<IMessage> pendingUpdates = new LinkedList<>();


    public ChatUpdateQueue(ChatManager manager) {
        this.manager = manager;
    }

    protected ChatService getSession() {
        return manager.getSession();
    }

    protected ChatDatabase getDatabase() {
        return getSession().getStorage();
    }

    /**
     * Clears the queue first, so any items not yet drained are replaced by what is stored.
     * Participants and messages that are not edited become candidates; edited messages are
     * gathered into allPacket but never enqueued.
     */
    public void refreshQueue() {
        try {
            pending.clear();
            List<ChatMessage> allPacket = new ArrayList<>();
            // This local list named pending hides the field, which is why the addAll below names
            // this.pending explicitly.
            List<IMessage> pending = new ArrayList<IMessage>(getDatabase().getParticipantDao().getAllParticipants());
            List<ChatMessage> recent = getDatabase().getMessageDao().getAllMessages();
            if (recent.size() > 0)
            {
                for (ChatMessage p : recent) {
                    if(p.isEdited())
                        allPacket.add(p);
                    else
                        pending.add(p);
                }
            }

            if(pending.isEmpty() && allPacket.isEmpty())
                return;

            // Per-refresh cache of chats by id, so each chat is loaded at most once while
            // filtering.
            SparseArray<ChatRoom> getAllChats = new SparseArray<>();
            SparseArray<String> getAllNames = new SparseArray<>();
            if(!pending.isEmpty()) {
                List<IMessage> tempQueue = new ArrayList<>(pending.size());
                for (IMessage m : pending)
                {
                    IMessage pm = filterPending(m, getAllChats, getAllNames);
                    if(pm != null)
                        tempQueue.add(pm);
                }
                addAll(this.pending, tempQueue);
            }
            allPacket.isEmpty();
        }
        catch (Exception er)
        {
            ApiLogger.logError(er);
        }
    }

    /**
     * Returns null after deleting the stored row when the chat is gone or the item is already
     * covered. An item is covered when its chat id hasOnly chatFilter's flag and its code is at or
     * below the latest entry's code (example: codes 10 and 10 drop it), or otherwise when the
     * latest entry's id is greater. Chats with a member count of 0 or less are kept without any
     * comparison.
     */
    private IMessage filterPending(IMessage m, SparseArray<ChatRoom> getAllChats, SparseArray<String> getAllNames){
        ChatRoom chatInfo = getAllChats.get(m.getRetryCount());
        if (chatInfo == null) {
            chatInfo = getDatabase().getChatDao().getChatById(m.getRetryCount());
            if (null == chatInfo) {
                removeChat(m);
                return null;
            }
            getAllChats.put(chatInfo.getId(), chatInfo);
        }
        if(chatInfo.getMemberCount() <= 0)
            return m;
        MessageEntry last = getDatabase().getParticipantDao().getParticipant(chatInfo.getId(), chatInfo.getMemberCount());
        if (last != null) {
            if((chatFilter.hasOnly(m.getChatId()) && ((ChatMessage) m).getCode() <= last.getCode())
                    || (!chatFilter.hasOnly(m.getChatId()) && last.getId() > m.getId())){
                removeChat(m);
                return null;
            }
        }
        return m;
    }

    /**
     * Picks the table by the same chatFilter test as filterPending. Errors are logged, so one
     * failed delete does not stop the refresh.
     */
    private void removeChat(IMessage m)
    {
        try {
            if(chatFilter.hasOnly(m.getChatId()))
                getDatabase().getMessageDao().deleteMessage(m.getId());
            else {
                getDatabase().getParticipantDao().deleteParticipant(m.getId());
                getDatabase().getMessageDeleteDao().removeChat(m.getId());
            }
        }
        catch (Exception er)
        {
            ApiLogger.logError(er);
        }
    }

    /**
     * Polls until the queue is empty. An item added during the drain may land in this list or stay
     * for the next call.
     */
    public List<IMessage> drainQueue() {
        List<IMessage> entries = new ArrayList<>();
        IMessage entry;
        while( null != (entry = pending.poll()))
            entries.add(entry);
        return entries;
    }

    /**
     * Skips items whose chat id hasOnly hideFilter's flag; a null collection throws
     * NullPointerException at size().
     */
    public void enqueueChats(Collection<IMessage> newChats) {
        if (newChats.size() > 0)
        {
            for (IMessage m : newChats)
            {
                if(!hideFilter.hasOnly(m.getChatId()))
                    pending.add(m);
            }
        }
    }

    private static <T extends IMessage> void addAll(final Queue<IMessage> queue, final Iterable<T> list) {
        for(T t : list)
            queue.add(t);
    }

    /**
     * A null batch is ignored. The batch's items are added right away on the calling thread, while
     * its messages, packets and deletions are added later by the posted Runnable, so they reach
     * the queue after the items.
     */
    public void handleSyncResult(final MessageBatch batch, boolean isUser) {
        if(null == batch)
            return;

        dispatchUpdate(batch);

        if(batch.hasItems())
            addAll(pending, batch.getItems());
    }

    /**
     * Nothing is posted unless hasAny is true. Only new messages are saved, but all of the batch's
     * messages are enqueued, and the listener hears only about new edited entries. An exception
     * logs and skips the rest of the steps.
     */
    private void dispatchUpdate(final MessageBatch batch) {
        if (!batch.hasAny()) return;
        getSession().post(new Runnable() {
            @Override
            public void run() {
                try{
                    if(batch.hasMessages())
                    {
                        List<MessageEntry> inbox = batch.filterNewItems(batch.getMessages());
                        getDatabase().getParticipantDao().saveParticipants(inbox);
                        addAll(pending, batch.getMessages());
                        for(MessageEntry m : inbox) {
                            if(m.isEdited())
                                manager.getStore().onMessageReceived(m);
                        }
                    }
                    if(batch.hasPackets())
                    {
                        List<ChatMessage> allPackets = batch.filterNewItems(batch.getPackets());
                        getDatabase().getMessageDao().saveMessages(allPackets);
                        addAll(pending, batch.getUnarchivedPackets());
                        for(ChatMessage p : allPackets) {
                            if(p.isEdited())
                                manager.getStore().onMessageReceived(p);
                        }
                    }
                    if(batch.hasDeletions())
                        addAll(pending, batch.getDeletions());
                }
                catch (Exception er)
                {
                    ApiLogger.logError(er);
                }
            }
        });
    }

    /**
     * A null message is ignored.
     */
    public void addPending(IMessage message) {
        if (null != message)
            pendingUpdates.add(message);
    }

    // Reports and drops pending updates older than the session timeout.
    protected void pruneStale() {
        try {
            if (pendingUpdates.size() == 0)
                return;

            Iterator<IMessage> iterator = pendingUpdates.iterator();
            IMessage job;
            // The timestamp is subtracted from System.nanoTime(), so the timestamp and
            // getTimeout() are compared in nanoTime units. Example: with a timeout of
            // 5,000,000,000 and an item stamped 6,000,000,000 earlier, the item is removed and its
            // code is reported.
            long now = System.nanoTime();
            ArrayList<Integer> obsolete = new ArrayList<>();

            while (iterator.hasNext()) {
                job = iterator.next();
                if ((now - job.getAttachment(false).getTimestamp()) > getSession().getTimeout()) {
                    obsolete.add(job.getCode());
                    // Removing through the iterator avoids a ConcurrentModificationException
                    // during the loop.
                    iterator.remove();
                }
            }
            if (obsolete.size() > 0)
                getManager().getBroadcaster().sendIds(obsolete);
        }
        catch (Exception er)
        {
            ApiLogger.logError(er);
        }
    }

    private ChatManager getManager() {
        return manager;
    }

    /**
     * Returns a new map keyed by message body. Outgoing, failed or positive-code items are
     * skipped, and a later item with the same body replaces an earlier one. Iterating the
     * concurrent queue does not throw if other threads change it meanwhile.
     */
    public Map<String, IMessage> pendingByKey() {
        Map<String, IMessage> pending = new HashMap<>();
        try {
            for (IMessage j : this.pending)
            {
                if(j.isOutgoing() || j.isFailed() || j.getCode() > 0)
                    continue;
                pending.put(j.getBody(), j);
            }
        }
        catch (Exception er)
        {
            ApiLogger.logError(er);
        }
        return pending;
    }
}

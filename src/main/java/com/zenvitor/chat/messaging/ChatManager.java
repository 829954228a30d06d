/*
 * Sets up the session's logger, notifier and text cipher, then owns one ChatUpdateQueue,
 * PendingQueue and ChatBroadcaster, each holding a reference back to this manager. Chat-level
 * actions (removing chats, setting flags, approvals, confirmations) write through the session's
 * ChatDatabase. Generated status and text messages go into the queue through handleSyncResult, and
 * changes are announced with the broadcaster. Chat flag types are stored as bits in the chat's
 * flags: type 2 is 0x08, type 3 is 0x10, and type 1 covers both bits (0x18).
 */
package com.zenvitor.chat.messaging;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.api_client.TextCipher;
import com.zenvitor.chat.notification.NotifierSetup;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.service.ChatEventListener;
import com.zenvitor.chat.service.ChatMember;
import com.zenvitor.chat.service.ChatService;
import com.zenvitor.chat.service.ProgressListener;
import com.zenvitor.chat.service.db.ChatDatabase;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.IChatInfo;
import com.zenvitor.chat.state.MessageBatch;
import com.zenvitor.chat.state.MessageFactory;
import com.zenvitor.chat.state.MessageFlags;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class ChatManager {

    private final ChatService session;
    private final ChatBroadcaster broadcaster;
    private final ChatUpdateQueue queue;
    private final PendingQueue sender;
    private final ChatEventListener store;
    public final MessageFlags unreadFilter = new MessageFlags(MessageFlags.FLAG_256);
    public final MessageFlags mutedFilter = new MessageFlags(MessageFlags.FLAG_512);


    public ChatManager(Context context, ChatService session)
    {
        ApiLogger.setLogger(session.getLogger());
        NotifierSetup.bind(session.getNotifier());
        TextCipher.init(session);
        this.session = session;
        this.session.getController().release();

        // The queue and sender are built before the broadcaster, and the store is given the
        // broadcaster only after it exists.
        queue = new ChatUpdateQueue(this);
        sender = new PendingQueue(this);
        broadcaster = new ChatBroadcaster(context, new Handler(Looper.getMainLooper()), session);
        this.store  = getSession().getListener();
        this.store.onChatUpdated(broadcaster);
    }

    public ChatEventListener getStore() {
        return store;
    }

    public ChatBroadcaster getBroadcaster() {
        return broadcaster;
    }

    public ChatUpdateQueue getQueue() {
        return queue;
    }

    public PendingQueue getSender() {
        return sender;
    }

    public ChatService getSession() {
        return session;
    }

    public ChatDatabase getDatabase() {
        return getSession().getStorage();
    }

    /**
     * A null or empty list returns without broadcasting. Ids with no stored chat are not added to
     * the delete list, but closeRoom is still called for them. All tables are then cleared by
     * numeric chat id in one pass, followed by a single broadcast. An exception is logged and
     * stops the remaining steps, including the broadcast.
     */
    public void removeChats(List<String> chatIds) {
        try {
            if (null == chatIds || 0 == chatIds.size())
                return;

            List<Integer> ids = new ArrayList<>(chatIds.size());
            for (String id : chatIds) {
                ChatRoom chatInfo = getDatabase().getChatDao().findChat(id, false);
                if (null != chatInfo)
                    ids.add(chatInfo.getId());
                getSession().getRoomHandler().closeRoom(id);
            }
            getDatabase().getParticipantDao().deleteByChatIds(ids);
            getDatabase().getMessageDao().deleteByChatIds(ids);
            getDatabase().getMessageDeleteDao().removeChats(ids);
            getDatabase().getChatDao().archiveChatIds(ids);
            getDatabase().getChatDao().deleteChatIds(ids);

            getBroadcaster().sendStateChanged();
        }
        catch (Exception er)
        {
            ApiLogger.logError(er);
        }
    }

    private void updateFlagsByTitle(String key, int flag, boolean progress)
    {
        ChatRoom chatInfo = getDatabase().getChatDao().findChat(key, false);
        setChatFlags(chatInfo, flag, progress);
    }

    public void setChatFlags(ChatRoom chatInfo, int flags, boolean silent)
    {
        if (null == chatInfo)
            return;

        int notify = 0;
        int text;
        int chatOptions = chatInfo.getFlags();
        int newOptions = chatOptions;
        // flag type 1 clears bits 0x08 and 0x10, 2 sets 0x08, 3 sets 0x10
        switch (flags){
            case 1:
                newOptions &= ~ 8;
                newOptions &= ~0x18;
                break;
            case 2:
                if((newOptions & 8) == 0) {
                    newOptions &= ~0x10;
                    newOptions |= 8;
                }
                break;
            case 3:
                if((newOptions & 0x18) == 0)
                    newOptions |= 0x10;
                break;
        }

        if(newOptions != chatOptions)
        {
            try {
                chatInfo.setFlags(newOptions);
                getDatabase().getChatDao().saveProfile((IChatInfo) chatInfo);
                // When silent is true, the new flags are saved but no status message or broadcast
                // is produced.
                if (!silent) {
                    if ((newOptions & 8) != 0)
                        notify = 1;
                    else if ((newOptions & 0x10) != 0)
                        notify = 3;
                    else if((chatOptions & 8) != 0 ||
                            (chatOptions & 0x10) != 0)
                        notify = 2;

                    if (notify != 0) {
                        // Example: old flags 0x08 cleared by type 1 gives notify 2 and text 2; old
                        // flags 0x10 cleared by type 1 gives notify 2 and text 1; setting 0x08
                        // gives notify 1 and text 1.
                        text = (notify == 2 && (chatOptions & 8) != 0 ? 2 : 1);
                        MessageEntry msg = MessageFactory.createStatusMessage(notify, text, chatInfo.getName());
                        // The status message goes into the queue as a one-item batch, after
                        // prepareMessage has filled in its chat and member fields.
                        getQueue().handleSyncResult(new MessageBatch(null).addMessage(
                                prepareMessage(msg, chatInfo, getSession().getMember())), true);
                        // The room is closed whenever either bit is still set after the change.
                        if((newOptions & 0x18) != 0)
                            getSession().getRoomHandler().closeRoom(chatInfo.getName());
                    }
                    getBroadcaster().sendStateChanged();
                }
            } catch (Exception er) {
                ApiLogger.logError(er);
            }
        }
    }

    /**
     * Sends the JSON {"ap": result} as a type-6 text message addressed by chat name; a failure is
     * only logged.
     */
    public void sendApproval(int result, ChatRoom chatInfo)
    {
        try {
            JSONObject jentry = new JSONObject();
            jentry.put("ap", result);
            MessageEntry msg = MessageFactory.createTextMessage(6, chatInfo.getName(), getSession().getMember(), jentry.toString());
            getQueue().handleSyncResult(new MessageBatch(null).addMessage(msg), true);
        }
        catch (Exception er)
        {
            ApiLogger.logError(er);
        }
    }

    /**
     * Queues a type-5 message with {"cf":0} for pl.getTag(), then reports progress and adds the
     * tag to the sender. If building or queueing the message throws, the progress call and the
     * sender add are skipped.
     */
    public void sendConfirmation(ProgressListener pl, int progress)
    {
        try {
            JSONObject jentry = new JSONObject();
            jentry.put("cf", 0);
            MessageEntry msg = MessageFactory.createTextMessage(5, pl.getTag(), getSession().getMember(), jentry.toString());
            getQueue().handleSyncResult(new MessageBatch(null).addMessage(msg), true);

            pl.onProgress(progress, 0);
            getSender().add(pl.getTag());
        }
        catch (Exception er)
        {
            ApiLogger.logError(er);
        }
    }

    /**
     * Stores the chat id in the retry count. ChatUpdateQueue.filterPending later uses that field
     * to look the chat up again.
     */
    private MessageEntry prepareMessage(MessageEntry msg, ChatRoom chatInfo, ChatMember member) {
        msg.setAuthor(chatInfo.getName());
        msg.setRetryCount(chatInfo.getId());
        msg.setSendStatus(member.getId());
        msg.setCode(-1);
        return msg;
    }

    public List<ChatRoom> findChats(String title)
    {
        return getDatabase().getChatDao().listChats(title);
    }

    /**
     * The boolean only decides whether updateFlagsByTitle runs later through session.post or at
     * once on the calling thread. The flag type passed is 3 either way; setMuted and setHidden
     * work the same way with types 2 and 1.
     */
    public void setPinned(final String title, boolean pinned) {
        if(pinned)
            applyFlagAsync(title, 3, false);
        else
            updateFlagsByTitle(title, 3, false);
    }

    public void setMuted(final String title, boolean muted) {
        if(muted)
            applyFlagAsync(title, 2, false);
        else
            updateFlagsByTitle(title, 2, false);
    }

    public void setHidden(final String title, boolean hide) {
        if(hide)
            applyFlagAsync(title, 1, false);
        else
            updateFlagsByTitle(title, 1, false);
    }

    /**
     * The chat lookup and the save happen only when the session runs the Runnable, not when this
     * method returns.
     */
    private void applyFlagAsync(final String title, final int flag, final boolean silent) {
        getSession().post(new Runnable() {
            @Override
            public void run() {
                updateFlagsByTitle(title, flag, silent);
            }
        });
    }

    /**
     * Type 1 always removes both bits and saves, whatever add is. For the other types it returns
     * false without saving when the bit is already in the requested state. It returns true only
     * after saveProfile succeeds; an exception is logged and gives false.
     */
    public boolean toggleFlag(ChatRoom chatInfo, int flagType, boolean add) {
        int bitMask = flagMask(flagType);
        boolean changed = false;
        try {
            if (flagType == 1) {
                chatInfo.removeFlags(bitMask);
            } else if (add) {
                if ((chatInfo.getFlags() & bitMask) != 0) return changed;
                chatInfo.addFlags(bitMask);
            } else {
                if ((chatInfo.getFlags() & bitMask) == 0) return changed;
                chatInfo.removeFlags(bitMask);
            }
            getDatabase().getChatDao().saveProfile((IChatInfo) chatInfo);
            changed = true;
        } catch (Exception er) {
            ApiLogger.logError(er);
        }
        return changed;
    }

    // Maps a flag type (1..3) to its bit mask.
    private static int flagMask(int flagType) {
        // Unknown types give mask 0. With that mask, add saves unchanged flags and returns true,
        // while remove returns false.
        int bitMask = 0;
        switch (flagType) {
            case 1:
                bitMask = 24;
                break;
            case 2:
                bitMask = 8;
                break;
            case 3:
                bitMask = 16;
                break;
        }
        return bitMask;
    }
}

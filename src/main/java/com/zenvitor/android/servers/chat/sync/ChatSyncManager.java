/*
 * Runs background transfers for chat media. A message with no stored task gets a new EntryStats
 * task and a SyncTask on a four-thread pool, tracked in pending under the message's getExtra()
 * key. When a SyncTask ends, it calls onMessageReceived(EntryStats), which looks up the message
 * again under lock; if sendText or sendMedia succeeds, finishTask completes it. onError reloads
 * stored type-1 tasks, resumes those whose message can still be found and deletes the rest.
 * onChatUpdated must run before any path that notifies or schedules, because listener is used
 * without a null check.
 */
package com.zenvitor.android.servers.chat.sync;

import com.zenvitor.android.chat.db.ChatMessageDao;
import com.zenvitor.android.chat.db.MessageDecorRepository;
import com.zenvitor.android.chat.db.UploadAssetsProvider;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.EntryStats;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.servers.central.files.ChatMediaFiles;
import com.zenvitor.android.servers.central.auth.AuthTokens;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.chat.messaging.ChatBroadcaster;
import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.model.ImageInfo;
import com.zenvitor.chat.model.MediaInfo;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.service.ChatEventListener;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.state.MessageBatch;
import com.zenvitor.chat.state.MessageFactory;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.chat.data.ChatTime;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChatSyncManager implements ChatEventListener {

	private ProfileContext profile;
    private final Object lock = new Object();
    private ChatBroadcaster listener;
    /**
     * Keyed by getExtra(), which is also the task tag. Both completion paths act only on keys
     * present here, and resumeSend skips keys already present.
     */
    private final Map<String, TaskHandle> pending = new ConcurrentHashMap<>();
    private UploadAssetsProvider messageStore;
    private ChatMessageDao chats;
    private MessageDecorRepository privateChats;
    /**
     * At most four SyncTasks run at once; further submissions wait in the executor's queue.
     */
    private ExecutorService pool = Executors.newFixedThreadPool(4);
    private final PendingFlusher flusher = new PendingFlusher();

    /**
     * The last key passed to onError. A call repeating the same key is ignored, so stored tasks
     * reload once for each change of key.
     */
    private String lastKey = null;
    public ChatSyncManager(ProfileContext profileContext) {
        this.profile = profileContext;
        this.messageStore = profileContext.getSettings().getUploadAssets();
        this.chats = profileContext.getSettings().getChatMessages();
        this.privateChats = profileContext.getSettings().getMessageDecor();
    }

    @Override
    public void onChatUpdated(ChatBroadcaster chatBroadcaster) {
        listener = chatBroadcaster;
    }

    private ProfileContext getProfile() {
        return profile;
    }

    /**
     * Does nothing when a task already exists for this type, chat id and key. Otherwise the task
     * is inserted before its SyncTask starts, so the completion callback can find it.
     * resolveRecipient returns null when the message is neither an outgoing send nor media;
     * buildMessage then throws on getPath(), the catch logs the error, and no task is stored.
     */
    @Override
    public void onMessageReceived(IMessage message) {
        ChatRequest chatRequest = new ChatRequest(message.getMediaUrl(), message);
        EntryStats task = messageStore.findAsset(chatRequest.getType(), chatRequest.getChatId(), chatRequest.getKey());
        if (task == null) {
            try {
                ChatMediaFiles recipient = resolveRecipient(profile, chatRequest);
                EntryStats newTask = buildMessage(chatRequest, recipient);
                messageStore.insert(newTask);
                // markRead later resets this nanoTime stamp to 0, for incoming messages only.
                chatRequest.getChat().getAttachment(false).setTimestamp(System.nanoTime());
                // Read-only requests, which become chat type 2 in buildMessage, are not announced
                // here.
                if (!chatRequest.isReadOnly())
                    notifyUpdate(chatRequest.getChat());
                SyncTask owner = new SyncTask(this, chatRequest.getChat(), newTask, recipient, profile);
                // The handle keeps the Future for cancel() and the SyncTask for progress pushes.
                pending.put(chatRequest.getKey(), new TaskHandle(owner, pool.submit(owner)));
                // Starts the one-second progress loop of PendingFlusher.
                scheduleRefresh(1000);
            } catch (Exception err) {
                AppLogger.logUntaggedError(err);
            }
        }
    }

    /**
     * Works like onMessageReceived but reuses a task that is already stored, so nothing is
     * inserted. Keys already pending are skipped, so this path never starts a second SyncTask for
     * the same key.
     */
    private void resumeSend(EntryStats task, IMessage item) {
        if (pending.containsKey(item.getExtra()))
            return;
        try {
            ChatRequest chatRequest = new ChatRequest(item.getMediaUrl(), item);
            ChatMediaFiles recipient = resolveRecipient(profile, chatRequest);
            item.getAttachment(false).setTimestamp(System.nanoTime());
            notifyUpdate(item);
            SyncTask owner = new SyncTask(this, item, task, recipient, profile);
            pending.put(item.getExtra(), new TaskHandle(owner, pool.submit(owner)));
        } catch (Exception err) {
            AppLogger.logUntaggedError(err);
        }
    }

    /**
     * The handle is removed before it is cancelled, so a late completion for this key finds no
     * pending entry and both completion paths ignore it.
     */
    public void cancel(IMessage item) {
        if (item != null) {
            TaskHandle handle = removeTask(item.getExtra());
            if (handle != null)
                handle.cancel();
        }
    }

    private TaskHandle removeTask(String key) {
        return pending.remove(key);
    }

    /**
     * Fills the task with: type 1, which onError reloads; ids from the request's type and chat id;
     * the recipient path, which isFileMissing later checks; state 1; the key as tag; and JSON data
     * of type 2 for read-only requests or 1 otherwise. The JSON type later decides between the
     * group and single lookups.
     */
    private static EntryStats buildMessage(ChatRequest message, ChatMediaFiles recipient) {
        EntryStats task = new EntryStats();
        task.setType(1);
        task.setIdA(message.getType());
        task.setIdB(message.getChatId());
        task.setParameters(recipient.getPath());
        task.setState(1);
        task.setState(1);
        task.setTag(message.getKey());

        ChatTypeInfo chatTypeInfo = new ChatTypeInfo();
        chatTypeInfo.setType(message.isReadOnly() ? 2 : 1);
        task.setData(chatTypeInfo.toString());
        return task;
    }

    /**
     * Completes only messages whose key is pending and whose stored task has isType1() false.
     * Outgoing messages are cast to the model ChatMessage and go through sendMedia; the rest are
     * cast to MessageEntry for sendText, so both casts assume those classes.
     */
    @Override
	public void onMessagesReceived(List<IMessage> messages) {
        synchronized (lock) {
            for (IMessage message : messages) {
                if (pending.containsKey(message.getExtra())) {
                    EntryStats task = messageStore.findAsset(message.getRetryCount(), message.getId(), message.getExtra());
                    if (task != null && !task.isType1()) {
                        if (message.isOutgoing()) {
                            if (sendMedia((ChatMessage) message, task))
                                finishTask(task, message);
                        } else {
                            if (sendText((MessageEntry) message, task))
                                finishTask(task, message);
                        }
                    }
                }
            }
        }
    }

    /**
     * Synced messages that still carry the send flag complete their pending transfers.
     */
    @Override
    public void removeChats(List<IMessage> messages) {
        onMessagesReceived(messages);
    }

    /**
     * Each session open or state poll names the member; stored tasks restart once per name.
     */
    @Override
    public void setNickname(String nickname) {
        onError(nickname);
    }

    /**
     * Completion callback, called from SyncTask.run on a pool thread. The JSON type chooses the
     * lookup: single chats load a MessageItem by the task ids and continue only when its subject
     * equals the tag, while group chats load a ChatMessage by the same pair. Holding lock stops
     * this from interleaving with onMessagesReceived.
     */
    public void onMessageReceived(EntryStats task) {
        synchronized (lock) {
            if (pending.containsKey(task.getTag())) {
                ChatTypeInfo chatTypeInfo = ChatTypeInfo.parse(task.getData());
                if (chatTypeInfo.isSingleChat()) {
                    MessageItem message = chats.getMessageWithUser(task.getIdA(), task.getIdB());
                    if (message != null && message.getSubject().equals(task.getTag()))
                        if (sendText(message.getChat(), task))
                            finishTask(task, message.getChat());
                } else if (chatTypeInfo.isGroupChat()) {
                    ChatMessage message = privateChats.loadByPair(task.getIdA(), task.getIdB());
                    if (message != null && sendMedia(message, task))
                        finishTask(task, message);
                }
            }
        }
    }

    /**
     * The handle is removed first so neither completion path can finish the task again. Then the
     * message is marked, a final progress push is posted for the owner, and the task is saved
     * last.
     */
    private void finishTask(EntryStats task, IMessage message) {
        TaskHandle handle = removeTask(message.getExtra());
        markRead(message);
        if (handle != null)
            runSafely(handle.getOwner());
        storeMessage(task);
    }

    private void storeMessage(EntryStats task) {
        try {
            messageStore.update(task);
        } catch (Exception err) {
            AppLogger.logUntaggedError(err);
        }
    }

    protected void storeMessageSafe(EntryStats task) {
        storeMessage(task);
    }

    /**
     * Succeeds only when the message already has a positive code, so a code of 0 leaves the task
     * pending. On success it clears the send bit and dispatches one packet, carrying the body as
     * author and the media URL as hash.
     */
    private boolean sendText(MessageEntry message, EntryStats task) {
        boolean res = message.getCode() > 0;
        if (res) {
            clearSendFlag(message);
            ChatMessage mCreator;
            if (task.isType2())
                mCreator = MessageFactory.createUpdatePacket(message);
            else
                mCreator = MessageFactory.createReactionPacket(message);
            mCreator.setAuthor(message.getBody());
            mCreator.setHash(message.getMediaUrl());
            dispatch(new MessageBatch(null).addPacket(mCreator));
        }
        return res;
    }

    /**
     * Succeeds only for tasks where isType2() is true. On success it clears the send bit and
     * dispatches a deletion batch for the item.
     */
    private boolean sendMedia(ChatMessage item, EntryStats task) {
        boolean res = task.isType2();
        if (res) {
            clearSendFlag(item);
            dispatch(new MessageBatch(null).addDeletion(item));
        }
        return res;
    }

    private static void clearSendFlag(IMessage item) {
        // Removes only the FLAG_1024 bit from getChatId() and writes the result back through
        // setVersion; all other bits are kept.
        item.setVersion(item.getChatId() & ~MessageFlags.FLAG_1024);
    }

    /**
     * An outgoing send takes precedence over media. Audio link and duration feed the primary
     * recipient, and the default image's file names feed the secondary one. When neither test
     * matches, or a builder fails, the result is null.
     */
    private static ChatMediaFiles resolveRecipient(ProfileContext profile, ChatRequest chatItem) {
        ChatMediaFiles mediaRecipient = null;
        int chatDir = profile.getDetails().getEndpointId();
        if (chatItem.isOutgoingSend())
            mediaRecipient = createRecipientFromId(profile, chatItem.getChat(), chatDir);
        else if (chatItem.isMedia())
            mediaRecipient = createRecipientFromMessage(profile, chatItem.getChat(), chatDir);
        return mediaRecipient;
    }

    private static ChatMediaFiles createRecipientFromMessage(ProfileContext _profile, IMessage _item, Integer _chatDir) {
        try {
            ImageInfo images = _item.getAttachment(false).getImages().getDefaultEntry();
			// The names carry the "chatmedia/" folder, which is the media directory the files are read from.
			String ii = new File(images.getImageFull()).getName();
			// The thumbnail is optional. A null path yields a null name, so no File is built from
			// null.
			String it = images.getImageThumbnail() == null ? null : new File(images.getImageThumbnail()).getName();
			images.getImageFullSize();
			images.getImageThumbnailSize();
			AuthTokens imageFull = new AuthTokens(ii, it);
            return ChatMediaFiles.createChatMediaSecondary(_profile, imageFull);
        } catch (Exception ex) {
            AppLogger.logUntaggedError(ex);
            return null;
        }
    }

	private static ChatMediaFiles createRecipientFromId(ProfileContext _profile, IMessage _item, int _chatDir) {
		try {
			MediaInfo mediaInfo = _item.getAttachment(false).getAudios().getDefaultEntry();
			String ai = mediaInfo.getLink();
			int ad = mediaInfo.getDuration();
			AuthTokens audioInfo = new AuthTokens(ai, ad);
			return ChatMediaFiles.createChatMediaPrimary(_profile, audioInfo);
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
			return null;
		}
	}
	
    /**
     * Sends a one-element list holding the message's code, together with its body, through the
     * broadcaster last given to onChatUpdated.
     */
    private void notifyUpdate(IMessage item) {
        ArrayList<Integer> newList = new ArrayList<Integer>();
        newList.add(item.getCode());
        listener.sendIdsWithName(newList, item.getBody());
    }

    /**
     * Only incoming messages are reset and saved. Failures, including an item that is not a
     * MessageEntry, are swallowed without logging, so finishTask still goes on to save the task.
     */
    private void markRead(IMessage item) {
        try {
            if (!item.isOutgoing()) {
                item.getAttachment(false).setTimestamp(0);
                chats.saveMessage((MessageEntry) item);
                notifyUpdate(item);
            }
        } catch (Exception ignored) {
        }
    }

    private void scheduleRefresh(int delayMilis) {
        listener.postDelayed(flusher, delayMilis);
    }

    /**
     * Posts the final progress push through the broadcaster with a 10 ms delay, and logs any
     * exception it raises.
     */
    private void runSafely(final SyncTask owner) {
        listener.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    owner.notifyProgress();
                } catch (Exception err) {
                    AppLogger.logUntaggedError(err);
                }
            }
        }, 10);
    }
    /**
     * Synchronized on this object rather than on lock, so it can run at the same time as the
     * completion paths. Single-chat tasks use findDeliverable and group tasks use
     * findPendingMedia. A task whose JSON type is neither 1 nor 2 gets no message and is deleted.
     * For example, three tasks with one missing message give two resumes, one refresh and one
     * deletion; if all three are missing, nothing is scheduled.
     */
    @Override
	public synchronized void onError(String _eventKey) {
        // A null or empty lastKey never counts as a repeat, so the first call always runs. After
        // that, only a key equal to the previous one is skipped.
        boolean originatedFromSync = StringHelper.isEmpty((CharSequence) lastKey) ? false : _eventKey.equals(lastKey);
        if (!originatedFromSync) {
            lastKey = _eventKey;

            try {
                List<EntryStats> tasks = messageStore.listByType(1);
                if (!tasks.isEmpty()) {
                    List<EntryStats> failedTasks = new ArrayList<>();
                    for (EntryStats task : tasks) {
                        ChatTypeInfo chatTypeInfo = ChatTypeInfo.parse(task.getData());
                        IMessage message = null;
                        if (chatTypeInfo.isSingleChat())
                            message = findDeliverable(task, chats);
                        else if (chatTypeInfo.isGroupChat())
                            message = findPendingMedia(task, privateChats);
                        if (message == null)
                            failedTasks.add(task);
                        else
                            resumeSend(task, message);
                    }
                    if (failedTasks.size() != tasks.size())
                        scheduleRefresh(1000);
                    if (!failedTasks.isEmpty()) {
                        try {
                            messageStore.deleteAll(failedTasks);
                        } catch (DBaseException err) {
                            AppLogger.logUntaggedError(err);
                        }
                    }
                }
            } catch (Exception err) {
                AppLogger.logUntaggedError(err);
            }
        }
    }

    /**
     * Returns the entry only when it exists, needs no attention, has no unread media, still has
     * its file, and isExpired is false. A missing file or an expired entry instead dispatches a
     * forward or reaction packet when the offset is positive, then returns null so that onError
     * deletes the task.
     */
    private IMessage findDeliverable(EntryStats _task, ChatMessageDao chats) {
        IMessage message = null;
        MessageItem existing = chats.getMessageWithUser(_task.getIdA(), _task.getIdB());
        if (existing != null && !existing.needsAttention() && !existing.hasUnreadMedia()) {
            if (isFileMissing(_task)) {
                if (existing.getOffset() > 0) {
                    try {
						ChatMessage packet = MessageFactory.createForwardPacket(existing.getOffset(), existing.getLimit(), existing.getChat().getBody());
						packet.setAuthor(existing.getChat().getBody());
						dispatch(new MessageBatch(null).addPacket(packet));
                    } catch (Exception ex) { AppLogger.logUntaggedError(ex); }
                }
            } else if (isExpired(existing.getChat())) {
                if (existing.getOffset() > 0) {
                    try {
						ChatMessage packet = MessageFactory.createReactionPacket(existing.getChat());
						packet.setAuthor(existing.getChat().getBody());
						dispatch(new MessageBatch(null).addPacket(packet));
                    } catch (Exception ex) { AppLogger.logUntaggedError(ex); }
                }
            } else {
                message = existing.getChat();
            }
        }
        return message;
    }

    /**
     * Drops the message when the task's file is gone or the message is expired, so onError deletes
     * the task instead of resuming it.
     */
    private ChatMessage findPendingMedia(EntryStats _task, MessageDecorRepository repository) {
        ChatMessage message = repository.loadByPair(_task.getIdA(), _task.getIdB());
        if (message != null && (isFileMissing(_task) || isExpired(message)))
            message = null;
        return message;
    }

    /**
     * Hands the batch to the profile's chat queue with true as the second argument. Every packet
     * and deletion sent by this class passes through here.
     */
    private void dispatch(MessageBatch _batch) {
        getProfile().getChatClient().getComponents().getQueue().handleSyncResult(_batch, true);
    }

    /**
     * Checks the recipient path that buildMessage stored as the task parameters.
     */
    private static boolean isFileMissing(EntryStats task) {
        return !new File(task.getParameters()).exists();
    }

    private static boolean isExpired(IMessage _t) {
        // Asks ChatTime with an offset of 3600000 ms from the message date; a result of 0 or less
        // counts as expired.
        return ChatTime.millisUntilOffset(_t.getDate(), 3600000) <= 0;
    }

    /**
     * Pushes the progress of every pending task, then reposts itself after 1000 ms while any task
     * remains, so the loop ends once pending is empty. Iterating the ConcurrentHashMap's values
     * tolerates tasks being removed during the loop.
     */
    private class PendingFlusher implements Runnable {
        @Override
        public void run() {
            try {
                boolean retry = false;
                for (TaskHandle task : pending.values()) {
                    retry = true;
                    task.getOwner().notifyProgress();
                }
                if (retry)
                    scheduleRefresh(1000);
            } catch (Exception err) {
                AppLogger.logUntaggedError(err);
            }
        }
    }
}

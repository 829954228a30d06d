/*
 * Turns one MessageItem session into a chat cell. Most getters read straight from the bound
 * session or its chat message. bindMessage swaps the session and calls reset(), which drops the
 * cached delivery state, attachment holders, timers and modified flag. Outgoing actions (replies,
 * stickers, audio, media summaries, read, forward and pin packets) add their packet to the session
 * before passing it to the network chat, and most of them are skipped outside a network chat. The
 * view controller is held through a SoftReference, so every push to it, including those from the
 * file listener, first checks that it is still alive.
 */
package com.zenvitor.android.messages;

import android.util.SparseArray;

import com.zenvitor.android.chat.db.ChatMessageDao;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.controllers.ChatCellBaseController;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.BackPressTimer;
import com.zenvitor.android.help_classes.RestrictionLevel;
import com.zenvitor.android.help_classes.TimeShifter;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.messages.FileMessage;
import com.zenvitor.android.help_classes.messages.LabelMessage;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.android.servers.web.chat.NotificationAction;
import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.state.MessageFactory;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.chat.data.ChatTime;

import java.lang.ref.SoftReference;
import java.util.Date;

/**
 * Base cell for one chat message bound to a MessageItem session. It holds the bound view controller
 * softly, caches attachment holders and the delivery state, and rebuilds these lazily after
 * reset().
 */
public abstract class ChatMessageBase<T extends RemoteFileController> extends BaseMessageCell implements MessageController<T> {
	/**
	 * getEntityStatus uses this to decide whether a pinned message's chat id counts as audio,
	 * which selects the AUDIO_NEW or AUDIO_PLAYED states.
	 */
	private static final MessageFlags audioTypeChecker = new MessageFlags(MessageFlags.FLAG_2);

	protected ChatMessageBase(boolean isPinned, InputController chatServer) {
		super(isPinned, chatServer);
	}

	/**
	 * Every session-reading getter dereferences this, so they may only be called after bindMessage
	 * or setParent has set it.
	 */
	private MessageItem session;
    /**
     * Both timers are created on first use by their getters and dropped by reset(), so a rebound
     * cell gets fresh ones.
     */
    private BackPressTimer pendingQueue;
    private BackPressTimer retryQueue;
    private boolean selected;
    private boolean highlighted;
    /**
     * Holders are keyed by session item type: 34 for audio, 1 for duration and 2 for text. The map
     * stays null until the first holder is cached and is nulled again by reset().
     */
    private SparseArray<MediaItemHolder> attachmentCache;
    /**
     * Only sendTimedAndMark sets this. isReady reports it and reset() clears it.
     */
    private boolean modified;

    @Override
    public boolean getHighlighted() {
        return highlighted;
    }

    @Override
    public void setHighlighted(boolean value) {
        highlighted = value;
    }

    @Override
    public boolean getSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean value) {
        selected = value;
    }

    @Override
    public BackPressTimer getRefreshTimer() {
        if (pendingQueue == null)
            pendingQueue = new BackPressTimer();
        return pendingQueue;
    }

    @Override
    public BackPressTimer getFeedbackTimer() {
        if (retryQueue == null)
            retryQueue = new BackPressTimer();
        return retryQueue;
    }

    /**
     * Caches the last result of getEntityStatus. It is cleared to NONE by reset().
     */
    private EntityTypes.MessageStatus deliveryState = EntityTypes.MessageStatus.NONE;

	/**
	 * Starts as an empty reference rather than null, so get() can always be called and simply
	 * yields null when no controller is attached.
	 */
	private SoftReference<T> softItem = new SoftReference<T>(null);

    @Override
    public void setController(T item) {
        softItem = new SoftReference<T>(item);
    }

    @Override
    public void removeController(T holder) {
        // Clears the reference only when the given holder is the one currently held. A late
        // removal by a controller that was already replaced therefore leaves the newer one
        // attached.
        if (holder.equals(softItem.get()))
            softItem = new SoftReference<T>(null);
    }

    /**
     * Returns null when no controller was set, when it was removed, or when the softly held one
     * has been collected.
     */
    protected T getCurrentItem() {
    	return softItem.get();
    }

	public void notifyController() {
	    T controller = getCurrentItem();
        // Only controllers that are ChatCellBaseController get releaseDecor. Other controllers are
        // left as they are.
        if (controller != null && controller instanceof ChatCellBaseController)
                ((ChatCellBaseController) controller).releaseDecor();
    }

    /**
     * Clears only state derived from the bound session. Selection, highlight, lock, visibility,
     * sort order and the send flags are kept.
     */
    public void reset() {
		deliveryState = EntityTypes.MessageStatus.NONE;
        modified = false;
        if (attachmentCache != null) {
            attachmentCache.clear();
            attachmentCache = null;
        }

        // The next getRefreshTimer or getFeedbackTimer call builds a new timer.
        pendingQueue = retryQueue = null;
    }

    @Override
    public void bindMessage(MessageItem item) {
        // The session is assigned before reset() runs, and reset() reads none of it, so the cached
        // values of the previous session are gone once this returns.
        session = item;
		reset();
    }

	@Override
	public MessageItem getMessage2() {
		return session;
	}

	@Override
	public String getBody() {
		return getChatContent().getExtra();
	}

    @Override
    public int getCount() {
        return session.getChat().getId();
    }

    @Override
    public int getOrder() {
        return session.getOffset();
    }

	public String getUniqueKey() {
		return session.getChat().getBody();
	}

	@Override
	public int getKind() {
		return session.getLimit();
	}

    @Override
    public String getTitle() {
        return session.getTitle();
    }

    @Override
    public int getLevel() {
        return session.getLatestTime();
    }

    @Override
    public boolean isCountAbove(int id) {
        return session.containsId(id);
    }

    @Override
    public Date getTimestamp() {
        return session.getChat().getDate();
    }

    public IMessage getChatContent() {
		return session.getChat();
    }

    @Override
    public MessageItem getSession() {
        return session;
    }

    @Override
    public boolean matches(MessageData item) {
        return session.isOlderThan(item);
    }

    @Override
    public void sendReply(int replyTo) {
        // A reply packet goes out only from a pinned cell in a network chat whose session is not
        // of type 1.
        if (isNetworkChat() && isPinned() && !hasState(1)) {
            // The null is cast to NewMessagesLine to pick that overload of setCachedState. This
            // clears the cached state before the packet is sent.
            getNetworkChat().setCachedState((NewMessagesLine) null);
            ChatMessage m = MessageFactory.createPacketWithTwoValues(1, getOrder(), replyTo, getKind(), getUniqueKey());
            // The packet is added to the session first, so the session already holds it when the
            // network chat sends it.
            getSession().add(m);
            getNetworkChat().sendMessage(m);
        }
	}

    /**
     * Both setFeedback overloads pass true, which also clears the network chat's cached state
     * before adding and sending.
     */
    private void sendWithQueue(ChatMessage packet, boolean trackImage) {
		if (!isNetworkChat())
			return;
		if (trackImage)
			getNetworkChat().setCachedState((NewMessagesLine) null);
		getSession().add(packet);
		getNetworkChat().sendMessage(packet);
	}

	/**
	 * Unlike sendWithQueue, this hands the packet to onMessageAdded instead of sendMessage and
	 * never clears the cached state.
	 */
	private void sendMessage(ChatMessage packet) {
		if (!isNetworkChat())
			return;
        getSession().add(packet);
        getNetworkChat().onMessageAdded(packet);
	}

	@Override
	public void setFeedback(LabelMessage message) {
		sendWithQueue(MessageFactory.createStickerPacket(message, getSession()), true);
	}

	@Override
	public void setFeedback(FileMessage message) {
		sendWithQueue(MessageFactory.createAudioPacket(message, getSession()), true);
	}

	@Override
	public void setMediaHolder(MediaItemHolder item) {
        if (!isNetworkChat())
            return;
		// Only a holder that is not ready yields a summary packet. For a ready holder nothing
		// happens.
		if (!item.isReady()) {
			ChatMessage message = MessageFactory.createSummaryPacket(item.getMediaSource());
			sendMessage(message);
			// The file gets the chat tag as its key after the packet is added. A notification
			// action keyed by that tag and the file key is then registered with the same packet.
			item.getMediaSource().getFileInfo().setChatKey(getNetworkChat().getTag());
			getNetworkChat().getProfile2().getIoHelper().getChatNotifier().addAction(NotificationAction.createDecorator(getNetworkChat().getTag(), item.getMediaSource().getFileInfo().getFileKey(), message));
		}
	}

	/**
	 * Sends one read packet per reset. Once deliveryState is AUDIO_PLAYED, whether set here or by
	 * getEntityStatus, later calls do nothing.
	 */
	void markAudioPlayed() {
        if (deliveryState != EntityTypes.MessageStatus.AUDIO_PLAYED) {
            deliveryState = EntityTypes.MessageStatus.AUDIO_PLAYED;
            ChatMessage pkt = MessageFactory.createReadPacket(getOrder(), getKind(), getUniqueKey());
            getSession().add(pkt);
            getNetworkChat().sendMessage(pkt);
        }
	}

	@Override
	public boolean isSent() {
		return session.hasUnreadMedia();
	}

    @Override
    public boolean isHidden() {
		return session.needsAttention();
    }

    @Override
    public boolean isDeleted() {
        return session.isSingle();
    }

    @Override
    public boolean isRead() {
        return session.isRestricted();
    }

	public void sendDefault() {
		sendTimed(0);
	}

    /**
     * Nothing is sent outside a network chat or when isHidden is true.
     */
    public void sendTimed(int nTimed) {
		if (!isNetworkChat() || isHidden())
			return;
		ChatMessage packet = MessageFactory.createForwardPacket(getOrder(), getKind(), getUniqueKey());
        // Only a positive value shifts the packet date. sendDefault passes 0, and zero or a
        // negative value leaves the date unchanged.
        if (nTimed > 0)
            TimeShifter.shiftDate(packet, nTimed);
        getSession().add(packet);
        getNetworkChat().sendMessage(packet);
		// The chat message is saved only after the packet has been handed to the network chat.
		applyWithSession(getNetworkChat().getProfile2().getDatabase().getMessageStore());
	}

	public void sendTimedAndMark(int nTimed) {
		if (!isNetworkChat() || isHidden())
			return;
		ChatMessage pkt = MessageFactory.createPinPacket(getOrder(), getKind(), getUniqueKey());
        if (nTimed > 0)
            TimeShifter.shiftDate(pkt, nTimed);
        getSession().add(pkt);
        getNetworkChat().sendMessage(pkt);
		// The read state is set before the save, so the stored message includes it. modified then
		// makes isReady return true.
		getChatContent().setReadState(1);
        modified = true;
		applyWithSession(getNetworkChat().getProfile2().getDatabase().getMessageStore());
	}

	/**
	 * Database failures are logged and swallowed, so sendTimed and sendTimedAndMark finish
	 * normally even when the save fails.
	 */
	private void applyWithSession(ChatMessageDao store) {
		try {
			store.saveMessage(getSession().getChat());
		} catch (DBaseException e1) {
			AppLogger.logUntaggedError(e1);
		}
	}

	@Override
	public boolean isSystemMessage() {
		return hasState(2);
	}

    @Override
    public boolean isLineMessage() {
        return hasState(1);
    }

	@Override
	public boolean isLinkMessage() {
		return hasState(34);
	}

    /**
     * The message kinds test the session type: 1 for line messages, 2 for system messages and 34
     * for link messages.
     */
    public boolean hasState(int value) {
		return session.hasType(value);
	}

	@Override
	public EntityTypes.MessageStatus getEntityStatus() {
		// Outside a network chat the status is always NONE and the cached state is left untouched.
		if (!isNetworkChat())
			return EntityTypes.MessageStatus.NONE;

		IMessage msg = getChatContent();
		EntityTypes.MessageStatus state = deliveryState;
		// For an unpinned message READ is final: once cached, this branch is skipped and the next
		// branch requires NONE. For a pinned message, any state other than NONE stays cached until
		// reset().
		if (!isPinned() && state != EntityTypes.MessageStatus.READ) {
			// Example with read marker 20: code 0 gives SEND_PROGRESS, code 15 gives READ, and
			// code 25 gives SENT.
			if (msg.getCode() <= 0)
                // no message id assigned yet
				deliveryState = EntityTypes.MessageStatus.SEND_PROGRESS;
            else if (getNetworkChat().getReadMarker() >= msg.getCode())
                // the other side has read up to this message
                deliveryState = EntityTypes.MessageStatus.READ;
			else
				deliveryState = EntityTypes.MessageStatus.SENT;
        } else if (state == EntityTypes.MessageStatus.NONE && audioTypeChecker.hasOnly(msg.getChatId())) {
            // For a pinned audio message, the session's type 4 audio message decides the state. An
            // audio value of 0 means AUDIO_NEW and any other value means AUDIO_PLAYED.
            com.zenvitor.android.servers.chat.ChatMessage mIn = getSession().findMessage(4,
                    com.zenvitor.android.servers.chat.ChatMessage.IS_AUDIO);
            // without a matching message the audio counts as new
            if (mIn != null)
                deliveryState = mIn.getAttachment(false).getAudio() == 0 ? EntityTypes.MessageStatus.AUDIO_NEW : EntityTypes.MessageStatus.AUDIO_PLAYED;
            else
                deliveryState = EntityTypes.MessageStatus.AUDIO_NEW;
        }
		return deliveryState;
	}

	/**
	 * Each callback runs the base behaviour first, then forwards the event to the current
	 * controller. Events arriving after the controller is gone or collected are dropped.
	 */
	private FileImageListener fileListener = new FileImageListener() {
		@Override
		public void onStart() {
			super.onStart();
			T controller = getCurrentItem();
            if (controller != null)
				controller.reset();
		}

		@Override
		public void onProgress(int progress) {
			super.onProgress(progress);
            T controller = getCurrentItem();
			if (controller != null)
				controller.setProgress(progress);
		}

		@Override
        public void onRemoteFile(RemoteFileArgs file) {
            super.onRemoteFile(file);
            T controller = getCurrentItem();
			if (controller != null)
				controller.setFileArgs(file);
		}
	};

	@Override
    public void subscribeFile() {
		if (!isNetworkChat())
			return;
		// Does nothing outside a network chat. Otherwise fileListener receives the load events and
		// forwards them to whichever controller is attached at that moment.
		getNetworkChat().loadUserAvatar(getChatContent().getSendStatus(), fileListener);
	}

	@Override
	public String getDescription() {
        IMessage chatContent = getChatContent();
		// Developer mode shows the code, media size, time and a preview of the extra text. All
		// other cases show only the formatted time.
		if (AppConfig.instance.getNetworkConfig().isDeveloperMode()) {
			return String.format("ID:%s / VID:%s / T:%s / G:%s",
                    chatContent.getCode(),
                    chatContent.getMediaSize(),
                    ChatTime.formatTimeOnly(chatContent.getDate()),
                    getPreview(chatContent));
		}
		return ChatTime.getInstance().formatTime(chatContent.getDate());
	}

	/**
	 * Returns the first 8 characters only when the extra text is longer than 8. For example "Hello
	 * world!" gives "Hello wo", while "Hi" or empty text gives "".
	 */
	private static String getPreview(IMessage msg) {
		if (StringHelper.isEmpty((CharSequence) msg.getExtra()))
			return "";
		return msg.getExtra().length() > 8
				? msg.getExtra().substring(0, 8)
				: "";
	}

	@Override
	public boolean isEdited() {
		return session.isHidden();
	}

	protected MessageStatusResolver getStatusResolver() {
		return null;
	}

    @Override
    public MessageStatus getStatus() {
        // The base class resolver is null, so the status is NONE unless a subclass supplies a
        // resolver.
        return getStatusResolver() == null ? MessageStatus.NONE : getStatusResolver().getStatus();
    }

    @Override
    public void setParent(MessageData parent) {
        // The parent must be a ChatMessageBase, otherwise the cast throws. Rebinding to its
        // session also resets this cell's cached state.
        bindMessage(((ChatMessageBase)parent).getSession());
    }

    @Override
    public boolean isCompact() {
        return false;
    }

    @Override
    public boolean isReady() {
        return modified;
    }

    @Override
    public MessageItem getMessage() {
        return getSession();
    }

    /**
     * Returns null when the session has no item of type 34. The holder is cached under the type,
     * so later calls find it again.
     */
    @Override
    public AudioItem getAudioPart() {
        MediaItemHolder holder = getAttachment(34);
        // Nothing is cached for an absent item, so a session without type 34 is queried again on
        // every call.
        if (holder == null && getSession().getFirstOfType(34) != null) {
            holder = new AudioItem(getSession().getFirstOfType(34), getChatServer());
            cacheAttachment(34, holder);
        }
        return (AudioItem)holder;
    }

    @Override
    public DurationItem getDurationItem() {
        MediaItemHolder holder = getAttachment(1);
        if (holder == null && getSession().getFirstOfType(1) != null) {
            holder = new DurationItem(getSession().getFirstOfType(1), getChatServer());
            cacheAttachment(1, holder);
        }
        return (DurationItem)holder;
    }

    @Override
    public int getImageCount() {
        DurationItem c = getDurationItem();
        // A message without a type 1 item reports 0.
        return (c == null) ? 0 : c.getDuration();
    }

    @Override
    public TextItem getTextPart() {
		MediaItemHolder holder = getAttachment(2);
        if (holder == null && getSession().getFirstOfType(2) != null) {
            holder = new TextItem(getSession().getFirstOfType(2), getChatServer());
            cacheAttachment(2, holder);
        }
        return (TextItem)holder;
    }

    protected MediaItemHolder getAttachment(int key) {
        return attachmentCache == null ? null : attachmentCache.get(key);
    }

    private void cacheAttachment(int key, MediaItemHolder holder) {
        if (attachmentCache == null)
            attachmentCache = new SparseArray<>();
        attachmentCache.put(key, holder);
    }

    @Override
    public RestrictionLevel getRestrictionLevel() {
        return !isNetworkChat() ? RestrictionLevel.None : getNetworkChat().getSendRestriction();
    }

    private boolean locked;
    private boolean visible = true;
    private int sortOrder;

    @Override
    public com.zenvitor.android.servers.chat.ChatRoom getChatRoom() {
        return getNetworkChat();
    }

    @Override
    public String getMessageId() {
        return session.getSubject();
    }

    @Override
    public int getSendState() {
        // The value is the enum ordinal, so it changes if MessageStatus constants are reordered.
        // Computing it also updates the cached deliveryState.
        return getEntityStatus().ordinal();
    }

    /**
     * A message with a text part can be edited, as one with an audio part can be played.
     */
    @Override
    public boolean isEditable() {
        return getTextPart() != null;
    }

    @Override
    public boolean isSending() {
        return getEntityStatus() == EntityTypes.MessageStatus.SEND_PROGRESS;
    }

    private boolean sendStarted;
    private boolean sendPending;

    @Override
    public boolean isSendDone() {
        return sendStarted;
    }

    @Override
    public void setSendStarted(boolean started) {
        sendStarted = started;
    }

    @Override
    public boolean isSendPending() {
        return sendPending;
    }

    @Override
    public void setSendPending(boolean pending) {
        sendPending = pending;
    }

    @Override
    public boolean isSynced() {
        // Uses the same rule as getEntityStatus: a code of 0 or less means no id has been assigned
        // yet.
        return getChatContent().getCode() > 0;
    }

    @Override
    public boolean isRetryable() {
        return getStatus() == MessageStatus.REPEAT;
    }

    @Override
    public boolean isPlayable() {
        // Building the audio part to test it also caches that part.
        return getAudioPart() != null;
    }

    @Override
    public boolean isRestricted() {
        return session.isRestricted();
    }

    /**
     * Locked when the cell was locked explicitly or its session item is.
     */
    @Override
    public boolean isLocked() {
        return locked || session.isLocked();
    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void setSortOrder(int i) {
        sortOrder = i;
    }

}

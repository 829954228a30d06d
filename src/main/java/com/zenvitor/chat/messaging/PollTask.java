/*
 * Performs one poll round trip. It drains queued outgoing chats and room positions, uploads them
 * with the session token and an optional status entry, then applies the server's response to
 * settings, storage and broadcasts. A failure before the response is applied requeues what was
 * drained and ends in an ApiException, which ChatSyncService maps to a retry, a re-poll or a
 * reset. The same instance is reused for every scheduled run, so pollResult and newMessageIds
 * carry over between runs unless they are cleared.
 */
package com.zenvitor.chat.messaging;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.chat.api_client.ApiException;
import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.receive.SyncReceiver;
import com.zenvitor.chat.responses.SyncResponse;
import com.zenvitor.chat.state.ChatUpdate;
import com.zenvitor.chat.state.CounterEntry;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.sync.ChatProcessor;
import com.zenvitor.chat.data.ChatTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

class PollTask extends SyncTask<ChatSyncService, Void, EntryHolder> {

    /**
     * Ids of contacts the response marked invalid. They are filled during a run and used after the
     * response is applied to load those members.
     */
    private List<String> newMessageIds = new ArrayList<String>();
    private EntryHolder pollResult;
    private final SyncReceiver notifier;

    public EntryHolder getPollResult(){
        return pollResult;
    }

    public void setPollResult(EntryHolder pollResult){
        this.pollResult = pollResult;
    }

    @Override
    public EntryHolder getRequest() {
        return getPollResult();
    }

    @Override
    protected Void execute(EntryHolder data) throws ApiException {
        return poll(data);
    }

    // Bit 0 of the entry mode allows a poll even when nothing is queued.
    private static boolean hasPollResult(EntryHolder entry){
        return entry != null && entry.getEntry() != null && (entry.getEntry().getMode() & 1) != 0;
    }

    PollTask(ChatSyncService owner){
        super("poll", owner);
        this.notifier = new SyncReceiver(getComponents());
    }

	protected Void poll(EntryHolder pollResult) throws ApiException {
        // No token means no session, so the run fails with an auth error before anything is
        // drained.
        String name = getOwner().getName();
        if (StringHelper.isEmpty(name) )
            throw ApiException.authError();

        // A status entry first refreshes the store's nickname and the outgoing queue, before the
        // queue is drained.
        if (pollResult != null && pollResult.getEntry() != null) {
            getComponents().getStore().setNickname(getOwner().getMember().getNickname());
            getMessageStore().refreshQueue();
        }

        List<IMessage> chats = getMessageStore().drainQueue();

        // An empty queue, an idle request tracker and a mode without bit 0 together end the run as
        // a timeout without contacting the server. This check comes before the room orders are
        // drained, so nothing needs to be put back.
        if (chats.size() <= 0 && !getSession().getRequestTracker().isRunning() && !hasPollResult(pollResult))
            throw ApiException.timeoutError();

        JSONObject jOrders = getUserStore().drain();
        SyncResponse poll;

        try {
            ChatStateEntry statusRequest = pollResult != null ? pollResult.getEntry() : null;
            poll = getSession().getApi().uploadMessages(chats, jOrders, name, statusRequest);
        } catch (Exception e) {
            ApiLogger.logException(e);
            ChatUpdateQueue messageStore = getMessageStore();
            messageStore.enqueueChats(chats);
            getUserStore().addAll(jOrders);
            throw ApiException.networkError();
        }

        // A missing response or body is handled like a network failure, with the same requeue.
        if (poll == null || !poll.hasBody()) {
            getMessageStore().enqueueChats(chats);
            getUserStore().addAll(jOrders);
            throw ApiException.networkError();
        }

        int errorCode = poll.getErrorCode();
        // A server error code requeues the drained chats and room orders before the error is thrown.
        if (errorCode != 0) {
            getMessageStore().enqueueChats(chats);
            getUserStore().addAll(jOrders);
            throw ApiException.fromCode(errorCode);
        }

        // Only a positive offset is stored, both in settings and in ChatTime; zero or a negative
        // value leaves the current offset in place.
        int offset = poll.getTimeOffset();
        if (offset > 0) {
            getSession().getSettings().setServerId(offset);
            ChatTime.setOffset(offset);
        }

        String deviceId = poll.getText();
        if (!TextUtils.isEmpty(deviceId))
            getSession().getSettings().setDeviceId(deviceId);

        ChatManager components = getComponents();
        components.removeChats(poll.getRoomMembers());

        int moments = poll.getMoments();
        if (moments > 0) {
            getSession().getCache().onChatEvent(moments);
        }

        // newMessageIds is also cleared here, not only at the end, because a run that throws after
        // collecting ids leaves them in the list.
        getMessageStore().pruneStale();
        newMessageIds.clear();
        collectMessageIds(poll.getContacts());

        // Incoming messages are handed to the receiver together with the sent chats that remain
        // after applyMessageErrors.
        notifier.receive(poll.getMessages(), applyMessageErrors(chats, poll.getBackground()));

        ChatProcessor chatProcessor = notifyMessages(poll.getContacts());

        applyUpdates(poll.getOtherFields());

        // These rate-limit and cancel errors come after all updates have been applied, so throwing
        // them undoes none of that work.
        if (chatProcessor != null && chatProcessor.isDirty())
            throw ApiException.rateLimitError();

		// A counter value of exactly 1 is consumed, reset to 0, and ends the run as cancelled; any
		// other value passes.
		if (getSession().getRequestTracker().getCounter().compareAndSet(1, 0))
			throw ApiException.cancelledError();

        // Members for the invalid contacts are loaded and notified last, then the list is emptied
        // for the next run.
        if (newMessageIds.size() > 0) {
            notifyMessages(getSession().getStorage().getChatDao().findMembers(getSession(), newMessageIds));
            newMessageIds.clear();
        }
		return null;
	}

    private void collectMessageIds(List<ChatUpdate> contacts) {
        if (contacts.size() > 0) {
            for(ChatUpdate ol : contacts) {
                if (ol != null && !ol.isValid()) {
                    newMessageIds.add(ol.getIconId());
                }
            }
        }
    }

    // Drops messages the server rejected; code 2 means the message is queued again.
    private List<IMessage> applyMessageErrors(List<IMessage> original, CounterEntry errors) {
        // Each message is looked up by its extra value. For example, with A at code 0, B at 2 and
        // C at 5, the result is A then B, B is queued again, and C is flagged 8, deleted from
        // storage and its code sent through sendIds.
        if (errors != null && errors.size() != 0) {
            List<IMessage> result = new ArrayList<IMessage>(original.size());
            ArrayList<Integer> codes = new ArrayList<Integer>();
            List<IMessage> requeue = new ArrayList<IMessage>();

            for(IMessage om : original) {
                try {
                    int messageCode = errors.getCount(om.getExtra());
                    if (messageCode == 0) {
                        result.add(om);
                    } else {
                        try {
                            ApiLogger.logMessage(String.format(Locale.US, "MESSAGE ERROR (%d): ChatID=%s, UserID=%s",
                                    messageCode, om.getBody(), om.getMediaUrl()));
                        } catch (Exception ignored) {
                        }

                        switch (messageCode) {
                            case 2:
                                requeue.add(om);
                                break;
                            default:
                                om.setFlags(8);
                                // Outgoing messages are deleted from the message table and report
                                // their extra code; others are removed as a participant and from
                                // the delete table, and report their own code.
                                if (om.isOutgoing()) {
                                    ChatMessage cm = (ChatMessage) om;
                                    getSession().getStorage().getMessageDao().deleteMessage(cm.getId());
                                    codes.add(cm.getExtraE());
                                } else {
                                    getSession().getStorage().getParticipantDao().deleteParticipant(om.getId());
                                    getSession().getStorage().getMessageDeleteDao().removeChat(om.getId());
                                    codes.add(om.getCode());
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                    // A message whose handling throws is logged and left out of the result.
                    ApiLogger.logException(e);
                }
            }

            if (codes.size() > 0)
                getNotifier().sendIds(codes);

            getMessageStore().enqueueChats(requeue);
            result.addAll(requeue);
            return result;
        } else {
            // Without errors, the original list itself is returned.
            return original;
        }
    }
	
	private void applyUpdates(JSONArray updates) {
		// Once the session has handled non-empty extra fields, listeners get a reset broadcast.
		if (updates == null || updates.length() == 0)
			return;
		getSession().handleResponse(updates);
		getNotifier().sendReset();
	}	
}

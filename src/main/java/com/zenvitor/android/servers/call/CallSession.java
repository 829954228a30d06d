/*
 * Drives one call inside a chat room of at least two members by exchanging call messages and edit
 * packets through the base chat session. Outgoing calls start with createCall, which records the
 * active session and arms a one-second delayed send and a 31-second timeout. Incoming batches go
 * through mergeSessions, which refreshes synced copies and flushes queued packets, and through
 * handleIncoming, which reacts to packets at the active session's offset and to new invitations.
 * activeSession, activeCallId, retryCount, pendingActions and ignoreEvents are shared by these
 * paths and by two main-looper timers, and resetCall clears the call and both timers.
 */
package com.zenvitor.android.servers.call;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.zenvitor.android.agora.CallStateListener.CallState;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.messages.ProgressMessage;
import com.zenvitor.android.loaders.ChatLoader;
import com.zenvitor.android.servers.chat.BaseChatSession;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.android.servers.chat.calls.CallMessageTypes;
import com.zenvitor.chat.state.MessageBatch;
import com.zenvitor.chat.state.MessageFactory;
import com.zenvitor.chat.model.CallLimits;
import com.zenvitor.chat.model.CallParams;
import com.zenvitor.chat.model.ChatEventType;
import com.zenvitor.chat.model.PhrasebookEntry;
import com.zenvitor.chat.data.ChatTime;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

class CallSession extends BaseChatSession {
    /**
     * handleIncoming and the timeout task invoke these callbacks; the boolean from onRequestRecord
     * decides whether an incoming invitation is accepted and a call started.
     */
    interface CallListener {
        boolean onRequestRecord(int chatId, String callId, ProfileView profile, int callType, int status);
        void onCallEndedWithReason(int chatId, String callId, int status, int reason);
        void onCallFailed(int chatId, String callId, int type, int errCode);
        void onCallEnded(int chatId, String callId, int type);
        void onCallEndedWithPacket(int chatId, String callId, int type, int duration, MessageItem session, ChatMessage packet);
        void onMessage(MessageEntry chat);
        void onCallState(CallState callState);
    }

    /**
     * A packet that could not be sent yet because the session offset was still 0. Type 3 is
     * sent as an error packet, with arg and text as the error code and message; any other type
     * is sent as a response reason.
     */
    private class PendingAction
    {
        private int type;
        private int arg;
        private String text;

        PendingAction(int type) {
            this.type = type;
        }

        PendingAction(int type, int arg, String text) {
            this.type = type;
            this.arg = arg;
            this.text = text;
        }
    }

    private final CallListener listener;
    /**
     * Null whenever no call is active; every send method checks it, and several also require a
     * positive offset before sending.
     */
    private volatile MessageItem activeSession;
    private volatile String activeCallId;
    /**
     * Sent as the missed-call count plus one, so a fresh call with 0 sends 1.
     */
    private volatile int retryCount;
    /**
     * Packets owed for sessions whose offset was still 0, keyed by subject; mergeSessions sends
     * and removes each one once a synced entry with the same subject arrives.
     */
    private final Map<String, PendingAction> pendingActions;
    /**
     * True during the one-second delayed send; sendEvent and sendResponse then neither send nor
     * queue their packet, but still reset the call.
     */
    private boolean ignoreEvents;

    /**
     * Fills the member list from the chat loader first, then throws InstantiationException when
     * fewer than two members result, for example a count of 1.
     */
    CallSession(ChatRoom chatRoom, CallListener listener, ProfileContext profile) throws Exception {
        super(profile);
        this.listener = listener;
        this.pendingActions =  new HashMap<String, PendingAction>();
        setCurrentChat(chatRoom);
        ChatLoader loader = new ChatLoader(getProfile2(), 0);
        loader.populateList(this, getChat().getId());
        int userCount = getMemberCount();
        if (userCount < 2)
            throw new InstantiationException(String.format("Users count cannot be %s", userCount));
    }

    private void startCall(MessageEntry c) {
        setActiveCall(c, 0);
    }

    /**
     * The call id is the attachment GUID of the call message, and retryCount is kept for the
     * missed-call counts sent later.
     */
    private void setActiveCall(MessageEntry c, int retryCount) {
        activeSession = new MessageItem(c);
        activeCallId = c.getAttachment(false).getGuid();
        this.retryCount = retryCount;
    }

    private void clearActiveCall() {
        activeSession = null;
        activeCallId = null;
        retryCount = 0;
    }

    String getCallId() {
        return activeCallId;
    }

    boolean isActive() {
        return activeSession != null;
    }

    /**
     * Stops both timers before clearing, so a pending timer cannot act on a later call;
     * cancelDelayedSend also clears ignoreEvents.
     */
    private void resetCall() {
        cancelDelayedSend();
        cancelTimeout();
        clearActiveCall();
    }

    /**
     * Both handlers post to the main looper, so the timer tasks run on the UI thread.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (activeSession != null) {
                cancelTimeout();
                // sendResponse resets the call, so the id is read first to report it afterwards.
                String callId = getCallId();
                sendResponse(1);
                listener.onCallEndedWithReason(getChatId(), callId, 2, 1);
            }
        }
    };

    /**
     * Re-arming replaces any earlier timeout rather than adding a second one.
     */
    private void scheduleTimeout(long delay) {
        cancelTimeout();
        timeoutHandler.postDelayed(timeoutTask, delay);
    }

    private void cancelTimeout() {
        timeoutHandler.removeCallbacks(timeoutTask);
    }

    private final Handler delayHandler = new Handler(Looper.getMainLooper());

    private void scheduleDelayedSend() {
        cancelDelayedSend();
        // While set, sendEvent and sendResponse drop their packet instead of sending or queuing
        // it.
        ignoreEvents = true;
        delayHandler.postDelayed(delayedSendTask, 1000);
    }

    private void cancelDelayedSend() {
        ignoreEvents = false;
        delayHandler.removeCallbacks(delayedSendTask);
    }

    private final Runnable delayedSendTask = new Runnable() {
        @Override
        public void run() {
            // Takes the session lock so it does not interleave with the synchronized send and
            // merge methods.
            synchronized (CallSession.this) {
                if (activeSession != null) {
                    cancelDelayedSend();
                    MessageEntry c = activeSession.getChat();
                    // Restamps the message with the time it is released, one second after
                    // createCall built it.
                    c.setDate(ChatTime.now());
                    if (listener != null)
                        listener.onMessage(c);
                    MessageBatch messages = new MessageBatch(getChat()).addMessage(c);
                    // Delivers the one-message batch to the client's queue as a sync result.
                    getProfile2().getChatClient().getComponents().getQueue().handleSyncResult(messages, true);
                }
            }
        }
    };

    /**
     * Builds an outgoing call message: the title is the chat name, an underscore and a random
     * UUID, the subtitle is the device id, the step index is the call type and the step progress
     * is the call count; the step total is the profile id when details are loaded.
     */
    public synchronized MessageEntry createCall(String subject, int callType, int retryCount, int callCount) {
        ProgressMessage callMessage = new ProgressMessage(subject, ChatEventType.CALL);
        callMessage.setTitle(String.format("%s_%s", chat.getName(), UUID.randomUUID().toString()));
        callMessage.setSubtitle(My.Device.getDeviceId());
        callMessage.setStepIndex(callType);
        callMessage.setStepProgress(callCount);
        callMessage.setStepCount(1);
        ProfileView p = getProfile2().getDetails();
        if (p != null)
            callMessage.setStepTotal(p.getId());
        // Becomes the active call at once, while its offset may still be 0, so packets that need
        // an offset are queued or skipped until then.
        MessageEntry c = (MessageEntry) prepareMessage(MessageFactory.createFileMessage(callMessage));
        setActiveCall(c, retryCount);
        scheduleDelayedSend();
        // 31 s to be answered; a ringing packet in handleIncoming later re-arms this at 60 s.
        scheduleTimeout(31000L);
        return c;
    }

    public synchronized void sendHeartbeat() {
        // Without a positive offset nothing is sent or queued, unlike responses, which are queued.
        if (activeSession != null && activeSession.getOffset() > 0) {
            ChatMessage message = MessageFactory.createEditPacket(activeSession.getChat(), 0, activeSession.fetchMessage(false).getGuid());
            // Recorded in the active session as well as sent.
            activeSession.add(message);
            sendMessage(message);
        }
    }

    public synchronized void sendStatus(int callType) {
        if (activeSession != null && activeSession.getOffset() > 0) {
            // Sending a status stops the unanswered-call timeout.
            cancelTimeout();
            ChatMessage message = MessageFactory.createEditPacket(activeSession.getChat(), 1, activeSession.fetchMessage(false).getGuid());
            try {
                // If building the params fails, the error is logged and the packet is still sent
                // without them.
                CallParams callParams = new CallParams().setCallType(callType).setDevId(My.Device.getDeviceId());
                ProfileView p = getProfile2().getDetails();
                if (p != null)
                    callParams.setCallerId(p.getUserId());
                message.getAttachment(false).setCallParams(callParams);
            } catch (JSONException e) {
                AppLogger.logUntaggedError(e);
            }
            activeSession.add(message);
            sendMessage(message);
        }
    }

    /**
     * Reports a call error: with an offset the error packet goes out now, without one it is queued
     * as type 3 for mergeSessions, and while ignoreEvents is set it is dropped. An active call is
     * reset in each of these cases.
     */
    public synchronized void sendEvent(int errCode, String errMsg) {
        if (activeSession != null) {
            if (!ignoreEvents) {
                if (activeSession.getOffset() > 0) {
                    MessageEntry c = activeSession.getChat();
                    ChatMessage message = MessageFactory.createEditPacket(activeSession.getChat(), 2, activeSession.fetchMessage(false).getGuid());
                    try {
                        PhrasebookEntry entry = message.getAttachment(false);
                        entry.setReason(3);
                        CallParams callParams = new CallParams();
                        // For example, retryCount 2 is sent as 3.
                        callParams.setMissedCalls(retryCount + 1);
                        callParams.setCallerId(c.getMediaUrl());
                        callParams.setErrCode(errCode);
                        callParams.setErrMsg(errMsg);
                        entry.setCallParams(callParams);
                    } catch (JSONException e) {
                        AppLogger.logUntaggedError(e);
                    }
                    sendMessage(message);
                } else {
                    pendingActions.put(activeSession.getSubject(),  new PendingAction(3, errCode, errMsg));
                }
            }
            resetCall();
        }
    }

    /**
     * Follows the same send, queue or drop rules as sendEvent, with type stored as the packet
     * reason, and resets the call afterwards.
     */
    public synchronized void sendResponse(int type) {
        if (activeSession != null) {
            if (!ignoreEvents) {
                if (activeSession.getOffset() > 0) {
                    sendPacket(activeSession, type);
                } else {
                    pendingActions.put(activeSession.getSubject(), new PendingAction(type));
                }
            }
            resetCall();
        }
    }

    /**
     * Builds a kind-2 edit packet whose reason is the given type, with the call message's media
     * URL as the caller id.
     */
    private void sendPacket(MessageItem entity, int type) {
        MessageEntry c = entity.getChat();
        ChatMessage message = MessageFactory.createEditPacket(entity.getChat(), 2, entity.fetchMessage(false).getGuid());
        try {
            PhrasebookEntry isolate = message.getAttachment(false);
            isolate.setReason(type);
            CallParams callParams = new CallParams();
            callParams.setMissedCalls(retryCount + 1);
            callParams.setCallerId(c.getMediaUrl());
            isolate.setCallParams(callParams);
        } catch (JSONException e) {
            AppLogger.logUntaggedError(e);
        }
        sendMessage(message);
    }

    /**
     * Same as sendPacket, except the reason is fixed at 3 and the error code and message are added
     * to the params.
     */
    private void sendErrorPacket(MessageItem entity, int errCode, String errMsg) {
        MessageEntry c = entity.getChat();
        ChatMessage message = MessageFactory.createEditPacket(entity.getChat(), 2, entity.fetchMessage(false).getGuid());
        try {
            PhrasebookEntry entry = message.getAttachment(false);
            entry.setReason(3);
            CallParams callParams = new CallParams();
            callParams.setMissedCalls(retryCount + 1);
            callParams.setCallerId(c.getMediaUrl());
            callParams.setErrCode(errCode);
            callParams.setErrMsg(errMsg);
            entry.setCallParams(callParams);
        } catch (JSONException e) {
            AppLogger.logUntaggedError(e);
        }
        sendMessage(message);
    }

    /**
     * Acts on any given session, not only the active one, and does nothing until that session has
     * an offset.
     */
    public synchronized void sendRecord(MessageItem entity) {
        if (entity != null && entity.getOffset() > 0) {
            ChatMessage message = MessageFactory.createEditPacket(entity.getChat(), 3, entity.fetchMessage(false).getGuid());
            sendMessage(message);
        }
    }

    public synchronized void sendEndTime(long totalTime, int type) {
        if (activeSession != null && activeSession.getOffset() > 0) {
            ChatMessage message = MessageFactory.createEditPacket(activeSession.getChat(), 4, activeSession.fetchMessage(false).getGuid());
            try {
                try
                {
                    CallParams callParams = new CallParams().setDuration(totalTime);
                    PhrasebookEntry entry = message.getAttachment(false);
                    entry.setDuration(totalTime).setReason(type);
                    entry.setCallParams(callParams);
                }catch (JSONException e){
                    AppLogger.logUntaggedError(e);
                }
            }catch (Exception e){
                AppLogger.logUntaggedError(e);
            }
            sendMessage(message);
        }
        // Resets even when nothing was sent because there was no active session or its offset was
        // still 0.
        resetCall();
    }

    /**
     * Applies a synced batch: the entry matching the active subject refreshes activeSession, then
     * each remaining entry whose subject has a queued action gets that packet sent.
     */
    public synchronized void mergeSessions(CallManager.MessageBatch messages) {
        Map<String, MessageItem> updatedSessions = messages.getMessagesByKey();
        if (updatedSessions.size() > 0) {
            if (activeSession != null) {
                // Removing it from the map also keeps the loop below from flushing a queued action
                // for the active session.
                MessageItem entity = updatedSessions.remove(activeSession.getSubject());
                if (entity != null)
                    activeSession.copyFrom(entity);
            }
            if (pendingActions.size() > 0) {
                for (Map.Entry<String, MessageItem> entry : updatedSessions.entrySet()) {
                    PendingAction pendingAction = pendingActions.remove(entry.getKey());
                    if (pendingAction != null) {
                        // Type 3 marks a queued error from sendEvent; every other type is a queued
                        // response reason.
                        if (pendingAction.type == 3)
                            sendErrorPacket(entry.getValue(), pendingAction.arg, pendingAction.text);
                        else
                            sendPacket(entry.getValue(), pendingAction.type);
                    }
                }
            }
        }
    }

    /**
     * Works in two passes: packets grouped at the active session's offset update the current call,
     * then the newest muted entry in the batch, if any, is treated as an incoming invitation.
     */
    public synchronized void handleIncoming(CallManager.MessageBatch messages) {
        if (activeSession != null) {
            List<ChatMessage> growingMessages = messages.getGroups().get(activeSession.getOffset());
            if (growingMessages != null) {
                boolean callEnded = false;
                boolean isRinging = false;
                boolean errorEvent = false;
                ChatMessage errorPacket = null;
                int errorType = -1;
                int errorReason = -1;
                int callType = 0;
                for (ChatMessage packet : growingMessages) {
                    // Only packets reporting isEncrypted are taken; the others are skipped without
                    // being added to the session.
                    if (!packet.isEncrypted())
                        continue;
                    activeSession.add(packet);
                    PhrasebookEntry entry = packet.getAttachment(false);
                    int type = entry.getType();
                    // Later packets overwrite earlier ones, so with several error packets the last
                    // one decides the reported type and reason.
                    switch (type) {
                        case 2:
                        case 3:
                        case 4:
                            errorEvent = true;
                            errorType = type;
                            errorPacket = packet;
                            errorReason = entry.getReason();
                            break;
                        case 1:
                            callType = entry.getCallParams().getCallType();
                            callEnded = true;
                            break;
                        case 0:
                            isRinging = true;
                            break;
                    }
                }
                // An error outranks a status packet, which outranks ringing, whatever their order
                // in the batch; for example, packets of type 0 then 2 end as an error, not as
                // ringing.
                if (errorEvent) {
                    String callId = activeCallId;
                    // Reason 3 ends the call with the packet and the session captured before the
                    // reset; any other reason is reported as a failure.
                    if (errorPacket == null || errorPacket.getAttachment(false).getReason() != 3) {
                        resetCall();
                        listener.onCallFailed(getChatId(), callId, errorType, errorReason);
                    } else {
                        MessageItem session = activeSession;
                        resetCall();
                        listener.onCallEndedWithPacket(getChatId(), callId, errorType, errorReason, session, errorPacket);
                    }
                } else if (callEnded) {
                    cancelTimeout();
                    listener.onCallEnded(getChatId(), activeCallId, callType);
                } else if (isRinging) {
                    // Ringing allows 60 s before the timeout task sends its response and ends the
                    // call.
                    scheduleTimeout(60000L);
                    listener.onCallState(CallState.Ringing);
                }
            }
        }
        SparseArray<MessageItem> messagesByOffset = messages.getMessages();
        if (messagesByOffset.size() > 0) {
            // Walks from the highest offset down and acts only on the first muted entry before
            // returning, so older invitations in the same batch are ignored.
            for (int i = messagesByOffset.size() -1; i >= 0; i--) {
                MessageItem entity = messagesByOffset.get(messagesByOffset.keyAt(i));
                if (entity.isMuted()) {
                    // Stale or blocked invitations are dropped without any reply.
                    if (isStale(entity) || hasBlockedUser(entity))
                        return;
                    // An invitation in any state other than 1 gets a kind-2 reply with reason 2.
                    if (entity.getState() != 1) {
                        sendPacket(entity, 2);
                        return;
                    }
                    PhrasebookEntry phrasebookEntry = entity.fetchMessage(false);
                    // Invitation
                    if (canStartCall()) {
                        CallLimits callLimits = phrasebookEntry.getCallLimits();
                        if (listener.onRequestRecord(getChatId(), phrasebookEntry.getGuid(), findOtherProfile(),  callLimits.getCallType(), callLimits.getLimit())) {
                            startCall(entity.getChat());
                            // Accepting starts the call with retry count 0, sends the heartbeat
                            // packet and allows 60 s before the timeout fires.
                            sendHeartbeat();
                            scheduleTimeout(60000L);
                        } else
                            sendRecord(entity);
                    } else
                        sendRecord(entity);
                    return;
                }
            }
        }
    }

    /**
     * True only when profile details and the chat are loaded, the profile lacks flag 1, and its ap
     * value in the room is not 2.
     */
    boolean canStartCall() {
        ChatRoom chatRoom = getChat();
        ProfileView profile = getProfile2().getDetails();
        return profile != null && chatRoom != null &&
                !ProfileHelper.hasProfileFlags(profile, 1) &&
                chatRoom.getApByKey(profile.getUserKey()) != 2;
    }

    private boolean isStale(MessageItem entry) {
        long timestamp = entry.getDate().getTime();
        long current = ChatTime.nowMillis();
        // Compares in both directions, so a timestamp 31 s ahead of the clock is stale too; for
        // example, sent at 10,000 ms and now 41,000 ms gives 31,000, which is stale, while 40,999
        // ms is not.
        return Math.abs(current - timestamp) >= 31000L;
    }

    /**
     * True if any type-128 message carries an attachment type listed in CallMessageTypes.CALL_TYPES.
     */
    private boolean hasBlockedUser(MessageItem entity) {
        for (com.zenvitor.android.servers.chat.ChatMessage message : entity.getMessagesOfType(128)) {
            if (CallMessageTypes.CALL_TYPES.contains(message.getAttachment(false).getType()))
                return true;
        }
        return false;
    }
}

/*
 * Sits between chat data, the call screens and per-chat CallSession objects. Outgoing calls enter
 * through startCall and incoming ones through the session callback onRequestRecord, and both claim
 * callActive before ringing starts via the CallLauncher singleton. User actions from the screens
 * come back through launcherListener and session results through callListener, and the flag is
 * cleared when a call fails, is rejected, has its time reported or ends with a packet or reason.
 * Profile broadcasts refresh every session's members, and message batches from CallManager create
 * sessions on demand.
 */
package com.zenvitor.android.servers.call;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.android.agora.CallStateListener;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.android.servers.receivers.ReceiverProfile;
import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.travel.android.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one CallSession per chat id and allows at most one active call across all chats, tracked
 * by callActive.
 */
class CallSessions {
    public interface MessageListener {
        void onMessage(MessageEntry msg);
    }

    private final Map<Integer, CallSession> sessionsById;
    private final MessageListener listener;
    private final CallLauncher launcher;
    private ProfileContext profile;
    /**
     * Bound to the main looper so the restriction dialog can be shown from whatever thread calls
     * startCall.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read and written by the callbacks outside any synchronized method as well as by startCall.
     */
    private volatile boolean callActive;

    /**
     * Registered with LocalBroadcastManager in the constructor; on any profile change every stored
     * session updates its members.
     */
    private final ReceiverProfile profileReceiver = new ReceiverProfile() {
        @Override
        public void onProfilesChanged(List<ProfileView> listUser) {
            for (CallSession call : sessionsById.values()) {
                if (call != null) {
                    call.updateMembers();
                }
            }
        }
    };

    private final CallSession.CallListener callListener = new CallSession.CallListener() {
        @Override
        public boolean onRequestRecord(int chatId, String guid, ProfileView user, int chatTalk, int limit) {
            boolean result = false;
            if (!callActive && !ProgramHelper.getProgramController().isRestricted()) {
                callActive = true;
                result = true;
                launcher.startRinging(true, chatTalk, user, guid, chatId, limit);
            }
            return result;
        }

        @Override
        public void onCallEnded(int status, String guid, int chatId) {
            launcher.onCallEnded(status, guid, chatId);
        }

        @Override
        public void onCallEndedWithPacket(int status, String guid, int chatId, int duration, MessageItem item, ChatMessage msg) {
            launcher.onCallResult(status, guid, chatId, duration, item, msg);
            callActive = false;
        }

        @Override
        public void onCallEndedWithReason(int status, String guid, int chatId, int reason) {
            launcher.onCallEndedWithReason(status, guid, chatId, reason);
            callActive = false;
        }

        @Override
        public void onCallFailed(int status, String guid, int chatId, int duration) {
            launcher.onCallClosed(status, guid, chatId, duration);
            callActive = false;
        }

        @Override
        public void onCallState(CallStateListener.CallState callState) {
            launcher.onCallState(callState);
        }

        @Override
        public void onMessage(MessageEntry msg) {
            if (listener != null)
                listener.onMessage(msg);
        }
    };

    /**
     * Each callback acts only when the chat's session exists and its current call id equals the
     * event guid, so events about an older call are ignored.
     */
    private final CallLauncher.CallEventListener launcherListener = new CallLauncher.CallEventListener() {
        @Override
        public void onCallAccepted(int cancelCallType, String guid, int chatId) {
            CallSession call = sessionsById.get(chatId);
            if (call != null) {
                String ringGuid = call.getCallId();
                if ((ringGuid != null) && ringGuid.compareTo(guid) == 0) {
                    // Acceptance reports the status and closes ringing but leaves callActive set.
                    call.sendStatus(cancelCallType);
                    launcher.terminateCall(cancelCallType, chatId, guid);
                }
            }
        }

        @Override
        public void onCallRejected(int cancelCallType, String guid, int chatId) {
            CallSession call = sessionsById.get(chatId);
            if (call != null) {
                String ringGuid = call.getCallId();
                if ((ringGuid != null) && ringGuid.compareTo(guid) == 0) {
                    call.sendResponse(cancelCallType);
                    callActive = false;
                }
            }
        }

        @Override
        public void onCallTimeUpdated(int cancelCallType, long callTime, int chatId, String message) {
            CallSession call = sessionsById.get(chatId);
            if (call != null) {
                String ringGuid = call.getCallId();
                // Here the guid arrives as the message argument from the talking screen.
                if ((ringGuid != null) && ringGuid.compareTo(message) == 0) {
                    call.sendEndTime(callTime, cancelCallType);
                    callActive = false;
                }
            }
        }

        @Override
        public void onCallStatus(int cancelCallType, String message, int chatId, String guid) {
            CallSession call = sessionsById.get(chatId);
            if (call != null) {
                String ringGuid = call.getCallId();
                if ((ringGuid != null) && ringGuid.compareTo(guid) == 0) {
                    call.sendEvent(cancelCallType, message);
                    callActive = false;
                }
            }
        }

        @Override
        public boolean canStartCall(int chatId) {
            // Without a session for the chat, resuming is refused.
            CallSession call = sessionsById.get(chatId);
            return call != null ? call.canStartCall() : false;
        }
    };

    CallSessions(Context context, MessageListener listener, ProfileContext profile) {
        this.listener = listener;
        this.profile = profile;
        sessionsById = new ConcurrentHashMap<>();
        // setListener replaces the launcher's listener, so launcher events reach the most recently
        // constructed CallSessions.
        launcher = CallLauncher.getInstance(context).setListener(launcherListener);
        LocalBroadcastManager.getInstance(context).registerReceiver(profileReceiver, ReceiverProfile.getIntentFilter());
    }

    /**
     * Creates and stores a session on first use; if the constructor throws, the error is logged,
     * nothing is stored and null is returned, so the next call tries again.
     */
    private synchronized CallSession getOrCreateSession(ChatRoom chat) {
        CallSession call = sessionsById.get(chat.getId());
        if (call == null) {
            try {
                sessionsById.put(chat.getId(), call = new CallSession(chat, callListener, profile));
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
        }
        return call;
    }

    synchronized boolean startCall(int chatTalk, int friendTalk, int limit, ChatRoom chat) {
        boolean result = false;
        boolean mediaFeatureEnabled = !ProgramHelper.getProgramController().isRestricted();
        if (!callActive && mediaFeatureEnabled) {
            // The flag is claimed before the session and call are created, so a concurrent
            // onRequestRecord sees a call in progress; it is released below if setup fails.
            callActive = true;
            CallSession call = getOrCreateSession(chat);
            // A null from createCall means no call was made; ringing starts as outgoing with the
            // other profile and the new call id.
            if (call != null && call.createCall(call.getTag(), chatTalk, friendTalk, limit) != null) {
                launcher.startRinging(false, chatTalk, call.findOtherProfile(), call.getCallId(), call.getChatId(), limit);
                result = true;
            }
            if (!result) {
                callActive = false;
            }
        }
        // When restricted, the dialog is posted to the main thread and false is returned; when
        // only another call is active, false is returned with no dialog.
        if (!mediaFeatureEnabled) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
                    if (activity != null) {
                        Dialogs.show(activity, ProgramHelper.getString(R.string.cannot_start_call),
                                ProgramHelper.getString(R.string.cant_acces_the_media_features),
                                ProgramHelper.getString(R.string.ok), null, null, null, null, null);
                    }
                }
            });
        }
        return result;
    }

    public synchronized void addMessages(ChatRoom r, CallManager.MessageBatch batch) {
        // Loading messages creates the room's session if it does not exist yet.
        CallSession call = getOrCreateSession(r);
        if (call != null) {
            call.mergeSessions(batch);
        }
    }

    public synchronized void removeMessages(ChatRoom r, CallManager.MessageBatch batch) {
        CallSession call = getOrCreateSession(r);
        if (call != null) {
            call.handleIncoming(batch);
        }
    }
}

/*
 * Drives the call screens: it starts the ringing and talking activities with intents, keeps
 * whichever of them has bound itself, and relays events both ways. Call outcomes pushed in by
 * CallSessions are routed to the ringing or talking controller by the last screen started, while
 * user actions coming back from the screens go to the single CallEventListener. The expected order
 * is startRinging, bindRinging from the ringing screen, then startTalking and bindTalking once the
 * call is answered.
 */
package com.zenvitor.android.servers.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenvitor.android.agora.ActivityRinging;
import com.zenvitor.android.agora.ActivityTalking;
import com.zenvitor.android.agora.CallStateListener;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.intents.RingingIntent;
import com.zenvitor.android.intents.TalkingIntent;
import com.zenvitor.android.intents.VoipClosingIntent;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.chat.model.ChatMessage;

public class CallLauncher {
    /**
     * Receives user actions from the call screens; CallSessions supplies the implementation and
     * matches each event to a session by chatId and guid.
     */
    public interface CallEventListener {
        void onCallAccepted(int status, String guid, int chatId);

        void onCallRejected(int status, String guid, int chatId);

        void onCallTimeUpdated(int status, long callTime, int chatId, String guid);

        void onCallStatus(int status, String message, int chatId, String guid);

        boolean canStartCall(int chatId);
    }

    /**
     * Single shared launcher; the Context passed on first creation is kept, and contexts passed in
     * later calls are ignored.
     */
    private static volatile CallLauncher instance;

    private enum CallState {Ringing, Talking}

    public static CallLauncher getInstance(Context context) {
        if (instance == null) {
            instance = new CallLauncher(context);
        }
        return instance;
    }

    private final Context context;
    private final RingingController ringingController;
    private final TalkingController talkingController;
    /**
     * Which screen was started last; null until startRinging or startTalking runs, and while null
     * onCallResult, onCallClosed and onCallEndedWithReason do nothing.
     */
    private CallState state;
    /**
     * Replaced on each setListener call, so only the latest registrant receives events.
     */
    private CallEventListener listener;

    private CallLauncher(Context context) {
        this.context = context;
        ringingController = new RingingController();
        talkingController = new TalkingController();
    }

    public CallLauncher setListener(CallEventListener listener) {
        this.listener = listener;
        return this;
    }

    public void startRinging(boolean isIncoming, int chatTalk, ProfileView user, String guid, int chatId, int limit) {
        ringingController.startRinging(isIncoming, chatTalk, user, guid, chatId, limit);
    }

    public void startTalking(ActivityRinging ringing, ProfileView user, int chatTalk, int friendTalk, String guid, int chatId, boolean isIncoming, int limit) {
        talkingController.startTalking(ringing, user, chatTalk, friendTalk, guid, chatId, isIncoming, limit);
    }

    public void bindRinging(ActivityRinging ringing) {
        ringingController.bindRinging(ringing);
    }

    public void bindTalking(ActivityTalking talking) {
        talkingController.bindTalking(talking);
    }

    /**
     * Call state updates go only to the ringing screen, even after talking has started.
     */
    public void onCallState(CallStateListener.CallState callState) {
        ringingController.onCallState(callState);
    }

    public void terminateCall(int status, int chatId, String guid) {
        ringingController.terminateCall(status, chatId, guid);
    }

    /**
     * status and guid are not used; the ringing screen is asked to decline by chat id alone.
     */
    public void onCallEnded(int status, String guid, int chatId) {
        ringingController.declineCall(chatId);
    }

    /**
     * In Ringing state the ringing screen gets the full outcome with its chat records, while in
     * Talking state only status, ids and duration reach the talking screen.
     */
    public void onCallResult(int status, String guid, int chatId, int duration, MessageItem item, ChatMessage msg) {
        if (state == CallState.Ringing) {
            ringingController.onCallResult(status, guid, chatId, duration, item, msg);
        } else if (state == CallState.Talking) {
            talkingController.notifyEndCall(status, guid, chatId, duration);
        }
    }

    public void onCallClosed(int status, String guid, int chatId, int duration) {
        if (state == CallState.Ringing) {
            ringingController.onCallClosed(false, status, guid, chatId, duration);
        } else if (state == CallState.Talking) {
            talkingController.notifyEndCall(status, guid, chatId, duration);
        }
    }

    /**
     * Same routing as onCallClosed, except the ringing screen receives true as its first argument
     * instead of false.
     */
    public void onCallEndedWithReason(int status, String guid, int chatId, int duration) {
        if (state == CallState.Ringing) {
            ringingController.onCallClosed(true, status, guid, chatId, duration);
        } else if (state == CallState.Talking) {
            talkingController.notifyEndCall(status, guid, chatId, duration);
        }
    }

    /**
     * Does nothing when activity is null; otherwise opens the closing screen for the given user
     * and text from that activity.
     */
    public void startChatActivity(Activity activity, ProfileView user, String message) {
        if (activity != null) {
            VoipClosingIntent intent = new VoipClosingIntent(activity);
            intent.setUser(user);
            intent.setText(message);
            activity.startActivity(intent.getIntent());
        }
    }

    /**
     * Owns the ringing screen: launches it, holds the bound instance and forwards events to it,
     * each forward being skipped while no screen is bound.
     */
    private class RingingController {
        /**
         * Maps ringing screen actions onto CallEventListener: accepted stays accepted, cancelled
         * becomes onCallRejected, and rejected with a message becomes onCallStatus.
         */
        private final ActivityRinging.CallListener ringingListener = new ActivityRinging.CallListener() {
            @Override
            public void onCallAccepted(int cancelCallType, String guid, int chatId) {
                if (listener != null) {
                    listener.onCallAccepted(cancelCallType, guid, chatId);
                }
            }

            @Override
            public void onCallCancelled(int cancelCallType, String guid, int chatId) {
                if (listener != null) {
                    listener.onCallRejected(cancelCallType, guid, chatId);
                }
            }

            @Override
            public void onCallRejected(int cancelCallType, String message, int chatId, String guid) {
                if (listener != null) {
                    listener.onCallStatus(cancelCallType, message, chatId, guid);
                }
            }
        };

        private ActivityRinging activity;

        /**
         * Passing null clears the held screen, after which forwards to it are skipped.
         */
        private void bindRinging(ActivityRinging ringing) {
            activity = ringing;
            if (activity != null) {
                activity.setCallListener(ringingListener);
            }
        }

        public void startRinging(boolean isIncoming, int chatTalk, ProfileView user, String guid, int chatId, int limit) {
            RingingIntent intent = new RingingIntent(context);
            intent.setChatId(chatId);
            intent.setGuid(guid);
            intent.setUser(user);
            intent.setIncoming(isIncoming);
            intent.setLimit(limit);
            intent.setTalkType(chatTalk);
            // The context may be an application or service context, and Android requires
            // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent.getIntent());
            // State is set here, before the new screen calls bindRinging; until that happens the
            // forwarding methods below find no bound screen and skip.
            state = CallState.Ringing;
        }

        public void onCallState(CallStateListener.CallState callState) {
            if (activity != null) {
                activity.onCallStateChanged(callState);
            }
        }

        public void declineCall(int chatId) {
            if (activity != null) {
                activity.declineCall(chatId);
            }
        }

        /**
         * Only status reaches the screen; chatId and guid are accepted but unused.
         */
        public void terminateCall(int status, int chatId, String guid) {
            if (activity != null) {
                activity.terminateCall(status);
            }
        }

        public void onCallResult(int status, String guid, int chatId, int duration, MessageItem item, ChatMessage msg) {
            if (activity != null) {
                activity.onCallResult(status, guid, chatId, duration, item, msg);
            }
        }

        public void onCallClosed(boolean isIncoming, int status, String guid, int chatId, int duration) {
            if (activity != null) {
                activity.onCallClosed(isIncoming, chatId, duration);
            }
        }
    }

    /**
     * Owns the talking screen, started from the ringing screen and sent end-of-call notifications
     * once bound.
     */
    private class TalkingController {
        private ActivityTalking activity;
        private final ActivityTalking.CallListener talkingListener = new ActivityTalking.CallListener() {
            @Override
            public void onCallEnded(int cancelCallType, long callTime, int chatId, String message) {
                // The screen's message argument is passed in the guid position, which CallSessions
                // compares with the session's call id.
                if (listener != null) {
                    listener.onCallTimeUpdated(cancelCallType, callTime, chatId, message);
                }
            }

            @Override
            public boolean canResume(int chatId) {
                // With no CallEventListener registered, resuming is allowed.
                return listener != null ? listener.canStartCall(chatId) : true;
            }
        };

        private void bindTalking(ActivityTalking talking) {
            activity = talking;
            if (activity != null) {
                activity.setCallListener(talkingListener);
            }
        }

        /**
         * ringing must be non-null: it is the intent context, the source of the RingtonePlayer
         * whose mic, camera and speaker settings carry over, and the activity that starts the
         * talking screen.
         */
        public void startTalking(ActivityRinging ringing, ProfileView user, int chatTalk, int friendTalk, String guid, int chatId, boolean isIncoming, int limit) {
            TalkingIntent intent = new TalkingIntent(ringing);
            intent.setChatId(chatId);
            intent.setGuid(guid);
            intent.setUser(user);
            intent.setLimit(limit);
            ActivityRinging.RingtonePlayer player = ringing.getRingtonePlayer();
            intent.setFriendTalkType(friendTalk);
            intent.setTalkType(chatTalk);
            intent.setMicEnabled(player.isMicEnabled());
            intent.setFacingCam(player.isActive());
            intent.setIncomingCall(isIncoming);
            intent.setSpeakerOut(player.isSpeakerEnabled());
            ringing.startActivity(intent.getIntent());
            state = CallState.Talking;
        }

        public void notifyEndCall(int status, String guid, int chatId, int duration) {
            if (activity != null) {
                // The flag is true only when chatId is 4 and duration is 0 or 4; for example
                // chatId 4 with duration 0 gives true, chatId 4 with duration 30 gives false.
                activity.endCallNotify(chatId == 4 && (duration == 0 || duration == 4));
            }
        }
    }
}

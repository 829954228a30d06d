/*
 * Turns chat message actions into analytics events through AnalyticsTracker. Each tracker is bound
 * to one chat id, and the constructor sets mirrorMode from that id once. In mirror mode every
 * media action is sent to onMirrorAction, which logs "Action Mirror" events keyed by the message
 * subtitle. Otherwise only SEND actions are logged, as an "Action Chat" event naming the message
 * kind read from its flag bits. trackSend also sets a persistent user setting, so the extra "Send
 * Message Once" event is logged at most once while that setting stays true.
 */
package com.zenvitor.android.help_classes;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.servers.chat.AboutTexts;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.chat.state.MessageFlags;

import java.util.HashMap;
import java.util.Map;

public class ChatActionTracker implements MediaActionListener {

    private final String chatId;
    /**
     * Set only in the constructor; it decides which of the two logging paths onMediaAction takes
     * for this chat.
     */
    private boolean mirrorMode;
    private final boolean analyticsEnabled;

    public ChatActionTracker(String chatId) {
        this.chatId = chatId;
        mirrorMode = AboutTexts.isSpecialId(this.chatId);
        analyticsEnabled = AboutTexts.isSystemId(this.chatId);
    }

    @Override
    public void onMediaAction(MessageItem msg, MediaActionListener.MediaAction action) {
        if (mirrorMode) {
            // In mirror mode the message subtitle serves as the message id passed to the mirror
            // handlers.
            onMirrorAction(msg.getSubtitle(), action);
        } else {
            // Stays null for any action other than SEND, or when no test below matches; both cases
            // log nothing, because TextUtils.isEmpty(null) is true.
            String msgType = null;
            if (action == MediaActionListener.MediaAction.SEND) {
                // Each test needs every bit of its constant to be set. The combined masks are
                // checked before the single flags, so a message matching several tests is reported
                // under the first one in this order.
                if ((msg.getFlags() & MessageFlags.MASK_16_1_2_4096) == MessageFlags.MASK_16_1_2_4096) {
                    msgType = "Auto Translated Audio";
                } else if ((msg.getFlags() & MessageFlags.MASK_16_1_4096) == MessageFlags.MASK_16_1_4096) {
                    msgType = "Auto Translated Text";
                } else if ((msg.getFlags() & MessageFlags.MASK_1_2_4) == MessageFlags.MASK_1_2_4) {
                    msgType = "Phrase";
                } else if ((msg.getFlags() & MessageFlags.MASK_16_1) == MessageFlags.MASK_16_1) {
                    msgType = "Phrase as Text";
                } else if ((msg.getFlags() & MessageFlags.FLAG_2) == MessageFlags.FLAG_2) {
                    // With FLAG_2 set, FLAG_1 only picks between the two audio labels; a
                    // FLAG_1-only message falls through to "Text" below.
                    if ((msg.getFlags() & MessageFlags.FLAG_1) == MessageFlags.FLAG_1) {
                        msgType = "Audio with Text";
                    } else {
                        msgType = "Audio";
                    }
                } else if ((msg.getFlags() & MessageFlags.FLAG_1) == MessageFlags.FLAG_1) {
                    msgType = "Text";
                } else if ((msg.getFlags() & MessageFlags.FLAG_4) == MessageFlags.FLAG_4) {
                    msgType = "Image";
                } else if ((msg.getFlags() & MessageFlags.FLAG_131072) == MessageFlags.FLAG_131072) {
                    msgType = "Sticker";
                }
            }
            if (!TextUtils.isEmpty(msgType)) {
                Map<String, String> data = new HashMap<String, String>();
                data.put("Send Message", msgType);
                AnalyticsTracker.logEventWithParams("Action Chat", data);
            }
        }
    }

    /**
     * Does nothing outside mirror mode, even when called directly. OPEN, PLAY and SWITCH are
     * logged only for a non-empty id that starts with "log". SEND is logged whatever the id is.
     * Any other action value matches no case.
     */
    public void onMirrorAction(String messageId, MediaActionListener.MediaAction action) {
        if (mirrorMode) {
            switch (action) {
                case OPEN: {
                    if (!StringHelper.isEmpty((CharSequence) messageId) && messageId.startsWith("log")) {
                        trackOpen(messageId);
                    }
                    break;
                }
                case PLAY: {
                    if (!StringHelper.isEmpty((CharSequence) messageId) && messageId.startsWith("log")) {
                        trackPlay(messageId);
                    }
                    break;
                }
                case SWITCH: {
                    if (!StringHelper.isEmpty((CharSequence) messageId) && messageId.startsWith("log")) {
                        trackSwitch(messageId);
                    }
                    break;
                }
                case SEND: {
                    trackSend(messageId);
                    break;
                }
            }
        }
    }

    private void trackOpen(String messageId) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("Msg Open", messageId);
        AnalyticsTracker.logEventWithParams("Action Mirror", data);
    }

    private void trackPlay(String messageId) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("Msg Play", messageId);
        AnalyticsTracker.logEventWithParams("Action Mirror", data);
    }

    private void trackSwitch(String messageId) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("Msg Switch", messageId);
        AnalyticsTracker.logEventWithParams("Action Mirror", data);
    }

    /**
     * The id is not used. Setting the flag before the first event means later sends skip the
     * once-only event and log only "Send Message".
     */
    private void trackSend(String messageId) {
        if (!AppConfig.instance.getUserSettings().isSendMirrorMessageOnce()) {
            AppConfig.instance.getUserSettings().setSendMirrorMessageOnce(true);
            Map<String, String> data = new HashMap<String, String>();
            data.put("Action", "Send Message Once");
            AnalyticsTracker.logEventWithParams("Action Mirror", data);
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("Action", "Send Message");
        AnalyticsTracker.logEventWithParams("Action Mirror", data);
    }
}

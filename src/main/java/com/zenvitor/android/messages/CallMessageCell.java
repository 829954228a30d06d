/*
 * Displays a call event for the bound dialog by reducing its call messages to one state code and a
 * formatted status line. loadCallInfo groups the dialog's messages by attachment type and takes
 * the earliest message of the highest-priority call type. It then derives callState from that
 * message's reason, the dialog's mute flag and the message's isEncrypted value. buildStatusText
 * turns that state into localized text with an icon tag and converts the tags into spans.
 * Neighbouring cells with equal states can be merged into one group, whose size feeds the counted
 * texts and display indexes. Cached values are cleared by resetState when the cell is rebound.
 */
package com.zenvitor.android.messages;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.spannable.ImageTextSpanCreator;
import com.zenvitor.android.common.help_classes.spannable.StyleSpanCreator;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.entities.EntityTypes.ChatCellLayout;
import com.zenvitor.android.help_classes.DateHelper;
import com.zenvitor.android.help_classes.EmoticonHolder;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.chat.ChatMessage;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.android.servers.chat.calls.CallMessageTypes;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.chat.model.PhrasebookEntry;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallMessageCell extends ChatMessageBase<RemoteFileController> {

    /**
     * Set once buildStatusText finishes. Later getStatusText and getSummaryText calls then return
     * the same cached text, whatever highlight argument they pass.
     */
    private boolean statusCached;

    // 0 - длительность звонка, 1 - пропущен, 2 - не поддерживается,
    // 3 - отменен, 4 - отклонен, 5 - нет ответа, 6 - абонент занят другим звонком
    private int callState;
    /**
     * Read from the dialog's call limits; the value 2 selects a different icon tag in
     * buildStatusText.
     */
    private int callKind;

    private CharSequence statusText;

    /**
     * resetState clears this flag, so it is worked out again for the currently bound dialog.
     */
    private boolean hasSpecialCall;

    /**
     * Guards loadCallInfo so the grouping and sorting run once per binding; cleared by resetState.
     */
    private boolean dataLoaded;
    /**
     * Earliest message of the first prioritized call type with an attachment; its attachment
     * supplies the duration text.
     */
    private ChatMessage primaryCall;
    /**
     * Cells absorbed by tryMerge, flattened into one list; null until the first merge.
     */
    private List<CallMessageCell> groupedCalls;


    public CallMessageCell(boolean outgoing, InputController chatServer) {
        super(outgoing, chatServer);
    }

    @Override
    public int getPriority() {
        return MessageFlags.CALL;
    }

    @Override
    public ChatCellLayout getContent() {
        return isPinned() ? ChatCellLayout.CALL_LEFT : ChatCellLayout.CALL_RIGHT;
    }

    public int getCallState() {
        loadCallInfo();
        return callState;
    }

    public CharSequence getStatusText() {
        buildStatusText(false);
        return statusText;
    }

    public CharSequence getSummaryText() {
        buildStatusText(true);
        return statusText;
    }

    public boolean hasSpecialCall() {
        loadCallInfo();
        return hasSpecialCall;
    }

    public int getCallKind() {
        loadCallInfo();
        return callKind;
    }

    private ChatMessage getPrimaryCall() {
        loadCallInfo();
        return primaryCall;
    }

    public boolean isActiveCall() {
        loadCallInfo();
        // States 1 and 2 count as active, and only these are highlighted in summary text.
        return callState == 1 || callState == 2;
    }

    private void loadCallInfo() {
        if (dataLoaded) {
            return;
        }
        // callState restarts at 0, which remains the result when no prioritized type has a usable
        // message. hasSpecialCall is not cleared here, only in resetState.
        callState = 0;

        Map<Integer, List<ChatMessage>> items = new HashMap<>();
        MessageItem dialog = getSession();
        // Messages of type 128 are bucketed by attachment type so the loop below can fetch each
        // call type by priority. hasSpecialCall becomes true if any bucket key is in CALL_TYPES.
        List<ChatMessage> messages = dialog.getMessagesOfType(128);
        for (ChatMessage chatMessage : messages) {
            PhrasebookEntry entry = chatMessage.getAttachment(false);
            int mt = entry.getType();
            List<ChatMessage> dimItems = items.get(mt);
            if (dimItems == null) {
                dimItems = new ArrayList<>();
                items.put(mt, dimItems);
            }

            dimItems.add(chatMessage);

            if (!hasSpecialCall && CallMessageTypes.CALL_TYPES.contains(mt)) {
                hasSpecialCall = true;
            }
        }

        if (hasSpecialCall) {
            callKind = dialog.fetchMessage(false).getCallLimits().getCallType();

            // проверяем обрабатываемые сообщения в порядке их приоритета
            for (Integer mt : CallMessageTypes.CALL_TYPES_BY_PRIORITY) {
                List<ChatMessage> dimItems = items.get(mt);
                if (dimItems == null || dimItems.size() == 0) {
                    continue;
                }

                // Ascending date order puts the earliest message of this type first.
                Collections.sort(dimItems, BY_NAME);

                ChatMessage chatMessage = dimItems.get(0);
                PhrasebookEntry entry = chatMessage.getAttachment(false);
                // If the earliest message has no attachment, this type is skipped and the next
                // priority is tried.
                if (entry == null) {
                    continue;
                }

                primaryCall = chatMessage;

                // For example, attachment type 2 with reason 1 in an unmuted dialog gives state 5,
                // and in a muted dialog it gives state 1. Type 3 gives state 6 or 1 depending on
                // isEncrypted. Any other type leaves state 0.
                switch (mt) {
                    case 2:
                        int reason = entry.getReason();
                        if (reason == 1) {
                            if (dialog.isMuted()) {
                                callState = 1;
                            } else {
                                callState = 5;
                            }
                        }
                        else if (reason == 2) {
                            callState = 2;
                        }
                        else if (dialog.isMuted()) {
                            if (primaryCall.isEncrypted()) {
                                callState = 1;
                            } else {
                                callState = 3;
                            }
                        } else {
                            if (primaryCall.isEncrypted()) {
                                callState = 4;
                            } else {
                                callState = 3;
                            }
                        }

                        break;
                    case 3:
                        if (primaryCall.isEncrypted()) {
                            callState = 6;
                        } else {
                            callState = 1;
                        }
                        break;
                    default:
                        break;
                }

                // Only the first type with a usable message is evaluated.
                break;
            }
        }
        dataLoaded = true;
    }

    /**
     * Сформировать текст состояния звонка
     *
     * @param vc true - выделить цветом текст при состояниях 1 и 2
     */
    private void buildStatusText(boolean vc) {
        // Without special calls nothing is cached and statusText stays null, so the check repeats
        // on every call.
        if (statusCached || !hasSpecialCall()) {
            return;
        }

        // The icon tag depends on the call kind and is prepended to every non-empty status text.
        String tag = getCallKind() == 2 ? "<i#012>" : "<i#010>";
        // Получить состояние и сформировать информативное сообщение.
        switch (getCallState()) {
            case 0:
                // State 0 shows the primary call's duration inside the duration mask.
                statusText = String.format(ProgramHelper.getString(R.string.duration_mask),
                        DateHelper.formatDuration(getPrimaryCall().getAttachment(false).getCallParams().getDuration(), true));
                break;
            case 5:
                // Grouped cells pass the group size into the mask. For example, a cell that
                // absorbed two others passes "3".
                if (hasGroupedCalls()) {
                    statusText = String.format(ProgramHelper.getString(R.string.no_answer_mask), String.valueOf(getGroupSize()));
                } else {
                    statusText = ProgramHelper.getString(R.string.no_answer);
                }
                break;
            case 3:
                if (hasGroupedCalls()) {
                    statusText = String.format(ProgramHelper.getString(R.string.calls_canceled), String.valueOf(getGroupSize()));
                } else {
                    statusText = ProgramHelper.getString(R.string.call_canceled);
                }
                break;
            case 1:
                if (hasGroupedCalls()) {
                    statusText = String.format(ProgramHelper.getString(R.string.missed_calls), String.valueOf(getGroupSize()));
                } else {
                    statusText = ProgramHelper.getString(R.string.missed_call);
                }
                break;
            case 6:
                if (hasGroupedCalls()) {
                    statusText = String.format(ProgramHelper.getString(R.string.this_user_is_on_another_call_mask), String.valueOf(getGroupSize()));
                } else {
                    statusText = ProgramHelper.getString(R.string.this_user_is_on_another_call);
                }
                break;
            case 4:
                if (hasGroupedCalls()) {
                    statusText = String.format(ProgramHelper.getString(R.string.calls_rejected), String.valueOf(getGroupSize()));
                } else {
                    statusText = ProgramHelper.getString(R.string.call_rejected);
                }
                break;
            case 2:
                statusText = ProgramHelper.getString(R.string.calls_is_not_supported);
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(statusText)) {
            // Highlighting applies only to active states when requested. For example, a missed
            // call in summary mode becomes the icon tag, two spaces, and the text wrapped in the
            // c1 tag; formatStatus then converts these tags into spans.
            if (isActiveCall() && vc) {
                statusText = String.format("%s%s%s", "<c1>", statusText, "</c>");
            }
            statusText = String.format("%s  %s", tag, statusText);
            statusText = formatStatus(statusText);
        }

        statusCached = true;
    }


    private CharSequence formatStatus(CharSequence text) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        // Style tags are converted first; smiley tags then become images sized to the text_14
        // dimension.
        spannable = TextFormatter.applySpans(spannable, StyleSpanCreator.tagPattern, new StyleSpanCreator());

        int smileSize = ProgramHelper.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.text_14);
        TextFormatter.applySpans(spannable, ImageTextSpanCreator.smileyPattern, new ImageTextSpanCreator(smileSize, EmoticonHolder.INSTANCE));

        return spannable;
    }

    @Override
    public void setParent(MessageData dialogItem) {
        super.setParent(dialogItem);
        // Rebinding to another dialog invalidates every cached derived value.
        resetState();
    }

    public void resetState() {
        dataLoaded = false;
        statusCached = false;
        // groupedCalls is kept. callState is recomputed on the next loadCallInfo, and callKind is
        // recomputed only when special calls are found.
        hasSpecialCall = false;
        primaryCall = null;
        statusText = null;
    }

    public boolean tryMerge(CallMessageCell cell) {
        boolean rv = false;
        // Merges only cells on the same side with the same non-zero state, so duration entries are
        // never grouped.
        if (isPinned() == cell.isPinned()
                && hasSpecialCall() && cell.hasSpecialCall()
                && getCallState() != 0 && cell.getCallState() != 0
                && getCallState() == cell.getCallState()) {

            absorb(cell);
            rv = true;
        }

        return rv;
    }

    private void absorb(CallMessageCell cell) {
        if (groupedCalls == null) {
            groupedCalls = new ArrayList<>();
        }

        // When matches(cell) holds, the two cells swap their bound sessions, and this cell's cache
        // is cleared so it reflects its new session.
        if (matches(cell)) {
            MessageItem ownSession = getSession();
            bindMessage(cell.getSession());
            cell.bindMessage(ownSession);
            resetState();
        }

        // The other cell's group is copied in before the cell itself. For example, A absorbing B,
        // which holds C, leaves A with [C, B] and a group size of 3. B keeps its own list.
        List<CallMessageCell> lst = cell.groupedCalls;
        if (lst != null && lst.size() > 0) {
            groupedCalls.addAll(lst);
        }

        groupedCalls.add(cell);
    }

    public boolean hasGroupedCalls() {
        return groupedCalls != null && groupedCalls.size() > 0;
    }

    private int getGroupSize() {
        // Counts this cell plus every absorbed cell.
        int t = 1;
        if (groupedCalls != null) {
            t += groupedCalls.size();
        }

        return t;
    }

    @Override
    public void sendTimedAndMark(int displayIndex) {
        super.sendTimedAndMark(displayIndex);

        if (hasGroupedCalls()) {
            // This cell is marked with the given index; grouped cells then get 1, 2, and so on in
            // group order.
            int dIndex = 1;
            for (CallMessageCell data: groupedCalls) {
                data.sendTimedAndMark(dIndex);
                dIndex++;
            }
        }
    }

    public int getDisplayIndex() {
        int t = 0;
        // Only states 3, 5 and 6 report a count: the group size, or 1 for a lone cell. Every other
        // state returns 0.
        if (getCallState() == 3
                || getCallState() == 5
                || getCallState() == 6) {
            t = hasGroupedCalls() ? getGroupSize() : 1;
        }

        return t;
    }

    /**
     * Raw comparator ordering call messages ascending by getDate.
     */
    private static final Comparator BY_NAME = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            ChatMessage stm1 = (ChatMessage)o1;
            ChatMessage stm2 = (ChatMessage)o2;
            return this.compareSubjects(stm1, stm2);
        }

        public int compareSubjects(ChatMessage ad1, ChatMessage ad2) {
            return ad1.getDate().compareTo(ad2.getDate());
        }
    };
}

/*
 * Holds the data of one game status event and copies it into a PhrasebookEntry through applyTo,
 * which is also reached through setOptions. The constructor fixes the key, event type, step type,
 * user and session ids and an optional extras map. The caller fills the remaining public fields
 * before applyTo, and statusType decides which of them are read. getCount reports the step type's
 * integer value.
 */
package com.zenvitor.android.help_classes.messages;

import com.zenvitor.android.common.entities.phrasebook.PhraseBook;
import com.zenvitor.android.common.serialization.models.EntriesText;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.EntityMap;
import com.zenvitor.chat.data.AnswerList;
import com.zenvitor.chat.data.TextEntries;
import com.zenvitor.chat.service.items.ActionItem;
import com.zenvitor.chat.model.IntMap;
import com.zenvitor.chat.model.ChatEventType;
import com.zenvitor.chat.model.PhrasebookEntry;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StatusMessage extends MessageBase implements ActionItem {
    public final int statusId;
    public final EntityTypes.GameStepType statusType;
    private final int userId;
    private final int sessionId;
    private final Map<String, Integer> extraData;
    public EntriesText primaryEntries;
    public EntriesText secondaryEntries;
    public AnswerList messageSender;
    public List<Integer> ids;
    public IntMap messageType;
    public TextEntries rightSender;
    public TextEntries leftSender;
    public EntityMap participant;
    public String query;
    public int position, stepNumber, stepTotal, stepFlags;
    public int sequenceNumber, count, index;
    public PhraseBook phraseBook;
    public EntityTypes.GameFinishReason finishResult;

    /**
     * sysId becomes statusType, uId and sId become the ids later written as game id and game
     * number, and extras may be null.
     */
    public StatusMessage(String key, int id, ChatEventType type, EntityTypes.GameStepType sysId, int uId, int sId, Map<String, Integer> extras) {
        super(key, type);
        statusId = id;
        statusType = sysId;
        userId = uId;
        sessionId = sId;
        extraData = extras;
    }

    /**
     * Writes the common fields first, then the fields for statusType. Any exception is logged and
     * the partly filled entry is still returned, as the same object that was passed in. Step types
     * with no case get only the common fields.
     */
    public PhrasebookEntry applyTo(PhrasebookEntry entry) {
        try {
            entry.setGameId(userId);
            // The same user id goes to both setGameId and setRelGameId.
            entry.setRelGameId(userId);
            entry.setGameMn(sessionId);
            // Each extras value becomes a JSON property under its map key; null extras leave the
            // score untouched.
            if (extraData != null)
                entry.setScore(new JSONObject(extraData));

            switch (statusType) {
                case QUESTION_STEP_STATUS:
                case ANSWER_STEP_STATUS:
                    // participant must be set for question and answer steps; the salt indexes are
                    // written only when ids is non-null.
                    entry.setPhrsByUsers(participant.toJson());
                    entry.setPhrIndex(stepNumber);
                    entry.setMetaQuestions(messageSender);
                    entry.setCatId(stepTotal);
                    entry.setAnswerState(stepFlags);
                    entry.setQueNum(sequenceNumber);
                    if (ids != null)
                        entry.setQueSaltIx(ids);
                    break;

                case START_STATUS:
                    // The start status reads phraseBook four times, so it must be set, along with
                    // the two entries texts and query.
                    entry.setPhraseStyle(index);
                    entry.setPbId(phraseBook.getId());
                    entry.setCatId(stepTotal);
                    entry.setGStatus(position);
                    entry.setUserLang(query);
                    entry.setPbLocale(phraseBook.getMainLocale());
                    entry.setPbName(primaryEntries);
                    entry.setCatName(secondaryEntries);
                    entry.setPbIcon(phraseBook.getIcon());
                    entry.setPbIcon2x(phraseBook.getIcon2x());
                    break;

                case FINISH_STEP_STATUS:
                    entry.setQueCount(count);
                    // finishResult must be set, and its integer value becomes the reason.
                    entry.setReason(finishResult.getValue());
                    break;

                case START_MESSAGE:
                    // rightSender and leftSender fill the per-user category names and languages.
                    entry.setCatNameByUser(rightSender);
                    entry.setUsersLng(leftSender);
                    entry.setUsersPhraseStyle(messageType);
                    entry.setQueCount(count);
                    break;
            }
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return entry;
    }

    @Override
    public int getCount() {
        return statusType.getValue();
    }

    @Override
    public void setOptions(PhrasebookEntry cm) {
        // Delegates to applyTo and drops its return value, which is cm itself.
        applyTo(cm);
    }

}

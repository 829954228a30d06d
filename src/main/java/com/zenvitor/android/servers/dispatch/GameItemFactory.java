/*
 * Builds StatusMessage objects that describe game steps, each tagged ChatEventType.STATUS and told
 * apart by a GameStepType chosen per method. Most builders go through createItem and then write
 * step-specific data into the message's public fields. Question and answer items share
 * createItemWithDetails. createFinishStepItem constructs the message itself with the same STATUS
 * type. A value does not always land in a field of the same name, for example the step number goes
 * into count or stepTotal, so readers of a StatusMessage must follow the mapping set here.
 */
package com.zenvitor.android.servers.dispatch;

import com.zenvitor.android.common.entities.phrasebook.PhraseBook;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.help_classes.EntityMap;
import com.zenvitor.android.help_classes.messages.StatusMessage;
import com.zenvitor.chat.data.AnswerList;
import com.zenvitor.chat.data.TextEntries;
import com.zenvitor.chat.model.ChatEventType;
import com.zenvitor.chat.model.IntMap;

import java.util.List;
import java.util.Map;

public class GameItemFactory {
    /**
     * Create event item for building game interface
     */
    public static StatusMessage createItem(String eventBookId, int eventId, EntityTypes.GameStepType gameStepType,
                                           int userRole, int sendFlags, Map<String, Integer> mapEventMembers) {

        // Every item built here is a STATUS chat event; the game step type is the only thing that
        // separates one kind of item from another.
        ChatEventType eventType = ChatEventType.STATUS;
        StatusMessage statusMessage = new StatusMessage(eventBookId, eventId, eventType,
                                            gameStepType, userRole, sendFlags, mapEventMembers);
        return statusMessage;
    }

    /**
     * Score items carry only the shared base data and set no extra fields.
     */
    public static StatusMessage createScoreItem(String eventBookId, int eventId, int userRole, int sendFlags, Map<String, Integer> mapEventMembers) {
        return createItem(eventBookId, eventId, EntityTypes.GameStepType.SCORE_STATUS, userRole, sendFlags, mapEventMembers);
    }

    /**
     * Built directly rather than through createItem, so any change to createItem's setup has to be
     * made here too.
     */
    public static StatusMessage createFinishStepItem(String eventBookId, int eventId, int stepNumber, EntityTypes.GameFinishReason finishReason, int userRole, int sendFlags, Map<String, Integer> mapEventMembers) {
        ChatEventType eventType = ChatEventType.STATUS;
        StatusMessage statusMessage = new StatusMessage(eventBookId, eventId, eventType,
                EntityTypes.GameStepType.FINISH_STEP_STATUS, userRole, sendFlags, mapEventMembers);
        // The step number is stored in count, which start-message items use for the phrase id
        // instead.
        statusMessage.finishResult = finishReason;
        statusMessage.count = stepNumber;
        return statusMessage;
    }

    public static StatusMessage createStartItem(String eventBookId, int eventId, int gameCategoryId, PhraseBook phraseBook, int startEvent,
                                                    String code, int userRole, int sendFlags, Map<String, Integer> mapEventMembers) {

        StatusMessage statusMessage = createItem(eventBookId, eventId, EntityTypes.GameStepType.START_STATUS, userRole, sendFlags, mapEventMembers);
        // Start items fix position at 0, keep the category id in index, the start event in
        // stepTotal and the code string in query.
        statusMessage.position = 0;
        statusMessage.index = gameCategoryId;
        statusMessage.phraseBook = phraseBook;
        statusMessage.stepTotal = startEvent;
        statusMessage.query = code;
        return statusMessage;
    }

    public static StatusMessage createStartMessageItem(String mapEventBookId, int eventId, IntMap phraseTypes,
                                                       TextEntries player1Events, TextEntries player2Events, int phraseId,
                                                       int userRole, int sendFlags, Map<String, Integer> mapEventMembers) {

        StatusMessage statusMessage = createItem(mapEventBookId, eventId, EntityTypes.GameStepType.START_MESSAGE, userRole, sendFlags, mapEventMembers);
        // The two players' text entries go to leftSender and rightSender, the phrase id to count
        // and the phrase type map to messageType.
        statusMessage.leftSender = player1Events;
        statusMessage.rightSender = player2Events;
        statusMessage.count = phraseId;
        statusMessage.messageType = phraseTypes;
        return statusMessage;
    }

    public static StatusMessage createQuestionItem(String mapEventBookId, int eventId, int sequenceNumber, int stepNumber, int messageNumber,
                                                   EntityMap participant, AnswerList answerList,
                                                   List<Integer> ids, int senderProfileId,
                                                   int userRole, int sendFlags, Map<String, Integer> mapEventMembers) {

        // Question items pass their id list through, and senderProfileId is what ends up in
        // stepFlags.
        return createItemWithDetails(mapEventBookId, EntityTypes.GameStepType.QUESTION_STEP_STATUS, eventId, sequenceNumber, stepNumber, messageNumber, participant, answerList, ids, senderProfileId, userRole, sendFlags, mapEventMembers);
    }

    public static StatusMessage createAnswerItem(String mapEventBookId, int eventId, int sequenceNumber, int stepNumber, int messageNumber,
                                                   EntityMap participant, AnswerList answerList,
                                                   int selectedId,
                                                   int userRole, int sendFlags, Map<String, Integer> mapEventMembers) {

        // Answer items pass null ids, so ids is null on every ANSWER_STEP_STATUS item; selectedId
        // takes the senderProfileId slot and is stored in stepFlags.
        return createItemWithDetails(mapEventBookId, EntityTypes.GameStepType.ANSWER_STEP_STATUS, eventId, sequenceNumber, stepNumber, messageNumber, participant, answerList, null, selectedId, userRole, sendFlags, mapEventMembers);
    }

    private static StatusMessage createItemWithDetails(String mapEventBookId, EntityTypes.GameStepType gameStepType, int eventId, int sequenceNumber, int stepNumber, int messageNumber,
                                                       EntityMap participant, AnswerList answerList,
                                                       List<Integer> ids, int senderProfileId,
                                                       int userRole, int sendFlags, Map<String, Integer> mapEventMembers) {
        StatusMessage statusMessage = createItem(mapEventBookId, eventId, gameStepType, userRole, sendFlags, mapEventMembers);
        // Parameters are shifted between fields: sequenceNumber goes to stepNumber, stepNumber to
        // stepTotal and messageNumber to sequenceNumber. For example, sequence 3, step 2 and
        // message 7 give stepNumber 3, stepTotal 2 and sequenceNumber 7.
        statusMessage.stepNumber = sequenceNumber;
        statusMessage.stepTotal = stepNumber;
        statusMessage.ids = ids;
        statusMessage.sequenceNumber = messageNumber;
        // The answer list is kept in messageSender.
        statusMessage.messageSender = answerList;
        statusMessage.participant = participant;
        statusMessage.stepFlags = senderProfileId;
        return statusMessage;
    }
}

/*
 * Runs a two-player phrasebook quiz on top of a chat session. The constructor loads the chat's
 * recent messages into a ConversationState through an AsyncDispatcher. Each time that state
 * drains, applyNextStep reads the start item and each player's latest items, keyed by the two user
 * ids the engine holds. It then builds question, answer, score, start or finish status messages
 * with GameItemFactory. Outgoing messages are time-shifted, posted to the callback listener,
 * queued on the dispatcher and prepared for sending. Phrase lookups go to the web server
 * asynchronously, guarded by a volatile busy flag. Step-state changes reach the listener through
 * postFlush.
 */
package com.zenvitor.android.servers.dispatch;

import android.os.Bundle;
import android.util.Pair;

import com.zenvitor.android.common.entities.phrasebook.EPhraseBookContentOrder;
import com.zenvitor.android.common.entities.phrasebook.PhraseBook;
import com.zenvitor.android.common.entities.products.PhrasebookHeader;
import com.zenvitor.android.common.serialization.models.EntriesText;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.phrasebook.PhraseCategory;
import com.zenvitor.android.entities.phrasebook.SpannedPhrase;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.EntityMap;
import com.zenvitor.android.help_classes.TimeShifter;
import com.zenvitor.android.help_classes.messages.PhraseBookMessage;
import com.zenvitor.android.help_classes.messages.StatusMessage;
import com.zenvitor.android.help_classes.messages.TextMessage;
import com.zenvitor.android.loaders.ChatLoader;
import com.zenvitor.android.loaders.messages.LoadResult;
import com.zenvitor.android.loaders.messages.MessageDirection;
import com.zenvitor.android.loaders.messages.MessageLoader;
import com.zenvitor.android.servers.chat.BaseChatSession;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.android.servers.chat.MessageCursor;
import com.zenvitor.android.servers.mode.PhraseBookListener;
import com.zenvitor.android.servers.mode.PhraseBookResult;
import com.zenvitor.chat.data.AnswerList;
import com.zenvitor.chat.data.TextEntries;
import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.model.IntMap;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.state.MessageFactory;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.chat.model.ChatEventType;
import com.zenvitor.chat.model.PhrasebookEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * As a DrainListener it reacts to the engine, as a GameStateSource it reports game state read
 * through the engine, and as a MessageCursor it gives MessageLoader the window and acceptance
 * rules for loaded items.
 */
public class PhrasebookQuizServer extends BaseChatSession implements ConversationState.DrainListener, GameStateSource, MessageCursor {

    @Override
    public void onDrained() {
        // Each drain re-evaluates the whole game from the engine's current items, so repeated
        // calls with unchanged items reach the same decision.
        applyNextStep();
    }

    PhrasebookQuizServer(ProfileContext profile, com.zenvitor.chat.state.ChatRoom chat) throws InstantiationException {
        super(profile);
        setCurrentChat(chat);
        // getChat() must already be set, since populateList reads its id.
        ChatLoader permission = new ChatLoader(profile, 4);
        permission.populateList(this, getChat().getId());
        // The engine is built after the member list is populated because it takes
        // findOtherProfile() along with the two profiles.
        engine = new ConversationState(getProfile2(), getLocalProfile(), findOtherProfile());
        dispatcher = new AsyncDispatcher(engine, this);

        // Requests a backward load with What set to 2; the result's update list and merge map are
        // queued so the engine starts from the chat's stored messages.
        Bundle template = new Bundle();
        template.putInt("Direction", MessageDirection.BACKWARD.ordinal());
        template.putInt("What", 2);
        LoadResult loader = new MessageLoader(this, profile).loadSimple(new Bundle[]{template});
        // A null load result aborts construction, so a built instance always has its initial
        // content queued.
        if (loader == null)
            throw new InstantiationException("Can't reset start content");
        dispatcher.enqueueUpdates(loader.getUpdateList());
        dispatcher.enqueueMerges(loader.getUpdateMap());
    }

    /**
     * Set through setCallback and may be null, so every post or flush checks it first.
     */
    private EventHandler listener;

    /**
     * The loaded window of the game chat, as MessageLoader reads and moves it: from the first
     * message this user may see up to the chat's revision.
     */
    private MessageItem firstItem;
    private MessageItem lastItem;

    @Override
    public MessageItem getFirstItem() { return firstItem; }

    @Override
    public MessageItem getLastItem() { return lastItem; }

    @Override
    public void setFirstItem(MessageItem item) { firstItem = item; }

    @Override
    public void setLastItem(MessageItem item) { lastItem = item; }

    /**
     * The window runs from the access level to the revision, both inclusive in isInWindow.
     */
    @Override
    public int getMinPosition() { return getAccessLevelOrDefault(); }

    @Override
    public int getMaxPosition() { return getRevisionOrDefault(); }

    /**
     * Falls back to 0 while no chat is set.
     */
    @Override
    public int getLastPositionIndex() { return chat != null ? chat.getLastMessageIndex() : 0; }

    /**
     * Unnumbered items are still local and always accepted.
     */
    @Override
    public boolean accepts(MessageItem item) { return item.getLimit() <= 0 || item.getLimit() >= getMinPosition(); }

    /**
     * Unlike accepts, an unnumbered item is in the window only if the bounds include its limit;
     * with bounds 5 and 9, limits 5 through 9 pass and 0 fails.
     */
    @Override
    public boolean isInWindow(MessageItem item) { return item.getLimit() >= getMinPosition() && item.getLimit() <= getMaxPosition(); }

    @Override
    public void addUser(ProfileView view) { addMember(view); }

    @Override
    public IMessage dispatchAction(ChatEventType eventType, MessageItem item) { return handleEvent(eventType, item); }

    @Override
    public IMessage onMessageAdded(ChatMessage message) { return sendMessage(message); }

    @Override
    public void setCallback(EventHandler listener) {
        this.listener = listener;
    }

    /**
     * Created once in the constructor; every game getter below reads through it, so none may be
     * called before construction completes.
     */
    private volatile ConversationState engine;
    private volatile AsyncDispatcher dispatcher;
    /**
     * Set just before a phrase query and cleared at the end of its callback; while set,
     * submitPhrase and submitPair return at once.
     */
    private volatile boolean busy;

    @Override
    public String getSourceLang() {  return engine.getOwnTitle(); }

    @Override
    public String getTargetLang() { return engine.getPartnerTitle(); }

    @Override
    public String getLabel() { return engine.getOwnSubtitle(); }

    /**
     * The partner's subtitle is the language used for the partner's translations and is one of the
     * languages sent in submitPair.
     */
    private String getContentLanguage() { return engine.getPartnerSubtitle(); }

    @Override
    public boolean isActive() { return engine.isEarlierExists(); }

    /**
     * Returns the local player's user id, which serves as the key for own items, the sender index
     * of own messages and the turn check against the start item's count.
     */
    @Override
    public int getLimit() { return engine.getOwnUserId(); }

    /**
     * The partner's user id, used the same way as getLimit for the partner's items.
     */
    public int getPeerStepId() { return engine.getPartnerUserId(); }

    @Override
    public String getTitle() {
        return engine.getOwnCode();
    }

    @Override
    public String getDescription() {
        return engine.getPartnerCode();
    }

    @Override
    public int getStartId() { return engine.getStartId(); }

    @Override
    public int getStartCode() {
        return engine.getStartCode();
    }

    @Override
    public MessageItem getCurrentItem() {
        return engine.getQuestionItem();
    }

    @Override
    public int getStartItemValue() {
        return engine.getStartItemValue();
    }

    @Override
    public List<Integer> getSelectedIds() { return engine.getQuestionIds(); }

    @Override
    public boolean isTestMode() {
        return engine.isTestMode();
    }

    @Override
    public int getStartItemId() {
        return engine.getStartItemId();
    }

    @Override
    public boolean hasStartItem() {
        return engine.hasStartItem();
    }

    @Override
    public boolean hasLatestItem() {
        return engine.hasLatestItem();
    }

    /**
     * The partner has joined once any of their items is known.
     */
    @Override
    public boolean isPalJoined() {
        return getCurrentStep() != null;
    }

    /**
     * Game items exist but none is running any more.
     */
    @Override
    public boolean isCompleted() {
        return isActive() && !hasStartItem();
    }

    @Override
    public List<EPhraseBookContentOrder> getContentOrders() {
        return engine.getContentOrder();
    }

    /**
     * Returns the partner's newest item, or null when the partner has none.
     */
    @Override
    public MessageItem getCurrentStep() {
        return lastItemOf(engine.getItemsOfKind(getPeerStepId()));
    }

    /**
     * Passed to createPhraseMessage when an answer is spoken.
     */
    private boolean hasPendingStep() {
        return engine.isSameTitle();
    }

    /**
     * Starts at 0 and changes only through setStepState, so every change reaches the listener.
     */
    private int stepState;

    @Override
    public int getStatus() {
        return stepState;
    }

    /**
     * Queues the given messages on the dispatcher as new messages.
     */
    public void addAnswers(List<IMessage> item) {
        dispatcher.enqueueNewMessages(item);
    }

    /**
     * Queues the given messages on the dispatcher as removals.
     */
    public void addQuestions(List<IMessage> item) {
        dispatcher.enqueueRemovals(item);
    }

    private void setStepState(int state) {
        // Repeated calls with the same value are ignored, so two calls with 32 in a row flush the
        // listener once.
        if (stepState == state) return;
        stepState = state;
        if (listener != null)
            listener.postFlush();
    }

    /**
     * Result of a decision: action becomes the step state, flags choose what applyDecision sends,
     * and the index is the sender id passed to the item builders.
     */
    private class StepDecision {
        public StepDecision(int action) {
            this(action, 0);
        }
        public StepDecision(int action, int flags) {
            this.action = action;
            this.flags = flags;
        }
        private final int action;
        private final int flags;

        /**
         * Stays 0 unless withIndex is called; the decide methods pass -1 when no sender applies.
         */
        private int nextIndex;
        public int getIndex() { return nextIndex; }
        /**
         * Mutates and returns the same instance so a constructor call can be chained.
         */
        public StepDecision withIndex(int index) { nextIndex = index; return this; }
        public int getAction() { return action; }
        public int getFlags() { return flags; }

    }

    /**
     * Queues the loaded result on the dispatcher before returning it, so the engine receives the
     * same updates the caller sees.
     */
    @Override
    public LoadResult createLoader(ChatRoom chatRoom, Bundle params) {
        LoadResult result = new MessageLoader(chatRoom, getProfile2()).load(params);
        dispatcher.enqueueLoaded(result);
        return result;
    }

    /**
     * The query is made for one book and one category; the reply is turned into a phrasebook
     * message only when no game has started yet.
     */
    @Override
    public void submitPhrase(final PhraseCategory category, final PhraseBook book, final int position, final EntityTypes.PhraseDifficulty difficulty) {
        if (busy)
            return;

        busy = true;
        setStepState(32);

        // The set removes duplicates, so one to three language codes are sent; with both players
        // on English only "en" remains.
        Set<String> languages = new HashSet<>();
        final String lang = engine.getOwnLanguage();
        languages.add("en");
        languages.add(lang);
        languages.add(engine.getPartnerLanguage());

        getProfile2().getWebServer().queryPhrases(new String[]{String.valueOf(book.getId())},
                new String[]{String.valueOf(category.getId())},
                languages.toArray(new String[languages.size()]),
                new PhraseBookListener() {
                    // The reply is handled in this callback; a null result or an existing start
                    // item sends nothing, but busy is still cleared.
                    @Override
                    public void onError(PhraseBookResult result) {
                        super.onError(result);

                        try {
                            if (!hasStartItem() && result != null) {
                                PhraseBookMessage message = new PhraseBookMessage(chat.getName(), ChatEventType.PHRASEBOOK);
                                message.entry = category;
                                message.phraseBook = book;
                                message.position = position;
                                message.text = lang;
                                message.count = difficulty.getValue();
                                // A free header with the book id fills the primary entries and the
                                // continue skips the premium check, so a header matching both
                                // rules fills only the primary entries.
                                for (PhrasebookHeader header : result.headers) {
                                    if (header.isFree() && header.getId() == book.getId()) {
                                        message.primaryEntries = header.getTexts();
                                        continue;
                                    }
                                    if (header.isPremium() && header.getId() == category.getId()) {
                                        message.secondaryEntries = header.getTexts();
                                    }
                                }

                                // Missing texts become empty EntriesText, so the message always
                                // carries both entry sets.
                                if (message.primaryEntries == null)
                                    message.primaryEntries = new EntriesText();
                                if (message.secondaryEntries == null)
                                    message.secondaryEntries = new EntriesText();

                                sendPhraseBook(message);
                            }
                        } catch (Exception ex) {
                            AppLogger.logUntaggedError(ex);
                        }
                        // Runs after the try block, so a failure while building or sending still
                        // releases busy.
                        busy = false;
                    }
                }
        );
    }

    // Decides the next game step from the latest items of both players and carries it out.
    private void applyNextStep() {
        // With no start item the decision is action 1 with flags 0: the state becomes 1 and
        // applyDecision sends nothing.
        MessageItem startItem = engine.getStartItem();
        StepDecision decision;
        if (startItem != null) {
            // Waits while the start item is not yet numbered or the engine reports its last item
            // incomplete; returning here leaves the step state unchanged.
            if (startItem.getOffset() < 1 || startItem.getLimit() < 1 || engine.isLastItemIncomplete())
                return;
            List<MessageItem> ownItems = engine.getItemsOfKind(getLimit());
            List<MessageItem> partnerItems = engine.getItemsOfKind(getPeerStepId());
            Pair<Boolean, MessageItem> ownState = lastItemState(ownItems);
            Pair<Boolean, MessageItem> partnerState = lastItemState(partnerItems);
            // If either player's newest item is still unnumbered, the decision waits until that
            // item is numbered.
            if (ownState.first || partnerState.first)
                return;
            MessageItem ownLast = ownState.second;
            MessageItem partnerLast = partnerState.second;
            // In test mode it is always the local turn; otherwise it is the local turn when the
            // start item's count equals the local user id.
            boolean ownTurn = engine.isTestMode() || startItem.getCount() == getLimit();
            // A finish in either last item, then one anywhere in either list, ends the game first;
            // both checks clear the start item on a match and return action 1.
            decision = decideFinished(ownLast, partnerLast);
            if (decision.getAction() != 1)
                decision = decideFinish(ownItems, partnerItems);
            if (decision.getAction() != 1) {
                // With a current question the answer rules apply; without one, the step rules
                // decide who asks next.
                MessageItem question = getCurrentItem();
                if (question != null)
                    decision = decideAnswerStep(startItem, ownLast, partnerLast, question);
                else
                    decision = decideStep(ownLast, partnerLast, ownTurn);
            }
        } else
            decision = new StepDecision(1);
        setStepState(decision.getAction());
        applyDecision(decision);
        // Flags 3 comes only from decideAnswerStep when no further question is asked; after the
        // finish is sent, the start item is cleared and the state is reset to 1.
        if (decision.getFlags() == 3) {
            engine.clearStartItem();
            setStepState(1);
        }
    }

    /**
     * Returns null when there is nothing to score, and callers then send their other item without
     * a score.
     */
    private StatusMessage buildScore(int data) {
        Map<String, Integer> score = buildProgressMap();
        return score == null ? null : GameItemFactory.createScoreItem(chat.getName(), data, getStartItemId(), getStartItemValue(), score);
    }

    /**
     * Requires a start item, since it reads its question count; totals come from buildRetryMap.
     */
    private StatusMessage buildFinish(EntityTypes.GameFinishReason action) {
        return GameItemFactory.createFinishStepItem(chat.getName(), getLimit(),
                engine.getStartItem().fetchMessage(false).getQueCount(), action, getStartItemId(), getStartItemValue(), buildRetryMap());
    }

    /**
     * Scores only the current question: each player gets 1 if their latest answer to it picked the
     * question's phrase index, else 0. With question index 4, own answer 4 and partner answer 2,
     * the map is own title 1 and partner title 0.
     */
    private Map<String, Integer> buildProgressMap() {
        MessageItem item = engine.getStartItem();
        MessageItem question = null;
        // Null when there is no start item, no question, or no answer from either player to the
        // current question.
        if (item == null || (question = getCurrentItem()) == null)
            return null;
        MessageItem selfAnswer = findAnswerFor(question, engine.getItemsOfKind(getLimit()));
        MessageItem peerAnswer = findAnswerFor(question, engine.getItemsOfKind(getPeerStepId()));
        if (selfAnswer == null && peerAnswer == null)
            return null;

        PhrasebookEntry entry = question.fetchMessage(false);
        int entryIndex = entry.getPhrIndex();
        Map<String, Integer> scoreMap = new HashMap<String, Integer>();
        scoreMap.put(getTitle(), selfAnswer != null && selfAnswer.fetchMessage(false).getPhrIndex() == entryIndex ? 1 : 0);
        scoreMap.put(getDescription(), peerAnswer != null && peerAnswer.fetchMessage(false).getPhrIndex() == entryIndex ? 1 : 0);
        return scoreMap;
    }

    /**
     * Walks from the end so the newest answer wins, skips non-answer items, and matches by
     * question number; returns null on a null or empty list.
     */
    private MessageItem findAnswerFor(MessageItem question, List<MessageItem> answers) {
        if (answers == null || answers.isEmpty())
            return null;
        for (int i = answers.size() - 1; i >= 0; i--) {
            MessageItem answer = answers.get(i);
            if (answer.getState() != EntityTypes.GameStepType.ANSWER_STEP_STATUS.getValue())
                continue;
            PhrasebookEntry entry = answer.fetchMessage(false);
            if (entry.getQueNum() != question.fetchMessage(false).getQueNum())
                continue;
            return answer;
        }
        return null;
    }

    private Map<String, Integer> buildRetryMap() {
        Map<String, Integer> result = null;
        // The do-while(false) lets the missing-start-item check break out and return null.
        do {
            if (this.engine.getStartItem() == null)
                break;
            result = new HashMap<String, Integer>();
            List<MessageItem> originalQuestions = new ArrayList<>(this.engine.getItemsOfKind(getLimit()));
            originalQuestions.addAll(this.engine.getItemsOfKind(getPeerStepId()));
            List<MessageItem> questions = new ArrayList<>();
            // Maps each question number to each sender id's chosen phrase index; a later answer by
            // the same sender to the same question overwrites the earlier one.
            Map<Integer, Map<Integer, Integer>> answers = new HashMap<>();
            for (MessageItem item: originalQuestions) {
                if (item.getState() == EntityTypes.GameStepType.QUESTION_STEP_STATUS.getValue()) {
                    questions.add(item);
                } else if (item.getState() == EntityTypes.GameStepType.ANSWER_STEP_STATUS.getValue()) {
                    PhrasebookEntry entry = item.fetchMessage(true);
                    int que = entry.getQueNum();
                    Map<Integer, Integer> sender = answers.get(que);
                    if (sender == null)
                        answers.put(que, sender = new HashMap<Integer, Integer>());
                    sender.put(item.getCount(), entry.getPhrIndex());
                }
            }

            // totalCorrect counts the partner's correct answers despite its name. With questions
            // of index 3 and 5, own answers 3 and 6 and partner answers 3 and 5, the map is own 1
            // and partner 2.
            int totalCorrect = 0;
            int localCorrect = 0;
            for (MessageItem item: questions) {
                PhrasebookEntry entry = item.fetchMessage(false);
                int que = entry.getQueNum();
                int phraseIndex = entry.getPhrIndex();
                Map<Integer, Integer> answer = answers.get(que);
                if (answer == null)
                    continue;
                Integer local = answer.get(getLimit());
                Integer peer = answer.get(getPeerStepId());
                // The Integer is unboxed for the comparison, so equal values match, not only the
                // same object.
                if (local != null && local == phraseIndex)
                    ++localCorrect;
                if (peer != null && peer == phraseIndex)
                    ++totalCorrect;
            }

            result.put(getTitle(), localCorrect);
            result.put(getDescription(), totalCorrect);
        } while(false);

        return result;
    }

    /**
     * Collects the phrase indices already asked by either player and the highest question number,
     * then picks an unasked index at random. The new question gets the next number: after
     * questions 1 and 2 it is 3.
     */
    private StatusMessage buildQuestion(int data, List<MessageItem> own, List<MessageItem> partner, List<SpannedPhrase> phrases, List<SpannedPhrase> partnerPhrases) {
        Set<Integer> ordering = new HashSet<Integer>();
        int lastQuestionId = 0;
        for (MessageItem item: own) {
            if (item.getState() != EntityTypes.GameStepType.QUESTION_STEP_STATUS.getValue())
                continue;
            PhrasebookEntry entry = item.fetchMessage(false);
            ordering.add(entry.getPhrIndex());
            lastQuestionId = Math.max(item.fetchMessage(false).getQueNum(), lastQuestionId);
        }
        for (MessageItem item: partner) {
            if (item.getState() != EntityTypes.GameStepType.QUESTION_STEP_STATUS.getValue())
                continue;
            PhrasebookEntry entry = item.fetchMessage(false);
            ordering.add(entry.getPhrIndex());
            lastQuestionId = Math.max(item.fetchMessage(false).getQueNum(), lastQuestionId);
        }
        // Holds every index 0 to n-1 and becomes the pool that chooseDistractors shuffles.
        List<Integer> phraseIndices = new ArrayList<Integer>();
        // Sized on the assumption that every asked index is below phrases.size(). With 10 phrases
        // and 3 asked there are 7 candidates. Once every phrase has been asked the array is empty
        // and any phrase may be drawn again.
        int candidates[] = new int[phrases.size() - ordering.size()];
        int nextSlot = 0;
        // ordering.add returns true only for indices not yet asked, so those fill the candidate
        // slots in ascending order.
        for (int i = 0; i < phrases.size(); ++i) {
            phraseIndices.add(i);
            if (ordering.add(i))
                candidates[nextSlot++] = i;
        }

        int phrIndex = candidates.length > 0 ? candidates[(new Random()).nextInt(candidates.length)]
                : (new Random()).nextInt(phrases.size());

        SpannedPhrase phrase = phrases.get(phrIndex);
        // The same index selects the partner's phrase, so the partner list must be at least as
        // long as the own list.
        SpannedPhrase partnerPhrase = partnerPhrases.get(phrIndex);
        EntityMap entry = new EntityMap();
        entry.putEntry(getTitle(), phrase);
        entry.putEntry(getDescription(), partnerPhrase);

        // The correct answer is the chosen phrase translated into the label language for the local
        // player and into the content language for the partner.
        AnswerList vars = new AnswerList();
        vars.addAnswer(new AnswerList.Answer(getTitle(), phrase.getTranslation(getLabel())));
        vars.addAnswer(new AnswerList.Answer(getDescription(), phrase.getTranslation(getContentLanguage())));
        return GameItemFactory.createQuestionItem(chat.getName(), data, phrIndex, phrase.getId(), ++lastQuestionId, entry,
                vars, chooseDistractors(phrIndex, phraseIndices), 0, getStartItemId(), getStartItemValue(), buildProgressMap());
    }

    /**
     * Returns the option list, including the correct index, for easy and medium; any other
     * difficulty returns null and the question carries no option list.
     */
    private List<Integer> chooseDistractors(int phrIndex, List<Integer> choices) {
        // limit counts wrong options: 3 for easy and 7 for medium.
        int limit = 0;
        if (engine.getDifficulty() == EntityTypes.PhraseDifficulty.EASY.getValue())
            limit = 3;
        else if (engine.getDifficulty() == EntityTypes.PhraseDifficulty.MEDIUM.getValue())
            limit = 7;
        else return null;
        // Shuffles the caller's list in place.
        Collections.shuffle(choices);
        List<Integer> vars = new ArrayList<>();
        int cut = 0;
        boolean inc = false;
        for (int i = 0; i < choices.size(); ++i) {
            Integer choice = choices.get(i);
            vars.add(choice);
            // With easy, correct index 4 and shuffled choices 7, 4, 1, 9, the loop takes 7, 4, 1
            // and 9 and stops at three wrong options. If 4 had not been drawn it would be
            // appended, giving four options; with fewer phrases than limit plus one, all are
            // taken.
            if (choice != phrIndex)
                ++cut;
            else inc = true;
            if (cut == limit)
                break;
        }
        if (!inc)
            vars.add(phrIndex);
        Collections.shuffle(vars);
        return vars;
    }

    /**
     * Needs the partner's loader for its category; without it nothing is sent.
     */
    @Override
    public void selectCategory(int data, PhraseBook phraseBook, PhraseCategory category) {
        PhrasebookLoader executor = engine.getThread(getPeerStepId());
        if (executor == null)
            return;
        submitPair(data, phraseBook, category, executor.getCategory());
    }

    private void submitPair(final int data, final PhraseBook phraseBook, PhraseCategory own, PhraseCategory peer) {
        // Any null argument or a running query makes this a no-op and leaves busy and the step
        // state unchanged.
        if (busy || phraseBook == null || own == null || peer == null)
            return;

        busy = true;
        setStepState(32);

        final String lang = engine.getOwnLanguage();
        Set<String> languages = new HashSet<>();
        languages.add("en");
        languages.add(lang);
        languages.add(getContentLanguage());

        // One query covers the book and both categories; when applyDecision passes the same
        // category twice, the id appears twice.
        getProfile2().getWebServer().queryPhrases(new String[]{String.valueOf(phraseBook.getId())},
                new String[]{String.valueOf(own.getId()), String.valueOf(peer.getId())},
                languages.toArray(new String[languages.size()]),
                new PhraseBookListener() {
                    @Override
                    public void onError(PhraseBookResult result) {
                        super.onError(result);

                        if (result != null) {
                            try {
                                // Start messages are sent only for a started game with a positive
                                // id and value; otherwise the reply is dropped.
                                if (hasStartItem() && getStartItemId() > 0 && getStartItemValue() > 0) {
                                    MessageItem item = engine.getStartItem();
                                    PhrasebookEntry entry = item.fetchMessage(false);
                                    StatusMessage ownAudio = GameItemFactory.createStartItem(chat.getName(), data,
                                            entry.getPhraseStyle(), phraseBook, own.getId(), lang, getStartItemId(), getStartItemValue(), null);
                                    EntriesText peerAudio = null;
                                    for (PhrasebookHeader header: result.headers) {
                                        if (header.isFree() && header.getId() == phraseBook.getId()) {
                                            ownAudio.primaryEntries = header.getTexts();
                                        } else if (header.isPremium()) {
                                            if (header.getId() == own.getId())
                                                ownAudio.secondaryEntries = header.getTexts();
                                            if (header.getId() == peer.getId())
                                                peerAudio = header.getTexts();
                                        }
                                    }
                                    if (ownAudio.primaryEntries == null)
                                        ownAudio.primaryEntries = new EntriesText();
                                    if (ownAudio.secondaryEntries == null)
                                        ownAudio.secondaryEntries = new EntriesText();
                                    // All three text sets default to empty so the messages below
                                    // never carry a null set.
                                    if (peerAudio == null)
                                        peerAudio = new EntriesText();

                                    TextEntries textEntries = new TextEntries();
                                    // ownTitle belongs to the player whose id is the start item's
                                    // count, and peerTitle to the player whose id is data.
                                    String ownTitle = item.getCount() == getLimit() ? getTitle() : getDescription();
                                    String peerTitle = data == getLimit() ? getTitle() : getDescription();
                                    textEntries.putEntry(ownTitle, entry.getPbName());
                                    textEntries.putEntry(peerTitle, ownAudio.primaryEntries);

                                    TextEntries translations = new TextEntries();
                                    translations.putEntry(ownTitle, ownAudio.secondaryEntries);
                                    translations.putEntry(peerTitle, peerAudio);

                                    // Both players get the start item's phrase style.
                                    IntMap indices = new IntMap();
                                    indices.putInt(getTitle(), entry.getPhraseStyle());
                                    indices.putInt(getDescription(), entry.getPhraseStyle());
                                    StatusMessage peerAudioMsg = GameItemFactory.createStartMessageItem(chat.getName(), data,
                                            indices, textEntries, translations, entry.getQueCount(), getStartItemId(), getStartItemValue(), null);

                                    // The start item and the start-message item go out as one
                                    // batch with increasing time offsets, followed by the newest
                                    // pending forward packet.
                                    sendMessages(new StatusMessage[]{ownAudio, peerAudioMsg});
                                    emitFinalMessage();
                                }
                            } catch (Exception ex) {
                                AppLogger.logUntaggedError(ex);
                            }
                        }
                        busy = false;
                    }
                }
        );
    }

    /**
     * Starts from flags 1 and action 16. When it is the local turn and the partner's last item is
     * a start, test mode asks a question as the partner, and otherwise flags 0 waits. When it is
     * the local turn and the partner's last item is not a start, action 24 is set, and test mode
     * starts a round as the partner.
     */
    private StepDecision decideStep(MessageItem own, MessageItem partner, boolean ready) {
        int flags = 1;
        int action = 16;
        int nextIndex = -1;
        if (ready) {
            if (partner != null && (partner.getState() == EntityTypes.GameStepType.START_STATUS.getValue()
                    || partner.getState() == EntityTypes.GameStepType.START_MESSAGE.getValue())) {
                if (isTestMode()) {
                    nextIndex = getPeerStepId();
                    action = 16;
                } else
                    flags = 0;
            } else {
                action = 24;
                if (isTestMode()) {
                    flags = 2;
                    nextIndex = getPeerStepId();
                    action = 24;
                } else
                    flags = 0;
            }
        } else if (own != null && (own.getState() == EntityTypes.GameStepType.START_STATUS.getValue()
                || own.getState() == EntityTypes.GameStepType.START_MESSAGE.getValue())) {
            // Not the local turn, but the local player's last item is a start, so a question is
            // asked with the local id.
            nextIndex = getLimit();
            action = 16;
        } else {
            // Otherwise action 20 with flags 0 waits for the partner.
            action = 20;
            flags = 0;
        }
        return new StepDecision(action, flags).withIndex(nextIndex);
    }

    /**
     * question is the start item and basedOn is the current question. The action bits are 2 if
     * both answered, 6 if the local player has not, and 8 is added if the partner has not: 10
     * means only own, 14 means neither.
     */
    private StepDecision decideAnswerStep(MessageItem question, MessageItem ownAnswer, MessageItem peerAnswer, MessageItem basedOn) {
        int flags = 3;
        int nextOffset = -1;

        int expectedQuestionId = basedOn.fetchMessage(false).getQueNum();
        int action = ownAnswer != null && ownAnswer.getState() == EntityTypes.GameStepType.ANSWER_STEP_STATUS.getValue() && ownAnswer.fetchMessage(false).getQueNum() == expectedQuestionId ?
                2 : 6;

        if (peerAnswer == null || peerAnswer.getState() != EntityTypes.GameStepType.ANSWER_STEP_STATUS.getValue() || peerAnswer.fetchMessage(false).getQueNum() != expectedQuestionId)
            action |= 8;

        // When both answered and the own answer has the larger offset, the next question goes out
        // while numbers remain; on the last question, for example 5 of 5, flags stay 3 and the
        // game finishes.
        if (action == 2 && ownAnswer != null && peerAnswer != null && ownAnswer.getOffset() > peerAnswer.getOffset()) {
            if (expectedQuestionId < question.fetchMessage(false).getQueCount()) {
                nextOffset = getLimit();
                flags = 1;
            }
        } else if (isTestMode() && (action & 4) != 4) {
            // In test mode, once the local player has answered, action 32 follows the same
            // next-or-finish rule without waiting for the partner.
            action = 32;
            if (expectedQuestionId < question.fetchMessage(false).getQueCount()) {
                nextOffset = getLimit();
                flags = 1;
            }
        } else
            flags = 0;
        return new StepDecision(action, flags).withIndex(nextOffset);
    }

    /**
     * Any finish-status item in the own list, otherwise in the partner list, clears the start item
     * and yields action 1; null or empty lists yield 0.
     */
    private StepDecision decideFinish(List<MessageItem> own, List<MessageItem> partner) {
        boolean hasFinished = false;
        do {
            if (own != null && !own.isEmpty()) {
                hasFinished = false;
                for (MessageItem item : own) {
                    if (item.getState() == EntityTypes.GameStepType.FINISH_STEP_STATUS.getValue()) {
                        hasFinished = true;
                        break;
                    }
                }
                if (hasFinished) {
                    engine.clearStartItem();
                    break;
                }
            }
            if (partner == null || partner.isEmpty())
                break;

            hasFinished = false;
            for (MessageItem item : partner) {
                if (item.getState() == EntityTypes.GameStepType.FINISH_STEP_STATUS.getValue()) {
                    hasFinished = true;
                    break;
                }
            }
            if (hasFinished)
                engine.clearStartItem();
        } while (false);
        return new StepDecision(hasFinished ? 1 : 0);
    }

    /**
     * Same result as decideFinish but checks only the two last items; the second check runs only
     * when the first finds no finish.
     */
    private StepDecision decideFinished(MessageItem own, MessageItem partner) {
        boolean hasFinished = false;
        do {
            if (own == null || own.getState() != EntityTypes.GameStepType.FINISH_STEP_STATUS.getValue())
                break;
            hasFinished = true;
        } while(false);
        if (!hasFinished) {
            do {
                if (partner == null || partner.getState() != EntityTypes.GameStepType.FINISH_STEP_STATUS.getValue())
                    break;
                hasFinished = true;
            } while (false);
        }
        if (hasFinished)
            engine.clearStartItem();
        return new StepDecision(hasFinished ? 1 : 0);
    }

    /**
     * Null for a null or empty list.
     */
    private MessageItem lastItemOf(List<MessageItem> items) {
        return items == null || items.isEmpty() ? null : items.get(items.size() - 1);
    }

    private Pair<Boolean, MessageItem> lastItemState(List<MessageItem> items) {
        MessageItem item = null;
        // first is true when a last item exists with both offset and limit below 1, meaning it is
        // not yet numbered; second is that item or null.
        boolean response = (item = lastItemOf(items)) != null && item.getOffset() < 1 && item.getLimit() < 1;
        return new Pair<Boolean, MessageItem>(response, item);
    }

    /**
     * Turns a spoken phrase into an answer: the phrase is found by id in the own list, and that
     * index picks both players' phrases. The options come from the current question's phrase
     * index; a current question must exist, since it is read without a null check.
     */
    @Override
    public void setItem(TextMessage msg) {
        SpannedPhrase phrase = msg.sender;
        PhrasebookLoader owner = engine.getThread(getLimit());
        PhrasebookLoader partner = engine.getThread(getPeerStepId());
        if (owner == null || partner == null || phrase == null)
            return;
        int index = -1;
        SpannedPhrase ownPhrase = null;
        for (int i = 0; i < owner.getPhrases().size(); ++i) {
            SpannedPhrase item = owner.getPhrases().get(i);
            if (item.getId() == phrase.getId()) {
                index = i;
                ownPhrase = item;
                break;
            }
        }
        // A phrase id absent from the own list sends nothing.
        if (index != -1) {
            EntityMap constraint = new EntityMap();
            constraint.putEntry(getTitle(), ownPhrase);
            constraint.putEntry(getDescription(), partner.getPhrases().get(index));

            MessageItem question = getCurrentItem();
            PhrasebookEntry entry = question.fetchMessage(false);
            int phrIndex = entry.getPhrIndex();
            int queIndex = entry.getQueNum();

            AnswerList vars = new AnswerList();
            vars.addAnswer(new AnswerList.Answer(getTitle(), owner.getPhrases().get(phrIndex).getTranslation(getLabel())));
            vars.addAnswer(new AnswerList.Answer(getDescription(), partner.getPhrases().get(phrIndex).getTranslation(getContentLanguage())));
            StatusMessage answerItem = GameItemFactory.createAnswerItem(chat.getName(), getLimit(), index, ownPhrase.getId(), queIndex, constraint,
                    vars, countIfMatched(queIndex), getStartItemId(), getStartItemValue(), null);
            // The spoken phrase message and its answer item are sent as a pair with time offsets 0
            // and 1.
            sendAudioPair(msg, answerItem);
        }
    }

    // 1 when the partner has not answered yet on the current question, or has already answered it.
    private int countIfMatched(int id) {
        MessageItem partnerLast = lastItemState(engine.getItemsOfKind(getPeerStepId())).second;
        MessageItem item = getCurrentItem();
        // With current question 3, a partner whose last item answers question 3 gives 1; a last
        // answer to question 2 gives 0.
        return partnerLast == null && id == item.fetchMessage(false).getQueNum()
                || partnerLast != null && partnerLast.getState() == EntityTypes.GameStepType.ANSWER_STEP_STATUS.getValue()
                && partnerLast.fetchMessage(false).getQueNum() == item.fetchMessage(false).getQueNum() ? 1 : 0;
    }

    /**
     * Differs from the flags-3 path of applyDecision only in taking the finish reason from the
     * caller.
     */
    @Override
    public void setGameStatus(EntityTypes.GameFinishReason action) {
        StatusMessage score = buildScore(getLimit());
        if (score == null)
            sendMessages(new StatusMessage[]{buildFinish(action)});
        else
            sendMessages(new StatusMessage[]{score, buildFinish(action)});
        emitPendingItems();
    }

    // Flags: 2 starts a round, 1 asks the next question, 3 finishes the game.
    private void applyDecision(StepDecision decision) {
        if (decision.getFlags() == 0)
            return;
        if (decision.getFlags() == 2) {
            PhrasebookLoader owner = engine.getThread(getLimit());
            if (owner == null)
                return;
            submitPair(decision.getIndex(), owner.getPhraseBook(), owner.getCategory(), owner.getCategory());
        } else if (decision.getFlags() == 1) {
            PhrasebookLoader owner = engine.getThread(getLimit());
            PhrasebookLoader partner = engine.getThread(getPeerStepId());
            if (owner == null || partner == null)
                return;
            StatusMessage question = buildQuestion(decision.getIndex(), engine.getItemsOfKind(getLimit()),
                    engine.getItemsOfKind(getPeerStepId()), owner.getPhrases(), partner.getPhrases());
            // A score precedes the question when the new question number is above 1, and only when
            // buildScore returns a map.
            if (question.sequenceNumber > 1) {
                StatusMessage score = buildScore(decision.getIndex());
                if (score == null)
                    sendMessages(new StatusMessage[]{question});
                else
                    sendMessages(new StatusMessage[]{score, question});
            } else
                sendMessages(new StatusMessage[]{question});
            emitPendingItems();
        } else if (decision.getFlags() == 3) {
            StatusMessage score = buildScore(getLimit());
            if (score == null)
                sendMessages(new StatusMessage[]{buildFinish(EntityTypes.GameFinishReason.FINISHED)});
            else
                sendMessages(new StatusMessage[]{score, buildFinish(EntityTypes.GameFinishReason.FINISHED)});
            emitPendingItems();
        }
    }

    /**
     * The partner id maps to the partner's code; any other value, including the local id, maps to
     * the local code.
     */
    private String getSpeakerLabel(int code) {
        return code == getPeerStepId() ? getDescription() : getTitle();
    }

    private void sendMessages(StatusMessage... items) {
        setStepState(32);
        List<MessageItem> result = new ArrayList<>();
        // Each item is shifted by its position in the batch (0, 1, ...), so a score and a question
        // sent together get distinct, increasing offsets.
        int offset = 0;
        for (StatusMessage item : items) {
            MessageEntry msg = (MessageEntry) prepareMessage((IMessage) TimeShifter.shiftDate(MessageFactory.createLocationMessage(item), offset++));
            applyIndex(msg, item.statusId);
            result.add(new MessageItem(msg));
            if (listener != null)
                listener.postMessage(msg);
        }
        // The whole batch is queued at once before each entry is prepared.
        dispatcher.enqueueItems(result);
        for (MessageItem e : result)
            prepareEntry(e.getChat());
    }

    private void sendAudioPair(TextMessage copy, StatusMessage message) {
        setStepState(32);
        // The phrase message gets offset 0 and the status item offset 1, keeping the answer after
        // the spoken phrase.
        MessageEntry tmpMsg = (MessageEntry) prepareMessage((IMessage) TimeShifter.shiftDate(MessageFactory.createPhraseMessage(copy,
                MessageFactory.MediaSource.CHAT_AUDIO, hasPendingStep(), Integer.valueOf(getStartItemId())), 0));
        MessageEntry statusMsg = (MessageEntry) prepareMessage((IMessage) TimeShifter.shiftDate(MessageFactory.createLocationMessage(message), 1));
        applyIndex(statusMsg, message.statusId);
        if (listener != null) {
            listener.postMessage(tmpMsg);
            listener.postMessage(statusMsg);
        }
        MessageItem tmpItem = new MessageItem(tmpMsg);
        MessageItem statusItem = new MessageItem(statusMsg);
        // Both items are queued together, and then each entry is prepared.
        dispatcher.enqueueItems(listOf(tmpItem, statusItem));
        prepareEntry(tmpMsg);
        prepareEntry(statusMsg);
    }

    /**
     * Sends a single phrasebook message at offset 0.
     */
    private void sendPhraseBook(PhraseBookMessage msg) {
        setStepState(32);
        MessageEntry tmpMsg = (MessageEntry) prepareMessage((IMessage) TimeShifter.shiftDate(MessageFactory.createPhraseBookMessage(msg), 0));
        if (listener != null)
            listener.postMessage(tmpMsg);
        MessageItem item = new MessageItem(tmpMsg);
        dispatcher.enqueueItems(listOf(item));
        prepareEntry(tmpMsg);
    }

    private MessageEntry applyIndex(MessageEntry msg, int index) {
        // Returns early when the status already equals the index, so the hash is set only on a
        // change.
        if (msg.getSendStatus() == index)
            return msg;
        msg.setSendStatus(index);
        msg.setHash(getSpeakerLabel(index));
        return msg;
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the argument array.
     */
    private List<MessageItem> listOf(MessageItem ... items) { return Arrays.asList(items); }

    /**
     * Scans the engine's items from newest to oldest and sends a delete packet for each
     * delete-flagged restricted item. Items with negative flags are skipped, and the scan stops at
     * the first forward item or the second question item. With newest-first items delete A,
     * question Q2, delete B, question Q1, deletes go out for A at offset 0 and B at offset 1, and
     * the scan stops at Q1.
     */
    private void emitPendingItems() {
        List<MessageItem> items = engine.getItems();
        int offset = 0;
        int requests = 0;
        for (int i = items.size() - 1; i >= 0; --i) {
            MessageItem item = items.get(i);
            if (item.getFlags() < 0)
                continue;
            if ((item.getFlags() & MessageFlags.FLAG_FORWARD) == MessageFlags.FLAG_FORWARD)
                return;
            else if ((item.getFlags() & MessageFlags.FLAG_QUESTION) == MessageFlags.FLAG_QUESTION && item.getState() == EntityTypes.GameStepType.QUESTION_STEP_STATUS.getValue()) {
                if (requests > 0)
                    return;
                ++requests;
            } else if ((item.getFlags() & MessageFlags.FLAG_DELETE) == MessageFlags.FLAG_DELETE && item.isRestricted()) {
                sendMessage(TimeShifter.shiftDate(MessageFactory.createDeletePacket(item.getOffset(), item.getLimit(), item.getChat().getBody()), offset++));
            }
        }
    }

    /**
     * Sends a forward packet for the newest forward-flagged item that does not need attention,
     * then stops, so at most one packet goes out; forward items that need attention are passed
     * over.
     */
    private void emitFinalMessage() {
        List<MessageItem> items = engine.getItems();
        for (int i = items.size() - 1; i >= 0; --i) {
            MessageItem item = items.get(i);
            if (item.getFlags() < 0)
                continue;
            else if ((item.getFlags() & MessageFlags.FLAG_FORWARD) == MessageFlags.FLAG_FORWARD && !item.needsAttention()) {
                sendMessage(TimeShifter.shiftDate(MessageFactory.createForwardPacket(item.getOffset(), item.getLimit(), item.getChat().getBody()), 0));
                return;
            }
        }
    }
}

/*
 * Builds the in-memory picture of one phrasebook game between the own user and a partner from
 * loaded and pushed chat entries. Batches arrive through addItems, addMessages, onMessagesLoaded,
 * putMessages or mergeItems. Items are split by flag into start entries and status entries, the
 * newest acceptable start entry becomes the start item, and status entries of the same game are
 * stored, sorted by ORDER and listed per user. Choosing a new start item wipes all derived state,
 * then rebuilds titles, counters and one PhrasebookLoader per user from it. Nothing here is
 * synchronized; AsyncDispatcher calls the update methods from its single executor thread.
 */
package com.zenvitor.android.servers.dispatch;

import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.zenvitor.android.common.entities.phrasebook.EPhraseBookContentOrder;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.loaders.messages.LoadResult;
import com.zenvitor.android.messages.ChatMessageBase;
import com.zenvitor.android.messages.MessageData;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.chat.model.PhrasebookEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class ConversationState implements PhrasebookLoader.Callback {
    /**
     * If both items have an offset of at least 1, they are ordered by compareDate. Otherwise the
     * larger offset comes first, so a positioned item sorts before any item with offset 0 or less,
     * and 0 sorts before -1. Example: offsets 5 and 0 give -1, which puts the offset-5 item first.
     */
    private static final Comparator<MessageItem> ORDER = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((MessageItem) o1, (MessageItem) o2);
        }

        public int compareItems(MessageItem item1, MessageItem item2) {
            int result;
            if (item1.getOffset() >= 1 && item2.getOffset() >= 1) {
                result = item1.compareDate(item2.getDate());
            } else if (item1.getOffset() == item2.getOffset()) {
                result = 0;
            } else if (item1.getOffset() > item2.getOffset()) {
                result = -1;
            } else {
                result = 1;
            }
            return result;
        }
    };
    private ProfileView ownUser;
    private ProfileView partnerUser;
    /**
     * One PhrasebookLoader per user id as passed to getThread; cleared whenever the start item
     * changes.
     */
    private SparseArray<PhrasebookLoader> threads;
    /**
     * Items whose phrasebook data feed the loaders, keyed by each item's getCount value, which the
     * code compares with the user ids.
     */
    private SparseArray<MessageItem> itemsById;
    private List<MessageItem> items;
    /**
     * Cache of items keyed by positive offset, filled lazily by indexByMessageId.
     */
    private SparseArray<MessageItem> itemsByMessageId;
    /**
     * Per-user item lists keyed by the same getCount value; getItemsOfKind creates any missing
     * list.
     */
    private SparseArray<List<MessageItem>> itemsByKind;
    private MessageItem startItem;
    private MessageItem latestItem;
    private MessageItem questionItem;
    private int startId;
    private int startCode;
    /**
     * Stays -1 until a start item is set. After that, loaded entries whose related game id is
     * below it are skipped, and a start candidate with a limit needs an offset above it.
     */
    private int threshold = -1;
    private List<EPhraseBookContentOrder> contentOrder;
    private Integer difficulty;
    private String ownTitle;
    private String ownSubtitle;
	private String ownLanguage;
    private String partnerTitle;
    private String partnerSubtitle;
	private String partnerLanguage;
	private int ownUserId;
	private String ownCode;
	private int partnerUserId;
	private String partnerCode;
    private boolean testMode;
    private List<Integer> questionIds;
    /**
     * Set only while threshold is -1: true when the batch that arrived held any items.
     */
    private boolean earlierExists;
    private DrainListener drainListener;
	private ProfileContext profile;

    public ConversationState(ProfileContext profile, ProfileView ownUser, ProfileView partnerUser) {
	    this.ownUserId = ownUser.getId();
	    this.partnerUserId = partnerUser.getId();

	    this.ownUser = ownUser;
	    this.partnerUserId = partnerUser.getId();
	    this.ownCode = ownUser.getUserId();
	    this.partnerCode = partnerUser.getUserId();

	    this.partnerUser = partnerUser;
        threads = new SparseArray<PhrasebookLoader>();
        itemsById = new SparseArray<MessageItem>();
        items = new ArrayList<MessageItem>();
        itemsByMessageId = new SparseArray<MessageItem>();
        itemsByKind = new SparseArray<List<MessageItem>>();
        // Test mode depends only on comparing the partner's user id with a fixed value.
        testMode = partnerUser.getUserId().equals("1234");
	    this.profile = profile;
    }

    public void setDrainListener(DrainListener listener) {
        drainListener = listener;
    }

    public List<MessageItem> getItems() {
        return items;
    }

    public Integer getDifficulty() {
        return difficulty;
    }

    public String getOwnTitle() {
        return ownTitle;
    }

    public String getPartnerTitle() {
        return partnerTitle;
    }

    public String getOwnSubtitle() {
        return ownSubtitle;
    }

    public String getPartnerSubtitle() {
        return partnerSubtitle;
    }

    public boolean isEarlierExists() {
        return earlierExists;
    }

	public int getOwnUserId() {
		return ownUserId;
	}

	public String getOwnCode(){
		return ownCode;
	}

	public int getPartnerUserId() {
		return partnerUserId;
	}

	public String getPartnerCode(){
		return partnerCode;
	}

    public int getStartId() {
        return startId;
    }

    public int getStartCode() {
        return startCode;
    }

    public MessageItem getQuestionItem() {
        return questionItem;
    }

    public MessageItem getStartItem() {
        return startItem;
    }

    /**
     * Like getStartItemId, this needs hasStartItem() to be true, because startItem is used without
     * a null check.
     */
    public int getStartItemValue() {
        return startItem.getLimit();
    }

    public List<Integer> getQuestionIds() {
        return questionIds;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public boolean hasStartItem() {
        return startItem != null;
    }

    /**
     * True when the last item in sort order still lacks a positive offset or limit; false when the
     * list is empty.
     */
    public boolean isLastItemIncomplete() {
        if (!items.isEmpty()) {
            MessageItem item = items.get(items.size() - 1);
            return item.getOffset() < 1 || item.getLimit() < 1;
        } else
            return false;
    }

    public int getStartItemId() {
        return startItem.getOffset();
    }

    public boolean hasLatestItem() {
        return hasStartItem() && latestItem != null;
    }

    public boolean isSameTitle() {
        // False while ownTitle is null, for example right after setStartItem.
        return ownTitle != null && ownTitle.equals(partnerTitle);
    }

    public void clearStartItem() {
        setStartItem(null);
    }

    public List<EPhraseBookContentOrder> getContentOrder() {
        // Built lazily and cached until setStartItem clears it. A null result is not cached, so it
        // is worked out again on later calls. Easy and medium phrase styles both give
        // transcription then text; every other style gives text only.
        if (contentOrder == null) {
            if (startItem == null || difficulty == null || difficulty == EntityTypes.PhraseDifficulty.NONE.getValue())
                return null;
            contentOrder = new ArrayList<EPhraseBookContentOrder>();
            PhrasebookEntry message = startItem.fetchMessage(false);
            int style = message.getPhraseStyle();
            if (style == EntityTypes.PhraseDifficulty.EASY.getValue()) {
                contentOrder.add(EPhraseBookContentOrder.TRANSCRIPTION);
                contentOrder.add(EPhraseBookContentOrder.TEXT);
            } else if (style == EntityTypes.PhraseDifficulty.MEDIUM.getValue()) {
                contentOrder.add(EPhraseBookContentOrder.TRANSCRIPTION);
                contentOrder.add(EPhraseBookContentOrder.TEXT);
            } else {
                contentOrder.add(EPhraseBookContentOrder.TEXT);
            }
        }
        return contentOrder;
    }

	public String getPartnerLanguage(){
		// The locale is read afresh on every call. If reading it throws, the last value is kept,
		// and "en" is used only when no value was stored yet.
		try {
			partnerLanguage = partnerUser.getActiveMomentFilter().getLocale();
		} catch (Exception ex) {
			if (TextUtils.isEmpty(partnerLanguage))
				partnerLanguage = "en";
			AppLogger.logUntaggedError(ex);
		}
		return partnerLanguage;
	}

	public String getOwnLanguage(){
		try {
			ownLanguage = ownUser.getActiveMomentFilter().getLocale();
		} catch (Exception ex) {
			if (TextUtils.isEmpty(ownLanguage))
				ownLanguage = "en";
			AppLogger.logUntaggedError(ex);
		}
		return ownLanguage;
	}

    /**
     * Never returns null: a missing list is created and stored, so callers can append to the
     * returned list and the additions are kept.
     */
    public List<MessageItem> getItemsOfKind(int id) {
        List<MessageItem> list = itemsByKind.get(id);
        if (list == null)
            itemsByKind.put(id, list = new ArrayList<MessageItem>());
        return list;
    }

    public void addItems(List<MessageItem> newItems) {
        SparseArray<List<MessageItem>> groups = groupByKind(newItems);
        addItemsByKind(groups);
    }

    /**
     * Incoming entries are added first so that outgoing messages in the same batch can attach to
     * items created from it. Each outgoing message goes to the item whose offset equals its server
     * time; a message with no such item is dropped.
     */
    public void addMessages(List<IMessage> src) {
        List<ChatMessage> outgoing = new ArrayList<ChatMessage>();
        List<MessageItem> incoming = new ArrayList<MessageItem>();
        for (IMessage m : src)
            if (m.isOutgoing())
                outgoing.add((ChatMessage) m);
            else
                incoming.add(new MessageItem((MessageEntry) m));
        SparseArray<List<MessageItem>> groups = groupByKind(incoming);
        addItemsByKind(groups);
        SparseArray<MessageItem> itemsByCount = indexByMessageId();
        if (outgoing.size() > 0 && itemsByCount.size() > 0) {
            for (ChatMessage m : outgoing) {
                MessageItem item = itemsByCount.get(m.getServerTime());
                if (item != null)
                    item.add(m);
            }
        }
    }

    /**
     * Scans from the end of items and stops at the first offset already cached, on the assumption
     * that everything before it was indexed on an earlier call. Items without a positive offset
     * are skipped. The scan runs only while the cache holds fewer entries than items.
     */
    private SparseArray<MessageItem> indexByMessageId() {
        if (itemsByMessageId.size() < items.size()) {
            for (int i = items.size() - 1; i >= 0; i--) {
                MessageItem item = items.get(i);
                if (item.getOffset() > 0) {
                    if (itemsByMessageId.get(item.getOffset()) != null)
                        break;
                    itemsByMessageId.put(item.getOffset(), item);
                }
            }
        }
        return itemsByMessageId;
    }

    public void onMessagesLoaded(LoadResult loadResult) {
        if (loadResult == null)
            return;
        // Returns early only when both the list and the map are null or empty.
        if (loadResult.getMessageList() == null || loadResult.getMessageList().isEmpty())
            if (loadResult.getMessageMap() == null || loadResult.getMessageMap().isEmpty())
                return;
        Pair<Set<String>, Set<Integer>> subjects = collectKnown();
        List<MessageItem> newItems = null;
        if (loadResult.getMessageList() != null && !loadResult.getMessageList().isEmpty()) {
            newItems = new ArrayList<MessageItem>();
            // The list is walked backwards from its last entry, keeping only locked entries. The
            // walk stops at the first entry whose related game id is below threshold, so entries
            // earlier in the list are never looked at.
            for (int i = loadResult.getMessageList().size() - 1; i >= 0; i--) {
                MessageData data = loadResult.getMessageList().get(i);
                if (data.isLocked()) {
                    MessageItem item = ((ChatMessageBase) data).getSession();
                    if (item.fetchMessage(false).getRelGameId() < threshold)
                        break;
                    newItems.add(item);
                }
            }
        }
        Map<String, MessageItem> merges = null;
        if (loadResult.getMessageMap() != null && !loadResult.getMessageMap().isEmpty()) {
            merges = new HashMap<String, MessageItem>();
            Collection<MessageData> list = loadResult.getMessageMap().values();
            for (MessageData data : list) {
                MessageItem item = ((ChatMessageBase) data).getSession();
                if (item.fetchMessage(false).getRelGameId() < threshold)
                    continue;
                // A map entry counts as new only if its subject is unknown and it has a positive
                // offset that has not been seen yet; otherwise it is merged by subject.
                if (!subjects.first.contains(item.getSubject()) && item.getOffset() > 0 && !subjects.second.contains(item.getOffset())) {
                    if (newItems == null) newItems = new ArrayList<MessageItem>();
                    newItems.add(item);
                } else {
                    merges.put(item.getSubject(), item);
                }
            }
        }
        boolean addItems = newItems != null && !newItems.isEmpty();
        boolean mergeItems = merges != null && !merges.isEmpty();
        if (addItems || mergeItems) {
            if (addItems) {
                // List entries were not checked against the known set, so any new item whose
                // offset or subject is already known is moved into merges here. Walking backwards
                // keeps the indices valid while removing, and an existing merge for the same
                // subject is kept.
                for (int i = newItems.size() - 1; i >= 0; i--) {
                    MessageItem item = newItems.get(i);
                    if ((item.getOffset() > 0 && subjects.second.contains(item.getOffset())) || subjects.first.contains(item.getSubject())) {
                        newItems.remove(i);
                        if (!mergeItems) {
                            merges = new HashMap<String, MessageItem>();
                            mergeItems = true;
                        }
                        if (!merges.containsKey(item.getSubject()))
                            merges.put(item.getSubject(), item);
                    }
                }
            }
            if (addItems && !newItems.isEmpty()) {
                SparseArray<List<MessageItem>> groups = groupByKind(newItems);
                addItemsByKind(groups);
            }
            if (mergeItems) {
                mergeItems(merges);
            }
        }
    }

    /**
     * Snapshot of the subjects and positive offsets currently in items, used to tell new entries
     * from updates.
     */
    private Pair<Set<String>, Set<Integer>> collectKnown() {
        Set<String> subjects = new HashSet<String>();
        Set<Integer> offsets = new HashSet<Integer>();
        for (MessageItem item : items) {
            subjects.add(item.getSubject());
            if (item.getOffset() > 0) {
                offsets.add(item.getOffset());
            }
        }
        return new Pair<Set<String>, Set<Integer>>(subjects, offsets);
    }

    /**
     * Only incoming entries are used, keyed by their extra value; outgoing ones are ignored.
     */
    public void putMessages(List<IMessage> src) {
        Map<String, MessageItem> merges = new HashMap<String, MessageItem>();
        for (IMessage m : src)
            if (!m.isOutgoing()) {
                merges.put(m.getExtra(), new MessageItem((MessageEntry) m));
            }
        mergeItems(merges);
    }

    /**
     * Only updates items that already exist. Each merge is copied into the item with the same
     * subject and removed from the caller's map; unmatched merges are dropped. Example: merges for
     * a and b over items [x, a, y, b] copy b, skip y, copy a, then stop before x because the map
     * is empty.
     */
    public void mergeItems(Map<String, MessageItem> merges) {
        if (merges == null || merges.isEmpty() || items.isEmpty())
            return;
        // A merge for the start item's subject can raise threshold to that merge's offset.
        if (startItem != null) {
            MessageItem item = merges.get(startItem.getSubject());
            if (item != null)
                threshold = Math.max(item.getOffset(), threshold);
        }
        {
            ListIterator<MessageItem> iter = items.listIterator(items.size());
            while (iter.hasPrevious() && !merges.isEmpty()) {
                MessageItem src = iter.previous();
                MessageItem dst = merges.remove(src.getSubject());
                if (dst != null)
                    src.copyFrom(dst);
            }
        }
        // Copying can change dates or offsets, so the full list and both per-user lists are sorted
        // again.
        Collections.sort(items, ORDER);
        Collections.sort(getItemsOfKind(ownUserId), ORDER);
        Collections.sort(getItemsOfKind(partnerUserId), ORDER);
    }

    /**
     * Group 0 holds start entries and group 1 holds status entries, as produced by groupByKind.
     */
    private void addItemsByKind(SparseArray<List<MessageItem>> groups) {
        if (threshold == -1)
            earlierExists = groups.size() > 0;
        boolean stateProcessed = false;
        MessageItem startItem = this.startItem;
        MessageItem firstItem = null;
        MessageItem startStatus = null;
        MessageItem finishStatus = null;
        MessageItem questStatus = null;
        {
            List<MessageItem> startMessages = groups.get(0);
            if (startMessages != null && !startMessages.isEmpty()) {
                // Only the last start entry of the batch is a candidate. It wins if its offset is
                // larger than the current start item's, and, when its limit is at least 1 and a
                // threshold is set, its offset must also be above that threshold.
                firstItem = startMessages.get(startMessages.size() - 1);
                if ((startItem == null || startItem.getOffset() < firstItem.getOffset())
                        && (firstItem.getLimit() < 1 || threshold == -1 || threshold < firstItem.getOffset())) {
                    startItem = firstItem;
                    threshold = Math.max(firstItem.getOffset(), threshold);
                }
            }
        }
        List<MessageItem> newItems = new ArrayList<MessageItem>();
        {
            if (startItem != null) {
                // Status entries are handled only when a start item exists, either the current one
                // or the candidate just picked.
                List<MessageItem> statusMessages = groups.get(1);
                if (statusMessages != null && !statusMessages.isEmpty()) {
                    stateProcessed = true;
                    int actualId = startItem.getOffset();
                    List<MessageItem> startMessages = new ArrayList<MessageItem>();
                    List<MessageItem> partnerMessages = new ArrayList<MessageItem>();
                    Pair<Set<String>, Set<Integer>> subjects = collectKnown();
                    // Собираем состояния по гейму (ид нашего первого), складываем во множитлетние массивы - дабы не дублировать.
                    for (int i = statusMessages.size() - 1; i >= 0; i--) {
                        MessageItem item = statusMessages.get(i);
                        // The scan stops at the first entry, counting from the end, that belongs
                        // to a game id other than the start item's offset.
                        if (item.fetchMessage(false).getRelGameId() == actualId) {
                            if ((item.getOffset() <= 0 || !subjects.second.contains(item.getOffset())) && !subjects.first.contains(item.getSubject())) {
                                // Because the scan runs backwards, the first start, finish and
                                // question status seen is the latest in the batch. Only flagged
                                // entries feed these statuses and the per-user lists, but every
                                // unknown entry of the game goes into newItems, which keeps batch
                                // order by inserting at the front.
                                if ((item.getFlags() & MessageFlags.FLAG_32768) == MessageFlags.FLAG_32768) {
                                    if (startStatus == null && item.getState() == EntityTypes.GameStepType.START_STATUS.getValue()) {
                                        startStatus = item;
                                    } else if (finishStatus == null && item.getState() == EntityTypes.GameStepType.FINISH_STEP_STATUS.getValue()) {
                                        finishStatus = item;
                                    } else if (questStatus == null && item.getState() == EntityTypes.GameStepType.QUESTION_STEP_STATUS.getValue()) {
                                        questStatus = item;
                                    }
                                    if (item.getCount() == ownUserId)
                                        startMessages.add(0, item);
                                    else if (item.getCount() == partnerUserId)
                                        partnerMessages.add(0, item);
                                }
                                newItems.add(0, item);
                            }
                        } else
                            break;
                    }
                    if (finishStatus == null) { // Inclomplete game
                        // setStartItem clears items and the per-user lists, so it has to run
                        // before newItems and the collected per-user entries are stored below.
                        if (this.startItem == null || this.startItem.getOffset() < startItem.getOffset()) {
                            setStartItem(startItem);
                            newItems.add(0, startItem);
                        }
                        // Последнее состояние игры
                        if (startStatus != null)
                            setLatestItem(startStatus);
                        // Последнее состояние игры по времени, строго позже изветного
                        if (questStatus != null && (questionItem == null || questionItem.fetchMessage(false).getQueNum() < questStatus.fetchMessage(false).getQueNum())) {
                            // The question only moves forward to a higher question number, and
                            // questionIds takes the new question's getQueSaltIx value.
                            questionItem = questStatus;
                            questionIds = questionItem.fetchMessage(false).getQueSaltIx();
                        }
                    }
                    // Nothing is stored while no start item is set, for example when a finished
                    // batch came with only a candidate start item.
                    if (this.startItem != null) {
                        items.addAll(newItems);
                        Collections.sort(items, ORDER);
                        List<MessageItem> startOwnMessages = getItemsOfKind(ownUserId);
                        startOwnMessages.addAll(startMessages);
                        Collections.sort(startOwnMessages, ORDER);
                        List<MessageItem> startPartnerMessages = getItemsOfKind(partnerUserId);
                        startPartnerMessages.addAll(partnerMessages);
                        Collections.sort(startPartnerMessages, ORDER);
                    }
                }
            }
        }
        // Without status entries, newItems is empty here, so after setStartItem resets everything
        // only the start item itself is stored.
        if (!stateProcessed && startItem != null && (this.startItem == null || this.startItem.getOffset() < startItem.getOffset())) {
            setStartItem(startItem);
            newItems.add(0, startItem);
            items.addAll(newItems);
            Collections.sort(items, ORDER);
        }
    }

    /**
     * Only moves forward to a larger offset. The new latest item is registered for its user,
     * updates that user's title and subtitle, starts or checks the user's loader, and may update
     * the counters.
     */
    private void setLatestItem(MessageItem latestItem) {
        if (this.latestItem == null || this.latestItem.getOffset() < latestItem.getOffset()) {
            this.latestItem = latestItem;
            itemsById.put(this.latestItem.getCount(), this.latestItem);
            applyItemState(this.latestItem);
            getThread(this.latestItem.getCount());
            applyItemCounters(this.latestItem);
        }
    }

    private void applyItemState(MessageItem messageItem) {
        PhrasebookEntry phrasebook = messageItem.fetchMessage(false);
        if (messageItem.getCount() == ownUserId) {
            ownTitle = phrasebook.getPbLocale();
            ownSubtitle = phrasebook.getUserLang();
        } else {
            partnerTitle = phrasebook.getPbLocale();
            partnerSubtitle = phrasebook.getUserLang();
        }
    }

    /**
     * Puts items flagged with FLAG_16384 under key 0 and all others under key 1, keeping input
     * order; an empty input gives an empty array.
     */
    private SparseArray<List<MessageItem>> groupByKind(List<MessageItem> newItems) {
        SparseArray<List<MessageItem>> groups = new SparseArray<List<MessageItem>>();
        for (MessageItem item : newItems)
            if ((item.getFlags() & MessageFlags.FLAG_16384) == MessageFlags.FLAG_16384) {
                if (groups.get(0) == null)
                    groups.put(0, new ArrayList<MessageItem>());
                groups.get(0).add(item);
            } else {
                if (groups.get(1) == null)
                    groups.put(1, new ArrayList<MessageItem>());
                groups.get(1).add(item);
            }
        return groups;
    }

    /**
     * Resets every derived field and cache, including items. A non-null start item then sets
     * threshold to its offset, takes difficulty from its phrase style and registers itself for its
     * user. Passing null leaves threshold unchanged.
     */
    private void setStartItem(MessageItem item) {
        startItem = item;
        latestItem = null;
        questionItem = null;
        questionIds = null;
        difficulty = null;
        startId = 0;
        startCode = 0;
        contentOrder = null;

        ownTitle = null;
        ownSubtitle = null;
        partnerTitle = null;
        partnerSubtitle = null;

        itemsById.clear();
        threads.clear();

        items.clear();
        itemsByMessageId.clear();
        itemsByKind.clear();

        if (this.startItem != null) {
            threshold = this.startItem.getOffset();
            difficulty = this.startItem.fetchMessage(false).getPhraseStyle();
            itemsById.put(this.startItem.getCount(), this.startItem);
            applyItemState(this.startItem);
            getThread(this.startItem.getCount());
            applyItemCounters(this.startItem);
        } else
            itemsById.clear();
    }

    /**
     * The own user's item always overwrites the ids, while another user's item sets them only
     * while both are still 0. So with a partner start item followed by an own status, the own ids
     * win.
     */
    private void applyItemCounters(MessageItem item) {
        PhrasebookEntry phrasebook = item.fetchMessage(false);
        if ((item.getCount() == ownUserId) || (startId == 0 && startCode == 0)) {
            startId = phrasebook.getPbId();
            startCode = phrasebook.getCatId();
        }
    }

    /**
     * Returns the user's loader only once it is ready and null otherwise, starting or restarting
     * loaders along the way, so callers poll it.
     */
    public PhrasebookLoader getThread(int ownerId) {
        if (startItem == null)
            return null;
        MessageItem item = itemsById.get(ownerId);
        if (item == null)
            return null;
        int pbId = 0;
        int catId = 0;
        String localeCode = "";
        String userLangCode = "";
        // Phrasebook parameters come only from start entries or start-status entries; any other
        // item gives null.
        if ((item.getFlags() & MessageFlags.FLAG_16384) == MessageFlags.FLAG_16384
                || item.getState() == EntityTypes.GameStepType.START_STATUS.getValue()) {
            PhrasebookEntry phrasebook = item.fetchMessage(false);
            pbId = phrasebook.getPbId();
            catId = phrasebook.getCatId();
            localeCode = phrasebook.getPbLocale();
            userLangCode = phrasebook.getUserLang();
        }
        if (pbId == 0 || catId == 0 || TextUtils.isEmpty(localeCode) || TextUtils.isEmpty(userLangCode))
            return null;
        PhrasebookLoader thread = threads.get(ownerId);
        // A missing loader, or one built for a different pbId and catId, is replaced and started,
        // and this call still returns null.
        if (thread == null) {
	        thread = new PhrasebookLoader(profile, this, pbId, catId, localeCode, userLangCode);
            threads.put(ownerId, thread);
            thread.start();
            return null;
        } else {
            if (!thread.matches(pbId, catId)) {
	            thread = new PhrasebookLoader(profile, this, pbId, catId, localeCode, userLangCode);
                threads.put(ownerId, thread);
                thread.start();
                return null;
            } else if (thread.isLoading()) {
                return null;
            } else if (!thread.isReady()) {
                thread.start();
                return null;
            } else {
                return thread;
            }
        }
    }

    @Override
    public void onDone() {
        for (int i = 0; i < itemsById.size(); i++) {
            PhrasebookLoader thread = getThread(itemsById.keyAt(i));
            if (thread == null)
                return;
        }
        if (drainListener != null) {
            drainListener.onDrained();
        }
    }

    public interface DrainListener {
        void onDrained();
    }
}

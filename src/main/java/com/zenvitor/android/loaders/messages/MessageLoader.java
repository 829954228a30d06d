/*
 * Loads a room's messages for display or sync callers. load reads request bits; fillMessages works
 * out a position range from the direction and the cursor's first and last items, reads stored
 * items for it, checks with fetchMissing that every position is present, and asks the SyncHost to
 * fetch gaps before reading again. The final items become plain updates or cells, while
 * trackBounds moves the cursor's first and last items, the state every later load reads.
 * buildUpdateMap and buildMessageMap instead build subject-keyed maps for an explicit id list.
 */
package com.zenvitor.android.loaders.messages;

import android.os.Bundle;
import android.util.Pair;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.IntRange;
import com.zenvitor.android.messages.BaseMessageCell;
import com.zenvitor.android.messages.MessageData;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.android.servers.chat.MessageCursor;
import com.zenvitor.chat.messaging.SyncHost;
import com.zenvitor.chat.state.ChatUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads a cursor's messages from the local store and asks the sync host to fill gaps. It builds
 * either plain MessageItem updates (loadSimple) or display cells (load).
 */
public class MessageLoader {
    /**
     * Each filter holds a single flag and is tested against an item's flags with hasOnly; items it
     * matches are handled apart from ordinary messages.
     */
    private static final com.zenvitor.chat.state.MessageFlags hiddenMsgFilter = new com.zenvitor.chat.state.MessageFlags(com.zenvitor.chat.state.MessageFlags.FLAG_HIDDEN);
    private static final com.zenvitor.chat.state.MessageFlags removedMsgFilter = new com.zenvitor.chat.state.MessageFlags(com.zenvitor.chat.state.MessageFlags.FLAG_REMOVED);
    private static final com.zenvitor.chat.state.MessageFlags pendingMsgFilter = new com.zenvitor.chat.state.MessageFlags(com.zenvitor.chat.state.MessageFlags.FLAG_PENDING);

    private MessageCursor source;
    private ProfileContext account;
    /**
     * Set by loadSimple and never cleared, so once set every later load on this instance also
     * yields plain updates; while false, requests with bit 2 or 4 need source to be a ChatRoom,
     * since the cell paths cast it.
     */
    private boolean simpleSource;

    public MessageLoader(MessageCursor source, ProfileContext account) {
        this.source = source;
        this.account = account;
    }

    /**
     * Steps an offset back by five, never below 1, and maps 0 to 1: 12 gives 7, and 3 gives 1.
     */
    public static int adjustOffset(int offset) {
        return offset == 0 ? 1 : Math.max(offset - 5, 1);
    }

    /**
     * Lets a cursor that is not a ChatRoom be loaded, since results stay as MessageItem updates.
     */
    public LoadResult loadSimple(Bundle... params) {
        simpleSource = true;
        return load(params);
    }

    /**
     * params[0] must be present. Bit 1 loads the chat, bit 2 fills the list and bit 4 builds the map
     * from "MessageUpdates"; the list goes first, as the map moves the cursor's bounds past the
     * messages it names. Any exception is logged, and the partly filled result is returned.
     */
    public LoadResult load(Bundle... params) {
        LoadResult result = new LoadResult();
        try {
            Bundle args = params[0];
            // A missing "What" reads as 0, so nothing is loaded and an empty result comes back.
            MessageFlags messageFlags = new MessageFlags(args.getInt("What", 0));
            if (messageFlags.hasFlags(1)) {
                result.setChat(findChat(source.getChat().getName()));
            }
            if (messageFlags.hasFlags(2)) {
                fillMessages(result, args);
            }
            if (messageFlags.hasFlags(4)) {
                // In the else branch the cast to ChatRoom throws for a plain cursor; load's catch
                // logs it and the map stays empty.
                if (simpleSource)
                    result.setUpdateMap(buildUpdateMap(args, source));
                else
                    result.setMessageMap(buildMessageMap(args, (ChatRoom) source));
            }
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return result;
    }

    private void fillMessages(LoadResult result, Bundle args) {
        // The int indexes the enum's constants, 0 by default; an index out of range throws, is
        // caught in load and leaves no messages.
        MessageDirection direction = MessageDirection.values()[args.getInt("Direction", 0)];
        result.setDirection(direction);

        // Both default to -1; the explicit range is used only when From is 0 or more and To is
        // above 0.
        int startPosition = args.getInt("From", -1);
        int endPosition = args.getInt("To", -1);
        List<MessageItem> list = new ArrayList<>();
        // The flag means every position was found; it stays false until fetchMissing has checked.
        Pair<Boolean, IntRange> space = new Pair<>(false, collectRange(direction, list, startPosition, endPosition));
        SyncHost syncHost = account.getChatClient();
        // Built once from the first list, as each item's offset plus its id set, and reused for
        // every later request.
        Set<Integer> removedIds = null;

        // Ask the server for missing messages a limited number of times, then reload the local range
        int counter = 5;
        while (!space.second.isInvalid() && counter > 0) {
            space = fetchMissing(list, space.second);
            if (space.first)
                break;
            counter--;
            try {
                if (removedIds == null) {
                    removedIds = new HashSet<>();
                    for (MessageItem ch : list) {
                        removedIds.add(ch.getOffset());
                        Set<Integer> idSet = ch.getIdSet();
                        if (idSet != null)
                            removedIds.addAll(idSet);
                    }
                }
                ChatUpdate chatUpdate = new ChatUpdate();
                chatUpdate.setChat(source.getChat());
                chatUpdate.setIconId(source.getChat().getName());
                chatUpdate.setRemovedIds(removedIds);
                chatUpdate.setStartNumber(space.second.start);
                // The end number sent is one past the range's end, while the start is sent as it
                // is.
                chatUpdate.setEndNumber(space.second.end + 1);
                chatUpdate.setLastPositionIndex(source.getLastPositionIndex());
                // The list is re-read only if the host accepts the update, and collectRange
                // recomputes the range from the request and the cursor, not from the range
                // fetchMissing returned.
                if (syncHost.submitMessage(chatUpdate)) {
                    list = new ArrayList<>();
                    space = new Pair<>(space.first, collectRange(direction, list, startPosition, endPosition));
                }
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
        }
        // Items are added only after success or five tries; if the first range is invalid the loop
        // never runs and nothing is added.
        if (space.first || counter <= 0) {
            if (simpleSource)
                addPlainUpdates(list, source, result);
            else
                addMessages(list, (ChatRoom) source, result, direction);
        }
    }

    /**
     * Picks the position range and appends its stored items to list. A given From and To are used
     * as is; forward continues after the cursor's last item up to the max position, and backward
     * ends just below the first item and starts 30 positions lower.
     */
    private IntRange collectRange(MessageDirection direction, List<MessageItem> list, int startPosition, int endPosition) {
        com.zenvitor.chat.state.ChatRoom room = source.getChat();
        // True when nothing has been loaded yet; then the store query that takes FLAG_ENTRY is
        // used.
        boolean mustIncludeEntry = source.getLastItem() == null && source.getFirstItem() == null;
        IntRange iRange = null;
        int rangeUpperBound = source.getMaxPosition();
        // A max position of 0 becomes 1, so a forward range never ends at 0.
        if (rangeUpperBound == 0)
            rangeUpperBound = 1;
        if (startPosition >= 0 && endPosition > 0) {
            iRange = new IntRange(startPosition, endPosition);
        } else if (direction == MessageDirection.FORWARD) {
            MessageItem lastItem = source.getLastItem();
            if (lastItem != null) {
                // Last limit 40 with max 50 gives 41..50; limit 50 gives 50..50; a limit above the
                // max gives EMPTY.
                if (lastItem.getLimit() < rangeUpperBound)
                    iRange = new IntRange(lastItem.getLimit() + 1, rangeUpperBound);
                else if (lastItem.getLimit() == rangeUpperBound) {
                    iRange = new IntRange(lastItem.getLimit(), rangeUpperBound);
                } else
                    iRange = IntRange.EMPTY;
            } else {
                iRange = new IntRange(source.getMinPosition(), rangeUpperBound);
            }
        } else {
            MessageItem prevItem = source.getFirstItem();
            // Uses the first item's limit minus 1 only when that item's offset is positive;
            // otherwise the max position.
            int upperBound = prevItem != null && prevItem.getOffset() > 0 ? prevItem.getLimit() - 1 : source.getMaxPosition();
            int lowerBound;
            if (upperBound >= 1) {
                // Upper 100 gives 70..100; upper 20 gives 1..20, as 20 minus 30 is negative; the
                // start is then raised to the min position if lower.
                lowerBound = upperBound - 30 >= 0 ? upperBound - 30 : 1;
                int minPosition = source.getMinPosition();
                lowerBound = lowerBound < minPosition ? minPosition : lowerBound;
                iRange = new IntRange(lowerBound, upperBound);
            } else {
                // An upper bound below 1 gives EMPTY, so no store read happens.
                iRange = IntRange.EMPTY;
            }
        }
        if (!iRange.isInvalid()) {
            if (mustIncludeEntry)
                list.addAll(account.getSettings().getMessageStore().getMessagesBefore(room.getId(), iRange.start, iRange.end, com.zenvitor.chat.state.MessageFlags.FLAG_ENTRY));
            else
                list.addAll(account.getSettings().getMessageStore().getMessagesInRange(room.getId(), iRange.start, iRange.end));
        }
        return iRange;
    }

    private com.zenvitor.chat.state.ChatRoom findChat(String chatId) {
        return account.getSettings().getChatStore().findChat(chatId, false);
    }

    /**
     * Keys by subject, so a later item with the same subject replaces an earlier one. Items
     * matched by the hidden, removed or pending filter are left out, and, unlike buildMessageMap,
     * cursor bounds are not moved.
     */
    private Map<String, MessageItem> buildUpdateMap(Bundle extras, MessageCursor source) {
        List<Integer> idList = extras.getIntegerArrayList("MessageUpdates");
        Map<String, MessageItem> updateMap;
        if (idList != null && idList.size() != 0) {
            updateMap = new HashMap<>();
            List<MessageItem> list = account.getSettings().getMessageStore().getMessagesByIds(source.getChat().getId(), idList);
            for (MessageItem ci : list) {
                if (!hiddenMsgFilter.hasOnly(ci.getFlags())
                        && !removedMsgFilter.hasOnly(ci.getFlags())
                        && !pendingMsgFilter.hasOnly(ci.getFlags())) {
                    updateMap.put(ci.getSubject(), ci);
                }
            }
        } else
            updateMap = new HashMap<>();
        return updateMap;
    }

    /**
     * Builds display cells for the listed ids. The order of checks matters: bounds move first for
     * every item, hidden items are applied to the room, removed ones become children of the last
     * kept item, and pending ones are kept only once fully sent.
     */
    private Map<String, MessageData> buildMessageMap(Bundle extras, ChatRoom source) {
        List<Integer> idList = extras.getIntegerArrayList("MessageUpdates");
        Map<String, MessageData> messageMap;
        if (idList != null && idList.size() != 0) {
            messageMap = new HashMap<>();
            MessageItem prevItem = null;
            List<MessageItem> list = account.getSettings().getMessageStore().getMessagesByIds(source.getChat().getId(), idList);
            for (MessageItem ci : list) {
                updateBounds(ci, source);
                if (handleHidden(ci, source)) {
                    continue;
                }
                if (chainUpdate(ci, prevItem)) {
                    continue;
                }
                if (isPendingUpdate(ci) && !isFullySent(ci)) {
                    continue;
                }
                messageMap.put(ci.getSubject(), BaseMessageCell.createCell(ci, source));
                // Advances only on kept items, so a removed item hangs on the last kept one;
                // removed items before any kept item are dropped.
                prevItem = ci;
            }
        } else
            messageMap = new HashMap<>();
        return messageMap;
    }

    private boolean handleHidden(MessageItem ci, ChatRoom source) {
        if (hiddenMsgFilter.hasOnly(ci.getFlags())) {
            fillMessage(ci, source);
            return true;
        }
        return false;
    }

    private boolean isPendingUpdate(MessageItem ci) {
        return pendingMsgFilter.hasOnly(ci.getFlags());
    }

    private boolean isFullySent(MessageItem ci) {
        // Both state and status must equal 2; either one alone does not count.
        return ci.getState() == 2 && ci.getStatus() == 2;
    }

    /**
     * Reports a removed item as handled even with no previous item, so the caller skips it either
     * way.
     */
    private boolean chainUpdate(MessageItem ci, MessageItem prevItem) {
        if (removedMsgFilter.hasOnly(ci.getFlags())) {
            if (prevItem != null)
                prevItem.addChild(ci);
            return true;
        }
        return false;
    }

    /**
     * Sorts a copy ascending by limit; the caller's list keeps its order.
     */
    private List<MessageItem> sortedCopy(List<MessageItem> list) {
        List<MessageItem> copy = new ArrayList<>(list);
        Collections.sort(copy, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByPosition((MessageItem) o1, (MessageItem) o2);
            }

            public int compareByPosition(MessageItem lhs, MessageItem rhs) {
                return lhs.getLimit() - rhs.getLimit();
            }
        });
        return copy;
    }

    // Checks whether every position of the range is present; may widen the range back to an important message
    private Pair<Boolean, IntRange> fetchMissing(List<MessageItem> list, IntRange requestItem) {
        List<MessageItem> sortedList = sortedCopy(list);
        // Too few items to cover the range means an incomplete answer without scanning. offsets
        // has one slot more than length(), and length counts down once per newly marked slot, so
        // completion needs that many distinct limits inside start..end; duplicate limits mark
        // nothing new.
        if (sortedList.size() != 0 && sortedList.size() >= requestItem.length()) {
            int[] offsets = new int[requestItem.length() + 1];
            boolean mustIncludeEntry = source.getLastItem() == null && source.getFirstItem() == null;
            boolean entryFound = !mustIncludeEntry;
            int length = offsets.length;
            for (MessageItem ci : sortedList) {
                // Items outside the range count neither for the slots nor for the entry search.
                if (ci.getLimit() < requestItem.start || ci.getLimit() > requestItem.end) {
                    continue;
                }
                if (mustIncludeEntry && !entryFound
                        && ((ci.getFlags() & com.zenvitor.chat.state.MessageFlags.FLAG_ENTRY) == com.zenvitor.chat.state.MessageFlags.FLAG_ENTRY)) {
                    entryFound = true;
                }
                int offset = ci.getLimit() - requestItem.start;
                if (offsets[offset] == 0) {
                    offsets[offset] = 1;
                    length -= 1;
                }
            }
            // With no entry item found while nothing is loaded, the start moves back to the
            // getPmNumber of the highest-limit FLAG_IMPORTANT item, or else by 30 positions, never
            // below 1: start 40 gives 10, start 20 gives 1. A start of 1 or less is left alone.
            if (!entryFound && sortedList.size() > 0) {
                int entryOffset = -1;
                for (int j = sortedList.size() - 1; j >= 0; j--) {
                    MessageItem ci = sortedList.get(j);
                    if ((ci.getFlags() & com.zenvitor.chat.state.MessageFlags.FLAG_IMPORTANT) == com.zenvitor.chat.state.MessageFlags.FLAG_IMPORTANT) {
                        entryOffset = ci.fetchMessage(false).getPmNumber();
                        break;
                    }
                }
                if (requestItem.start > 1) {
                    entryOffset = entryOffset == -1 ? requestItem.start - 30 : entryOffset;
                    entryOffset = Math.max(entryOffset, 1);
                    requestItem = new IntRange(entryOffset, requestItem.end);
                }
            }
            // The completion flag reflects the slots of the range as passed in, even when the
            // start was widened.
            return new Pair<>(length == 0, requestItem);
        }
        return new Pair<>(false, requestItem);
    }

    /**
     * trackBounds runs before the filters, so pending, hidden and removed items still widen the
     * cursor's first and last items.
     */
    private void addPlainUpdates(List<MessageItem> list, MessageCursor source, LoadResult result) {
        for (MessageItem ci : list) {
            if (trackBounds(ci, source)) {
                if (pendingMsgFilter.hasOnly(ci.getFlags()))
                    continue;
                if (hiddenMsgFilter.hasOnly(ci.getFlags()))
                    continue;
                if (removedMsgFilter.hasOnly(ci.getFlags()))
                    continue;
                result.addUpdate(ci);
            }
        }
    }

    private void addMessages(List<MessageItem> list, ChatRoom source, LoadResult result, MessageDirection direction) {
        String endName = "";
        MessageItem prevItem = null;
        for (MessageItem ci : list) {
            if (trackBounds(ci, source)) {
                // Every accepted item is reported to the room, including those skipped below.
                source.notifyMessageLoaded(ci);
                if (source.isMessageHidden(ci.getId())) {
                    continue;
                }
                if (isPendingUpdate(ci) && !isFullySent(ci)) {
                    continue;
                }
                if (handleHidden(ci, source)) {
                    continue;
                }
                if (chainUpdate(ci, prevItem)) {
                    continue;
                }
                // Forward adds a header from createItem only when the room has no item for ci;
                // backward adds one each time getItemKey differs from the last header's key,
                // always before that item's cell.
                if (direction == MessageDirection.FORWARD) {
                    if (source.getItem(ci) == null)
                        result.addMessage(source.createItem(ci));
                } else {
                    String dateName = source.getItemKey(ci);
                    if (!endName.equals(dateName)) {
                        result.addMessage(source.createItem(ci));
                        endName = dateName;
                    }
                }
                result.addMessage(BaseMessageCell.createCell(ci, source));
                prevItem = ci;
            }
        }
    }

    /**
     * Refuses items the cursor does not accept. Items with offset 0 or less are accepted without
     * moving bounds; otherwise first keeps the smallest offset and last the largest: with 5 and 9,
     * offset 3 becomes first.
     */
    private boolean trackBounds(MessageItem ci, MessageCursor source) {
        if (!source.accepts(ci))
            return false;
        if (ci.getOffset() > 0) {
            MessageItem prevItem = source.getFirstItem();
            if (prevItem == null || ci.getOffset() < prevItem.getOffset())
                source.setFirstItem(ci);
            prevItem = source.getLastItem();
            if (prevItem == null || ci.getOffset() > prevItem.getOffset())
                source.setLastItem(ci);
        }
        return true;
    }

    /**
     * Checks the window on the loader's own cursor but moves the bounds of the passed cursor;
     * buildMessageMap passes the same object. Returns true when nothing needed checking, else
     * whether a bound moved; its one caller ignores the result.
     */
    private boolean updateBounds(MessageItem ci, MessageCursor source) {
        if (ci.getOffset() > 0 && this.source.isInWindow(ci)) {
            boolean touched = false;
            MessageItem prevItem = source.getFirstItem();
            if (prevItem == null || ci.getOffset() < prevItem.getOffset()) {
                source.setFirstItem(ci);
                touched = true;
            }
            prevItem = source.getLastItem();
            if (prevItem == null || ci.getOffset() > prevItem.getOffset()) {
                source.setLastItem(ci);
                touched = true;
            }
            return touched;
        }
        return true;
    }

    /**
     * A hidden item is never shown, so its range is applied to the room here, as a seen item's is.
     * Errors are logged and swallowed, so one hidden item does not stop the batch.
     */
    private static void fillMessage(MessageItem ci, ChatRoom room) {
        try {
            room.refresh(ci);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

}

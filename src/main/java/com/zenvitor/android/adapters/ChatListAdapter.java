/*
 * Backs a RecyclerView chat list with an ordered list of MessageData, optionally preceded by one
 * loading-header row, so every adapter position is the data index plus the header count. Outgoing
 * messages are built through MessageFactory, wrapped in a MessageItem, appended with appendAndSort
 * and announced to the listener with event 100. Loader results are merged in three steps:
 * body-keyed updates go through applyUpdates, forward pages are appended and backward pages are
 * prepended by mergeItems, then adjacent call cells are merged. Deleted messages are swapped for
 * placeholder items of priority -100 that absorb neighbouring placeholders. setServer and
 * setController must run before views are created or messages are sent or resent.
 */
package com.zenvitor.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.controllers.ChatCell;
import com.zenvitor.android.controllers.ChatCellFactory;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.messages.ChatMessage;
import com.zenvitor.android.help_classes.messages.EntriesMessage;
import com.zenvitor.android.help_classes.messages.FileMessage;
import com.zenvitor.android.help_classes.messages.ImageMessage;
import com.zenvitor.android.help_classes.messages.LabelMessage;
import com.zenvitor.android.help_classes.messages.ObjectMessage;
import com.zenvitor.android.help_classes.messages.TextMessage;
import com.zenvitor.android.loaders.messages.LoadResult;
import com.zenvitor.android.loaders.messages.MessageDirection;
import com.zenvitor.android.messages.BaseMessageCell;
import com.zenvitor.android.messages.CallMessageCell;
import com.zenvitor.android.messages.ChatMessageBase;
import com.zenvitor.android.messages.FileSource;
import com.zenvitor.android.messages.LoadingItem;
import com.zenvitor.android.messages.MessageData;
import com.zenvitor.android.messages.MessageStatus;
import com.zenvitor.android.messages.NewMessagesLine;
import com.zenvitor.android.messages.RemovedMessageItem;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.android.servers.chat.sync.ChatSyncManager;
import com.zenvitor.chat.data.ChatTime;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.model.ChatEventType;
import com.zenvitor.chat.state.MessageFactory;
import com.zenvitor.chat.state.MessageFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Acts as its own IEventListener so cells can report resend (200) and cancel (201) actions; every
 * other event is passed on to the outer listener.
 */
public class ChatListAdapter extends RecyclerView.Adapter implements IEventListener {

    //region Класс ItemHolder
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        /**
         * Registering the holder as the context-menu listener routes every long-press menu through
         * onCreateContextMenu below.
         */
        ItemHolder(View itemView) {
            super(itemView);
            itemView.setOnCreateContextMenuListener(this);
        }

        /**
         * Goes through getItemAt, so an out-of-range position (for example an unbound holder whose
         * adapter position is -1) yields the last message rather than null; null comes back only
         * when the list is empty.
         */
        public MessageData getItem() {
            return getItemAt(getDataPosition());
        }

        /**
         * Removes the header row from the adapter position, e.g. raw position 5 with a header
         * gives data index 4, and 5 without one.
         */
        public int getDataPosition() {
            return getRawPosition() - ( header != null ? 1 : 0 );
        }

        public int getRawPosition() {
            return getAdapterPosition();
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Event 102 carries the holder itself, so the listener can call getItem or
            // getDataPosition to find the pressed message.
            if(listener != null)
                listener.onEvent(ChatListAdapter.this, 102, this);
        }
    }
    //endregion

    private List<MessageData> items;
    /**
     * Receives events 100, 102 and any event the adapter does not handle itself; it may be null,
     * but addChatMessageNotify calls it without a null check.
     */
    private IEventListener listener;
    private ChatCellFactory controller;
    /**
     * Null means no header row; getHeaderCount, getTotalCount and every position conversion depend
     * on this.
     */
    private LoadingItem header;
    /**
     * Set through setServer and used for view creation, resending, cancelling and sendable-file
     * lookup.
     */
    private ChatRoom room;

    public ChatListAdapter(IEventListener listener, LoadingItem header) {
        this.listener = listener;
        this.header = header;
        items = new ArrayList<MessageData>();
    }

    // region CRUD

    public void setServer(ChatRoom room) {
        this.room = room;
    }

    /**
     * Returns the adapter so construction and controller setup can be chained.
     */
    public ChatListAdapter setController(ChatCellFactory controller) {
        this.controller = controller;
        return this;
    }

    public List<MessageData> getItems() {
        // Returns a new list so callers can iterate it while the adapter keeps mutating its own;
        // the MessageData elements are shared.
        return new ArrayList<MessageData>(items);
    }

    public MessageData getItemAt(int index) {
        // Lenient lookup: out-of-range indexes fall back to the last element, e.g. size 3 and
        // index 5 return items.get(2); only an empty list returns null.
        return items.size() > index && index >= 0 ? items.get(index) : items.size() > 0 ? items.get(items.size() - 1) : null;
    }

    public MessageData getItem(int index) {
        // Strict lookup: any index outside 0..size-1, including -1, returns null; the placeholder
        // logic relies on this at the list edges.
        return items.size() > index && index >= 0 ? items.get(index) : null;
    }

    // region Создание новых сообщений пользователя

    private void sendMessage(MessageEntry entry, ChatRoom room) {
        // The entry is copied before being added, using the room passed in; the SEND action is
        // then dispatched on the room stored by setServer.
        MessageItem chatItem3 = addChatMessage(MessageFactory.copyMessage(entry), room);
        this.room.dispatchAction(ChatEventType.SEND, chatItem3);
    }

    public MessageItem addAudioMessage(ChatMessage audioMessage, ChatRoom room) {
        return addChatMessage(MessageFactory.createTranslatedMessage(audioMessage, MessageFactory.MediaSource.CHAT_AUDIO), room);
    }

    public MessageItem addPlainMessage(ObjectMessage message, ChatRoom room) {
        return addChatMessage(MessageFactory.createTemplateMessage(message), room);
    }

    public MessageItem addLabelMessage(LabelMessage message, ChatRoom room) {
        return addChatMessage(MessageFactory.createSimpleMessage(message), room);
    }

    public MessageItem addContactMessage(EntriesMessage message, ChatRoom room) {
        return addChatMessage(MessageFactory.createContactMessage(message), room);
    }

    public MessageItem addAudioAttachment(FileMessage audioFile, ChatRoom room) {
        return addChatMessage(MessageFactory.createAudioMessage(audioFile, MessageFactory.MediaSource.CHAT_AUDIO), room);
    }

    public MessageItem addImageMessage(ImageMessage imgMessage, ChatRoom room) {
        return addChatMessage(MessageFactory.createDocumentMessage(imgMessage), room);
    }

    public MessageItem addFileMessage(TextMessage textMessage, ChatRoom room) {
        // The room's name map is put into the message's translations before the phrase message is
        // built from it.
        textMessage.translations = room.getNameMap();
        return addChatMessage(MessageFactory.createPhraseMessage(textMessage, MessageFactory.MediaSource.CHAT_AUDIO), room);
    }

    public MessageItem addChatMessage(MessageEntry chatMessage, ChatRoom room) {
        return addChatMessageNotify(chatMessage, room, true);
    }

    /**
     * When bPostChange is false the message is added and the view refreshed, but the listener is
     * not told about it.
     */
    public MessageItem addChatMessageNotify(MessageEntry chatMessage, ChatRoom room, boolean bPostChange) {
        MessageItem messageItem = new MessageItem(chatMessage);
        List<MessageData> messages = new ArrayList<MessageData>(2);
        // The room-level item is added only the first time the room sees this message, so the list
        // gains one or two entries.
        if(room.getItem(messageItem) == null)
            messages.add(room.createItem(messageItem));
        messages.add(BaseMessageCell.createCell(messageItem, room));
        // appendAndSort drops any entry whose body is already listed, so a second send of the same
        // body adds nothing.
        items = appendAndSort(items, messages);
        notifyDataSetChanged();
        if(bPostChange)
            listener.onEvent(this, 100, getTotalCount() - 1);
        return messageItem;
    }

    //endregion

    //region Обработка сообщений

    private boolean applyUpdates(List<MessageData> list, Map<String, MessageData> mapUpdated) {
        // mapUpdated is keyed by message body; a non-empty map makes the method return true even
        // when no listed body matches it.
        boolean bNeedUpdate = mapUpdated != null && !mapUpdated.isEmpty();
        SparseArray<MessageData> changed = null;
        if(bNeedUpdate) {
            // Works on a copy so the caller's map is left intact while matched keys are removed
            // here.
            Map<String, MessageData> oMap = new HashMap<String, MessageData>(mapUpdated);
            ListIterator<MessageData> listIterator = list.listIterator(list.size());
            int i = list.size() - 1;
            // Walks from the newest item backwards and stops early once every updated body has
            // been matched.
            while(listIterator.hasPrevious() && !oMap.isEmpty()) {
                MessageData item = listIterator.previous();
                MessageData itemParent = oMap.remove(item.getBody());
                if(itemParent != null) {
                    item.setParent(itemParent);
                    // bubbleItem only calls set on the list, which leaves its size unchanged, so
                    // the reverse iterator stays usable.
                    bubbleItem(list, i);
                    if(item.isDeleted()) {
                        if(changed == null)
                            changed = new SparseArray<MessageData>();
                        // Deleted items are only noted here; they are turned into placeholders
                        // after the walk ends.
                        changed.put(i, item);
                    }
                }
                i--;
            }
        }
        if(changed != null) {
            // SparseArray keys are ascending, so this loop replaces from the highest index down;
            // placeholder merges remove entries, which shifts only later indexes, none of them
            // still pending.
            for(int idx = changed.size() - 1; idx >= 0; idx--) {
                int key = changed.keyAt(idx);
                replaceItem(key, changed.get(key));
            }
        }
        return bNeedUpdate;
    }

    // Отсортировать сообщения, добавив их в конец списка
    private static List<MessageData> appendAndSort(List<MessageData> list, List<MessageData> listInsert) {
        // Each appended item is bubbled into place so the list keeps its order. An item whose body
        // is already listed (a forward load takes the last message again) is not appended twice.
        for (MessageData itemInsert : listInsert) {
            // Handles both a single send and a forward page, so a forward load that fetches the
            // last message again does not duplicate it.
            if (isListed(list, itemInsert.getBody()))
                continue;
            list.add(itemInsert);
            // Bubbling only the new tail element keeps the list order established by earlier
            // inserts.
            bubbleItem(list, list.size() - 1);
        }
        return list;
    }

    /** Whether a message with this (non-empty) body is in the list. */
    static boolean isListed(List<MessageData> list, String body) {
        // Items with a null or empty body are never treated as listed, so they are always
        // appended.
        if (TextUtils.isEmpty(body))
            return false;
        for (MessageData item : list)
            if (body.equals(item.getBody()))
                return true;
        return false;
    }

    // Загрузка сообщений из истории переписки с добавлением в начало списка
    private static List<MessageData> mergeItems(List<MessageData> listItems, List<MessageData> listInserted, ChatRoom room) {
        // Older history goes first, then the current items; nothing is sorted or checked for
        // duplicates here.
        List<MessageData> listTemp = new ArrayList<MessageData>(listItems.size() + listInserted.size());
        for(MessageData itemInsert : listInserted)
            listTemp.add(itemInsert);

        if(!listItems.isEmpty()) {
            MessageData item = listItems.get(0);
            // The current first item is kept only if the room returns an equal item for its time;
            // otherwise it is dropped. Example: current [A,B,C], loaded [X,Y] gives [X,Y,A,B,C] or
            // [X,Y,B,C].
            if(item.equals(room.getItemByTime(item))) {
                listTemp.addAll(listItems);
            } else {
                if(listItems.size() > 1)
                    listTemp.addAll(listItems.subList(1, listItems.size()));
            }
        }
        return listTemp;
    }

    // Загрузка сообщений из базы
    public void applyLoaderResult(LoadResult loaderResult, ChatRoom room) {
        // обновление сообщений
        boolean isUpdate = loaderResult.getChat() != null | applyUpdates(items, loaderResult.getMessageMap());
        // новые сообщения
        List<MessageData> listNew = loaderResult.getMessageList();
        if(listNew != null && !listNew.isEmpty()) {
            isUpdate = true;
            // Broken messages are resent before the page is merged, so their status is already
            // updated when they enter the list.
            resendBrokenItems(listNew);
            // A direction other than FORWARD or BACKWARD still sets isUpdate but merges nothing.
            if(loaderResult.getDirection() == MessageDirection.FORWARD)
                items = appendAndSort(items, listNew);
            else if(loaderResult.getDirection() == MessageDirection.BACKWARD)
                items = mergeItems(items, listNew, room);
        }

        if(isUpdate) {
            // Call cells are merged before the single full refresh that covers every change above.
            removeDuplicates();
            notifyDataSetChanged();
        }

    }

    /**
     * Any exception, including a failed cast or an unset room, is logged and swallowed, and the
     * rest of that batch is skipped.
     */
    private void resendBrokenItems(List<MessageData> listNew) {
        try {
            final int WAIT_ONE_HOUR_MS = 3600000;
            ChatSyncManager chatSyncManager = room.getProfile2().getSyncManager();
            int position = 0;
            for (MessageData msgItem : listNew) {
                // Only non-pinned, edited items with status BROKEN or REPEAT qualify, and only
                // when millisUntilOffset against the one-hour offset returns zero or less.
                if (!msgItem.isPinned() && msgItem.isEdited() &&
                        (msgItem.getStatus() == MessageStatus.BROKEN || msgItem.getStatus() == MessageStatus.REPEAT)) {
                    long left = ChatTime.millisUntilOffset(msgItem.getTimestamp(), WAIT_ONE_HOUR_MS);
                    if (left <= 0) {
                        ChatMessageBase chatMsg = (ChatMessageBase) msgItem;
                        chatMsg.sendTimed(position);
                        chatSyncManager.onMessageReceived(chatMsg.getChatContent());
                        // The position counts only the items actually resent: the first gets 0,
                        // the next 1, and so on.
                        position++;
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logUntaggedError(ex);
        }
    }

    /**
     * Moves one item within a run of locked items that match it; a locked item whose order is 0 or
     * less stays where it is.
     */
    private static void bubbleItem(List<MessageData> items, int idx) {
        MessageData next;
        MessageData item;
        item = items.get(idx);
        if (item.isLocked() && item.getOrder() <= 0)
            return;
        int i = idx + 1;
        boolean moved = false;
        for(; i < items.size(); i++) {
            next = items.get(i);
            // Forward pass: the item swaps past each following locked item with positive order
            // that matches it, stopping at the first one that does not.
            if (next.isLocked() && next.getOrder() > 0 && next.matches(item)) {
                items.set(i, item);
                items.set(i - 1, next);
                moved = true;
            } else {
                break;
            }
        }
        // The backward pass runs only if the forward pass made no swap. Example: [A,B,X] at idx 2
        // with B locked, X.matches(B) true and A unlocked becomes [A,X,B].
        if(!moved) {
            int j = idx;
            while (j > 0) {
                MessageData prev = items.get(j - 1);
                if (!prev.isLocked() || !item.matches(prev))
                    break;
                items.set(j - 1, item);
                items.set(j, prev);
                j--;
            }
        }
    }

    /**
     * Places a NewMessagesLine before the first locked item after the last locked item that
     * satisfies the unread test, and returns null without changing anything when no locked item
     * follows.
     */
    public NewMessagesLine insertSeparator(int unreadCount) {
        MessageData firstUnlocked = null;
        MessageData item;
        int i = items.size() - 1;
        // Scans down to index 1 only; on a hit, i moves one past that item (a hit at 5 makes the
        // search start at 6), otherwise the loop ends with i at 0.
        for(; i > 0; i--) {
            item = items.get(i);
            if(item.isLocked()) {
                if(item.isCountAbove(unreadCount) || item.getOrder() <= unreadCount) {
                    i++;
                    break;
                }
            }
        }
        for(; i < items.size(); i++) {
            item = items.get(i);
            if(item.isLocked()) {
                firstUnlocked = item;
                break;
            }
        }
        NewMessagesLine newMsgs = null;
        if(firstUnlocked != null) {
            newMsgs = new NewMessagesLine(firstUnlocked);
            newMsgs.setUnreadCount(unreadCount);
            items.add(i, newMsgs);
            // Announces a single inserted row at adapter position i plus the header offset rather
            // than refreshing the whole list.
            notifyItemInserted(i + getHeaderCount());
        }

        return newMsgs;
    }

    //endregion

    //region Поиск/Позиции/Размеры/Кол-во

    public int getDataCount() {
        // Message count without the header row, unlike getTotalCount.
        return items.size();
    }

    public int getTotalCount() {
        return items.size() + (header != null ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        return getTotalCount();
    }

    /*
        Найти внутреннний индекс сообщения
     */
    public int indexOf(MessageData search) {
        ListIterator<MessageData> iter = items.listIterator(items.size());
        int index = items.size() - 1;
        while (iter.hasPrevious()) {
            if(iter.previous().getOrder() == search.getOrder())
                return index;
            index--;
        }
        return -1;
    }

    public int getPositionOf(MessageData item) {
        int index = indexOf(item);
        // The -1 not-found result is passed through without adding the header offset.
        return index >= 0 ? index + (header != null ? 1 : 0) : index;
    }

    /**
     * Returns the first data index whose kind is at least the given priority, or -1.
     */
    private int findIndexFrom(int priority) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getKind() >= priority)
                return i;
        }
        return -1;
    }

    /*
        Найти позицию сообщения с учетом заголовка.
     */
    public int findPosition(int priority) {
        int index = findIndexFrom(priority);
        return index >= 0 ? index + (header != null ? 1 : 0) : index;
    }

    public void clear() {
        // Nothing is notified here; the caller has to refresh the RecyclerView afterwards.
        items.clear();
    }

    //endregion

    //region ViewHolder

    /*
        Заменить сообщение заглушкой
     */
    public void replaceItem(int idx, MessageData newItem) {
        // An index outside the list is ignored.
        MessageData item = getItem(idx);
        if (item == null)
            return;
        // If counts differ, the item with a matching count is searched from the end and replaced;
        // when none matches, nothing changes.
        if (item.getCount() != newItem.getCount()) {
            for (idx = items.size() - 1; idx >= 0; idx--) {
                item = items.get(idx);
                if (item.getCount() == newItem.getCount()) {
                    placeItem(idx, newItem);
                    break;
                }
            }
        } else {
            placeItem(idx, newItem);
        }
    }

    /**
     * Only the last four entries are checked (idx 3 down to 0). A call cell is merged into the
     * call cell right after it and removed; a non-call item resets prev, so only adjacent call
     * cells merge.
     */
    private void removeDuplicates() {
        int idx = 3;
        CallMessageCell prev = null;
        int i = items.size() - 1;
        while(i >= 0 && idx >= 0) {
            MessageData item = items.get(i);
            CallMessageCell curr = null;
            // The non-negative check keeps placeholders (priority -100, whose bits would pass the
            // mask) out of the call test.
            if(item.getPriority() >= 0 && (item.getPriority() & MessageFlags.CALL) == MessageFlags.CALL) {
                curr = (CallMessageCell)item;
                if(prev != null) {
                    if(prev.tryMerge(curr)) {
                        items.remove(i);
                    }
                }
            }
            idx--;
            i--;
            prev = curr;
        }
    }

    private void placeItem(int idx, MessageData newItem) {
        boolean isPlaced = false;
        // Neighbours come from the strict getItem, so at either end of the list the missing side
        // is simply null.
        MessageData left = getItem(idx - 1);
        MessageData right = getItem(idx + 1);
        if (left != null || right != null) {
            if (left != null && left.getPriority() == -100 && right != null && right.getPriority() == -100) {
                // The merge removes the entry at idx, which moves the right placeholder onto idx;
                // mergePlaceholders then folds it into the left one and removes that slot.
                if(mergeIntoPlaceholder(RemovedMessageItem.Position.End, idx, left, newItem)) {
                    mergePlaceholders(left, right, idx);
                    isPlaced = true;
                }
            } else if (left != null && left.getPriority() == -100) {
                isPlaced = mergeIntoPlaceholder(RemovedMessageItem.Position.End, idx, left, newItem);
            } else if (right != null && right.getPriority() == -100) {
                isPlaced = mergeIntoPlaceholder(RemovedMessageItem.Position.Start, idx, right, newItem);
            }
        }
        // Without an adjacent placeholder, the message becomes a new placeholder at the same
        // index.
        if(!isPlaced) {
            replaceWithPlaceholder(idx, newItem);
        }
    }

    private void replaceWithPlaceholder(int idx, MessageData newItem) {
        if(items.size() > idx) {
            RemovedMessageItem placeHolder = BaseMessageCell.createPlaceholder(-100);
            // Assumes newItem is a ChatMessageBase; the placeholder records its session.
            placeHolder.addDeletedMessage(((ChatMessageBase) newItem).getSession());
            items.remove(idx);
            items.add(idx, placeHolder);
        }
    }

    /**
     * item is the neighbouring placeholder and oldItem the deleted message; returns false,
     * changing nothing, if item is not a placeholder or idx is outside the list.
     */
    private boolean mergeIntoPlaceholder(RemovedMessageItem.Position pos, int idx, MessageData item, MessageData oldItem) {
        boolean isMerged = false;
        if(items.size() > idx) {
            if(item.getPriority() == -100) {
                RemovedMessageItem placeHolder = (RemovedMessageItem)item;
                placeHolder.addDeletedMessageAt(pos, ((ChatMessageBase) oldItem).getSession());
                items.remove(idx);
                isMerged = true;
            }
        }
        return isMerged;
    }

    private boolean mergePlaceholders(MessageData left, MessageData right, int idx) {
        boolean isMerged = false;
        if(left.getPriority() == -100 && right.getPriority() == -100) {
            RemovedMessageItem recPlaceH = (RemovedMessageItem)left;
            RemovedMessageItem offsetPlaceH = (RemovedMessageItem)right;
            // The right placeholder's deleted messages are appended to the end of the left one
            // before the right entry at idx is removed.
            recPlaceH.addAll(RemovedMessageItem.Position.End, offsetPlaceH);
            items.remove(idx);
            isMerged = true;
        }
        return isMerged;
    }

    /**
     * Counts hidden items from the newest end: unlocked items are skipped, and each locked
     * non-pinned call cell adds its display index. Any other locked item, or a display index of 0
     * or less, ends the count; e.g. call cells with 2 and 3 before a locked text give 5.
     */
    public int countHiddenItems() {
        int hiddenItems = 0;
        for (int i = items.size() - 1; i >= 0; i--) {
            MessageData item = items.get(i);
            if (item.isLocked()) {
                if((item.getPriority() & MessageFlags.CALL) == MessageFlags.CALL && !item.isPinned() && (item instanceof CallMessageCell)) {
                    CallMessageCell cell = (CallMessageCell)item;
                    int index = cell.getDisplayIndex();
                    if(index > 0) {
                        hiddenItems += index;
                    } else {
                        break;
                    }
                }
                else {
                    break;
                }
            }
        }
        return hiddenItems;
    }

    /*
        Кол-во заголовков (0 или 1)
     */
    public int getHeaderCount() {
        return header != null ? 1 : 0;
    }

    //endregion

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemHolder viewHolder;
        if (viewType == EntityTypes.ChatCellLayout.HEADER_LINE_LOADING.ordinal()) {
            // The header row shows the LoadingItem's own view; getItemViewType returns this type
            // only when a header exists.
            viewHolder = new ItemHolder(header.getView());
        } else {
            // Reverses the ordinal produced by getItemViewType, and needs both controller and room
            // to be set.
            EntityTypes.ChatCellLayout chatType = EntityTypes.ChatCellLayout.fromOrdinal(viewType);
            View cell = controller.createCell(chatType, room).getContainer();
            // Full width and content height, so each message row spans the list.
            cell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            cell.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

                }
            });
            viewHolder = new ItemHolder(cell);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 with a header is the loading row and has nothing to bind.
        if(position != 0 || header == null) {
            MessageData item = items.get(position - getHeaderCount());
            // Expects the ChatCell to be stored as the row's view tag.
            final ChatCell chatCell = (ChatCell) holder.itemView.getTag();

            // Enables click and long-click only for locked items whose session has the CLICKABLE
            // flag.
            if (item.isLocked() && ((ChatMessageBase) item).getSession().hasFlag(MessageFlags.CLICKABLE)) {
                chatCell.getContainer().setLongClickable(true);
                chatCell.getContainer().setClickable(true);
            }

            chatCell.setMessage(item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end fall back to the default view type from RecyclerView.Adapter.
        return getTotalCount() > position ?
                position == 0 && header != null ?
                    EntityTypes.ChatCellLayout.HEADER_LINE_LOADING.ordinal() :
                    items.get(position - getHeaderCount()).getContent().ordinal() :
                super.getItemViewType(position);
    }

    @Override
    public void onEvent(Object sender, int eventType, Object obj) {
        switch (eventType) {
            // Resend: the pending message is cancelled in the room and reset, then its content is
            // sent again as a new list entry. Skipped while the program controller reports
            // blocked.
            case 200: {
                if (!ProgramHelper.getProgramController().isBlocked(true)) {
                    ChatMessageBase chatItem = (ChatMessageBase) obj;
                    room.cancelMessage(chatItem.getChatContent());
                    chatItem.sendDefault();
                    sendMessage((MessageEntry) chatItem.getChatContent(), room);
                }
                break;
            }
            // Cancel: the same cancel and reset as resend, followed only by a full refresh.
            case 201: {
                if (!ProgramHelper.getProgramController().isBlocked(true)) {
                    ChatMessageBase chatItem = (ChatMessageBase) obj;
                    room.cancelMessage(chatItem.getChatContent());
                    chatItem.sendDefault();
                    notifyDataSetChanged();
                }
                break;
            }
            default:
                // Forwarded with the original sender, so the outer listener sees which cell raised
                // the event.
                if(listener != null)
                    listener.onEvent(sender, eventType, obj);
        }
    }

    public List<FileSource> getSendableMessages() {
        ProfileView profile = room.getProfile2().getDetails();
        // A chat is treated as a bot chat when the current profile's id is not a member of the
        // room.
        boolean isBotChat = profile != null && room != null ?
                !room.containsUser(profile.getId()) : false;
        // Iterates the live list, not a copy, so it must not run while the list is being changed.
        List<MessageData> items = this.items;
        List<FileSource> result = new ArrayList<FileSource>();
        for (MessageData item : items) {
            // Matches items whose priority equals the FILE flag exactly, not items that merely
            // contain that bit.
            if (item.getPriority() == MessageFlags.FILE) {
                MessageStatus p = item.getStatus();
                if(p != MessageStatus.BROKEN && p != MessageStatus.REPEAT) {
                    // In bot chats pinned file items are included as well; in other chats only
                    // non-pinned ones.
                    if (isBotChat)
                        result.add((FileSource) item);
                    else if(!item.isPinned())
                        result.add((FileSource) item);
                }
            }
        }
        return result;
    }
}

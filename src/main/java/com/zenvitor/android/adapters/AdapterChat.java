/*
 * A ListView adapter for chat rows kept as MessageData. addMessageAndScroll wraps a message entry
 * in a MessageItem. It adds a room item when the room has none for it, then a cell from
 * BaseMessageCell; each is appended and moved back by bubbleUp next to the locked entries it
 * matches. onEvent handles code 200 by preparing, sending and listing a copy of the message, and
 * code 201 by preparing, sending and redrawing. Both run only when checkRestricted(true) returns
 * false. Other codes go to the listener, which also receives code 100 as the scroll request.
 */
package com.zenvitor.android.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.controllers.ChatCell;
import com.zenvitor.android.controllers.ChatCellFactory;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.BaseMessageCell;
import com.zenvitor.android.messages.ChatMessageBase;
import com.zenvitor.android.messages.MessageData;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.state.MessageFactory;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.chat.model.ChatEventType;

import java.util.ArrayList;
import java.util.List;

public class AdapterChat extends BaseAdapter implements IEventListener {
    private IEventListener listener;
    private List<MessageData> items = new ArrayList<>();
    private ChatRoom session;
    private ChatCellFactory factory;

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public MessageData getItemAt(int pos) {
        // Clamps instead of failing: with three items, pos 5 or -1 both give the item at index 2,
        // and an empty list gives null.
        return items.size() > pos && pos >= 0 ? items.get(pos) : items.size() > 0 ? items.get(items.size() - 1) : null;
    }

    private void sendMessage(MessageEntry msg, ChatRoom room) {
        // The list gets a copy from MessageFactory, and the session is then told MESSAGE_ADDED
        // with the new item.
        MessageEntry msgCopy = MessageFactory.copyMessage(msg);
        MessageItem chatItem = addMessage(msgCopy, room);

        session.dispatchAction(ChatEventType.MESSAGE_ADDED, chatItem);
    }

    public MessageItem addMessage(MessageEntry msg, ChatRoom room) {
        return addMessageAndScroll(msg, room, true);
    }

    public MessageItem addMessageAndScroll(MessageEntry msg, ChatRoom room, boolean scroll) {
        MessageItem chatItem = new MessageItem(msg);
        List<MessageData> newItems = new ArrayList<>(2);
        // The room item is created only when room.getItem finds none, so one message yields one or
        // two new entries.
        if (room.getItem(chatItem) == null) {
            newItems.add(room.createItem(chatItem));
        }
        newItems.add(BaseMessageCell.createCell(chatItem, room));

        items = insertSorted(items, newItems);
        notifyDataSetChanged();

        if (scroll) {
            // Event 100 carries the last index to ask for a scroll. Like the default branch of
            // onEvent, it is sent only when listener is non-null.
            if (listener != null)
                listener.onEvent(this, 100, getCount() - 1);
        }

        return chatItem;
    }

    private static List<MessageData> insertSorted(List<MessageData> list, List<MessageData> newItems) {
        for (MessageData newItem : newItems) {
            list.add(newItem);
            bubbleUp(list, list.size() - 1);
        }
        return list;
    }

    private static void bubbleUp(List<MessageData> list, int from) {
        MessageData item = list.get(from);
        // A locked item with order zero or less stays where it was appended.
        if (item.isLocked() && item.getOrder() <= 0)
            return;

        boolean locked = true;
        // Moves the item later, past locked, positive-order entries that match it. When called
        // from insertSorted, from is the last index, so this loop never runs and the backward pass
        // always does.
        for (int i = from + 1; i < list.size(); i++) {
            MessageData next = list.get(i);
            if (!next.isLocked() || next.getOrder() <= 0 || !next.matches(item)) {
                break;
            }
            list.set(i, item);
            list.set(i - 1, next);
            locked = false;
        }

        if(locked) {
            // Moves the item back past each locked entry it matches. Appending X to [a, L1, L2],
            // with both L entries matching, gives [a, X, L1, L2] and stops at the unlocked a.
            for (int i = from; i > 0; i--) {
                MessageData next = list.get(i - 1);
                if (!next.isLocked() || !item.matches(next)) {
                    break;
                }
                list.set(i - 1, item);
                list.set(i, next);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the item's getCount as the id, or 0 past the end.
        return items.size() > position ? items.get(position).getCount() : 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Indexes directly, without the clamping done by getItemAt.
        MessageData item = items.get(position);
        ChatCell cell;
        if (view == null){
            // A new row gets a cell made by the factory for the item's content layout. That
            // layout's ordinal is also the view type, so recycled rows come from the same layout.
            cell = factory.createCell(item.getContent(), session);
            view =cell.getContainer();
        }else {
            cell = (ChatCell)view.getTag();
        }
        // Clickability is set for every item, so a recycled view gets it for the item it now
        // shows. It is never cleared: the cell's own click listeners keep the container clickable.
        if (item.isLocked() && ((ChatMessageBase)item).getSession().hasFlag(MessageFlags.FLAG_1)){
            view.setLongClickable(true);
            view.setClickable(true);
        }
        cell.setMessage(item);
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the layout enum's ordinal; getViewTypeCount returns ChatCellLayout.count, which
        // must exceed every ordinal used.
        return items.size() > position ? items.get(position).getContent().ordinal() : super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return EntityTypes.ChatCellLayout.count();
    }

    @Override
    public void onEvent(Object sender, int eventCode, Object data) {
        switch (eventCode) {
        // Code 200: when not restricted, the message is prepared and sent by default, then a copy
        // is added to the list and announced. The true flag lets the check show its message.
        case 200:
            if (!ProgramHelper.getProgramController().checkRestricted(true)) {
                ChatMessageBase messageData = (ChatMessageBase)data;
                session.prepareMessage(messageData.getChatContent());
                messageData.sendDefault();
                MessageEntry msg = (MessageEntry)messageData.getChatContent();
                sendMessage(msg, session);
            }
            break;
        // Code 201 prepares and sends the same way but adds nothing; it only redraws.
        case 201:
            if (!ProgramHelper.getProgramController().checkRestricted(true)) {
                ChatMessageBase messageData = (ChatMessageBase)data;
                session.prepareMessage(messageData.getChatContent());
                messageData.sendDefault();
                notifyDataSetChanged();
            }
            break;
        default:
            // Other codes go to the listener unchanged and are dropped when it is null.
            if (listener != null)
                listener.onEvent(sender, eventCode, data);
        }
    }
}

/*
 * A ListView adapter for game chat rows, built like AdapterChat but with its own insertion rules.
 * addMessage wraps an entry in a MessageItem and adds a room item when the room has none, plus a
 * cell. It drops hidden game-step items unless developer mode is on, moves each kept item back
 * with bubbleUp, redraws, and always asks the listener to scroll with code 100. Codes 200 and 201
 * prepare and send the message when checkRestricted(true) returns false, and 200 also adds a copy
 * to the list. Other codes are forwarded. The session is a ChatRoomSession, passed where a
 * ChatRoom is expected.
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
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.messages.BaseMessageCell;
import com.zenvitor.android.messages.ChatMessageBase;
import com.zenvitor.android.messages.MessageData;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.android.servers.chat.ChatRoomSession;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.state.MessageFactory;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.chat.model.ChatEventType;

import java.util.ArrayList;
import java.util.List;

public class AdapterChatGame extends BaseAdapter implements IEventListener {
    private IEventListener listener;
    private List<MessageData> items = new ArrayList<>();
    private ChatRoomSession session;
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
        // Out-of-range positions give the last item, and an empty list gives null.
        return items.size() > pos && pos >= 0 ? items.get(pos) : items.size() > 0 ? items.get(items.size() - 1) : null;
    }

    private void sendMessage(MessageEntry msg, ChatRoom room) {
        // Adds a MessageFactory copy, then tells the session MESSAGE_ADDED with it.
        MessageEntry msgCopy = MessageFactory.copyMessage(msg);
        MessageItem chatItem = addMessage(msgCopy, room);

        session.dispatchAction(ChatEventType.MESSAGE_ADDED, chatItem);
    }

    public MessageItem addMessage(MessageEntry msg, ChatRoom room) {
        MessageItem chatItem = new MessageItem(msg);
        List<MessageData> newItems = new ArrayList<>(2);
        if (room.getItem(chatItem) == null) {
            newItems.add(room.createItem(chatItem));
        }
        newItems.add(BaseMessageCell.createCell(chatItem, room));

        // If both new items are hidden, none are added, but the redraw and the scroll request
        // still happen.
        items = insertSorted(items, newItems);

        notifyDataSetChanged();

        // Requests a scroll to the last index when a listener is set.
        if (listener != null)
            listener.onEvent(this, 100, getCount() - 1);

        return chatItem;
    }

    private static List<MessageData> insertSorted(List<MessageData> list, List<MessageData> newItems) {
        for (MessageData newItem : newItems) {
            if (!isHiddenStep(newItem)) {
                list.add(newItem);
                bubbleUp(list, list.size() - 1);
            }
        }
        return list;
    }

    /**
     * Hides an item only when all of these hold: its priority is non-negative, the priority has
     * the FLAG_32768 bit, developer mode is off, and its content flags equal START_STATUS or
     * ANSWER_STEP_STATUS. A priority of -30 is never hidden, because the sign test fails first.
     */
    private static boolean isHiddenStep(MessageData messageData){
        if (messageData.getPriority() >= 0
                && (messageData.getPriority() & MessageFlags.FLAG_32768) == MessageFlags.FLAG_32768
                && !AppConfig.instance.getNetworkConfig().isDeveloperMode()) {
            // Once the first three checks pass, the item must be a ChatMessageBase, or the cast
            // throws.
            int contentType = ((ChatMessageBase) messageData).getChatContent().getFlags();
            return contentType == EntityTypes.GameStepType.START_STATUS.getValue() || contentType == EntityTypes.GameStepType.ANSWER_STEP_STATUS.getValue();
        }
        return false;
    }

    private static void bubbleUp(List<MessageData> list, int from) {
        MessageData item = list.get(from);
        // Moves the item back past locked entries it matches and past unlocked entries with
        // priority -30, stopping at any other entry. Appending X to [a, P, L], with L locked and
        // matching and P unlocked at -30, gives [a, X, P, L].
        for (int i = from; i > 0; i--) {
            MessageData next = list.get(i - 1);
            if (next.isLocked() && item.matches(next)) {
                list.set(i-1, item);
                list.set(i, next);
            } else if (!next.isLocked() && next.getPriority() == -30) {
                list.set(i - 1, item);
                list.set(i, next);
            } else
                break;
        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the item's getCount as the id, or 0 past the end.
        return items.size() > position ? items.get(position).getCount() : 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        MessageData item = items.get(position);
        ChatCell cell;
        if (view == null){
            cell = factory.createCell(item.getContent(), session);
            view =cell.getContainer();
            // A new row gets clickability here for the item it shows, just as the recycled branch
            // does.
            if (item.isLocked() && ((ChatMessageBase)item).getSession().hasFlag(MessageFlags.FLAG_1)){
                view.setLongClickable(true);
                view.setClickable(true);
            }
        }else {
            cell = (ChatCell)view.getTag();
            // A recycled view gets the clickability of the item it now shows. It is never cleared:
            // the cell's own click listeners keep the container clickable.
            if (item.isLocked() && ((ChatMessageBase)item).getSession().hasFlag(MessageFlags.FLAG_1)){
                view.setLongClickable(true);
                view.setClickable(true);
            }
        }
        cell.setMessage(item);
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return items.size() > position ? items.get(position).getContent().ordinal() : super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return EntityTypes.ChatCellLayout.count();
    }

    @Override
    public void onEvent(Object sender, int eventCode, Object data) {
        switch (eventCode) {
            // Code 200: when not restricted, the message is prepared and sent by default, then a
            // copy is added to the list and announced.
            case 200:
                if (!ProgramHelper.getProgramController().checkRestricted(true)) {
                    ChatMessageBase messageData = (ChatMessageBase)data;
                    session.prepareMessage(messageData.getChatContent());
                    messageData.sendDefault();
                    MessageEntry msg = (MessageEntry)messageData.getChatContent();
                    sendMessage(msg, session);
                }
                break;
            // Code 201 only prepares, sends and redraws.
            case 201:
                if (!ProgramHelper.getProgramController().checkRestricted(true)) {
                    ChatMessageBase messageData = (ChatMessageBase)data;
                    session.prepareMessage(messageData.getChatContent());
                    messageData.sendDefault();
                    notifyDataSetChanged();
                }
                break;
            // Other codes go to the listener unchanged and are dropped when it is null.
            default:
                if (listener != null)
                    listener.onEvent(sender, eventCode, data);
        }
    }
}

/*
 * Sends pending chat updates to the server and passes the messages the server returns to a
 * PlainReceiver, room by room. The request list comes from setMessages through getRequest.
 * syncMessages pairs each returned update with the sent update that has the same icon id, which
 * supplies the local room and the removed ids. The result is TRUE only when a valid reply was
 * processed.
 */
package com.zenvitor.chat.messaging;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.chat.api_client.ApiException;
import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.ChatUpdate;
import com.zenvitor.chat.receive.PlainReceiver;
import com.zenvitor.chat.responses.SyncResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FetchMessagesTask extends SyncTask {
    /**
     * Request payload read by getRequest. It stays null until setMessages is called.
     */
    private List<ChatUpdate> messages;

    @Override
    public Object getRequest() {
        return getMessages();
    }

    @Override
    protected Object execute(Object input) throws ApiException {
        return syncMessages((List) input);
    }


    public FetchMessagesTask(ChatSyncService owner) {
        super("fetchMessages", owner);
    }

    public List<ChatUpdate> getMessages() {
        return this.messages;
    }

    public void setMessages(List<ChatUpdate> list) {
        this.messages = list;
    }

    protected Boolean syncMessages(List<ChatUpdate> chats) {
        String serverUrl = ((ChatSyncService) getOwner()).getServerUrl();
        boolean result = false;
        // Without a server URL, nothing is sent and FALSE is returned.
        if (!StringHelper.isEmpty((CharSequence) serverUrl)) {
            Map<String, ChatUpdate> chatMap = new HashMap();
            Iterator<ChatUpdate> chatIterator = chats.iterator();
            while (chatIterator.hasNext()) {
                ChatUpdate chat = chatIterator.next();
                // Keyed by icon id. If two updates share one, the later replaces the earlier, so
                // replies are matched only to the last.
                chatMap.put(chat.getIconId(), chat);
            }
            try {
                SyncResponse canCreateImageResponse = getSession().getApi().sendMessages(serverUrl, chats);
                // Only a non-null response with a body and error code 0 is processed. Anything
                // else leaves the result false.
                if ((canCreateImageResponse != null) && (canCreateImageResponse.hasBody()) && (canCreateImageResponse.getErrorCode() == 0)) {
                    PlainReceiver receiver = new PlainReceiver(getComponents());
                    String member = getSession().getMember().getNickname();
                    Iterator<ChatUpdate> updateIterator = canCreateImageResponse.getContacts().iterator();
                    while (updateIterator.hasNext()) {
                        ChatUpdate update = updateIterator.next();
                        ChatUpdate chat = chatMap.get(update.getIconId());
                        // Returned updates whose icon id was not sent are ignored.
                        if (chat != null) {
                            ChatRoom chatRoom = chat.getChat();
                            // Passes the room's members, the returned messages, the current
                            // nickname and the ids removed in the request.
                            receiver.receiveMessages(chatRoom, getSession().getStorage().getChatStorage().mapMembersByGroup(chatRoom.getId()), update.getMessages(), member, chat.getRemovedIds());
                        }
                    }
                    result = true;
                }
            } catch (Exception e) {
                ApiLogger.logException(e);
            }
        }
        return result;
    }
}

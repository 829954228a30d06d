/*
 * Server calls made by the messaging tasks. login opens a session and returns server data,
 * sendMessages and sendInvite post chat updates and group invites to a given server URL, and
 * disconnect closes the connection there.
 */
package com.zenvitor.chat.service;

import com.zenvitor.chat.api_client.ApiException;
import com.zenvitor.chat.contacts.ContactListResponse;
import com.zenvitor.chat.state.IntHolder;
import com.zenvitor.chat.state.MessageData;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.state.ChatUpdate;
import com.zenvitor.chat.messaging.ChatStateEntry;
import com.zenvitor.chat.responses.ContactResponse;
import com.zenvitor.chat.responses.ServerDataResponse;
import com.zenvitor.chat.responses.SyncResponse;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public interface ChatApi {
    ServerDataResponse login(IntHolder mode, String nickname, String note, Collection<String> recentIds, int subscribed) throws IOException;

    /**
     * Unlike the other calls, it takes no server URL and may also throw ApiException.
     */
    SyncResponse uploadMessages(List<IMessage> messages, JSONObject childInfo, String name, ChatStateEntry stateEntry) throws ApiException, IOException;

    SyncResponse sendMessages(String serverUrl, List<ChatUpdate> updates) throws IOException;

    ContactResponse sendInvite(String serverUrl, MessageData messageData, List<String> nicknames) throws IOException;

    /**
     * The only call here that declares no checked exception.
     */
    ContactListResponse fetchProfiles(List<String> roomIds);

    void disconnect(String serverUrl) throws IOException;
}

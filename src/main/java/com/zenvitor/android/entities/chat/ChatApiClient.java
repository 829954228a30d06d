/*
 * Implements the chat module's ChatApi over the app's REST request classes. Each method builds one
 * request, fills it from the arguments and from the profile context (language tools, chat
 * settings, session details), runs execute() and casts the result to the type the interface
 * returns. The only state kept between calls is the last push token sent by uploadMessages.
 * fetchProfiles turns any failure into null, while the other calls let IOException propagate.
 */
package com.zenvitor.android.entities.chat;

import android.os.Build;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.common.help_classes.DeviceType;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.help_classes.AppInfoHelpers;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.ChatSettings;
import com.zenvitor.android.rest.request.ChatRoomsRequest;
import com.zenvitor.android.rest.request.CreateChatRoomRequest;
import com.zenvitor.android.rest.request.EndStreamRequest;
import com.zenvitor.android.rest.request.GetMessagesRequest;
import com.zenvitor.android.rest.request.StartStreamRequest;
import com.zenvitor.android.rest.request.UpdateStreamRequest;
import com.zenvitor.android.servers.chat.ChatFeatures;
import com.zenvitor.android.servers.session.PushTokenManager;
import com.zenvitor.chat.api_client.ApiException;
import com.zenvitor.chat.contacts.ContactListResponse;
import com.zenvitor.chat.messaging.ChatStateEntry;
import com.zenvitor.chat.responses.ContactResponse;
import com.zenvitor.chat.responses.ServerDataResponse;
import com.zenvitor.chat.responses.SyncResponse;
import com.zenvitor.chat.service.ChatApi;
import com.zenvitor.chat.state.ChatUpdate;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.state.IntHolder;
import com.zenvitor.chat.state.MessageData;
import com.zenvitor.chat.state.MessageEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class ChatApiClient extends ProfileHolder implements ChatApi {
	
	public ChatApiClient(ProfileContext profileContext) {
		super(profileContext);
	}

	@Override
	public ServerDataResponse login(IntHolder mode, String token, String lid, Collection<String> other, int feature) throws IOException {
		ProfileContext pc = getProfile2();
		ChatSettings settings = pc.getLocation();
		StartStreamRequest request = new StartStreamRequest(pc.getLanguageTools(), settings.getVsTime());
		// The token argument is sent as the user id, and the access token is taken from the URL of
		// the settings' auth state.
		request.setUserId(token);
		
		request.setAccessToken(getProfile2().getLocation().getAuthState().getUrl());
		request.setDeviceOs(EntityTypes.Platform.ANDROID.value);
		request.setDevice(feature);
		request.setDeviceName(Build.MODEL);
		request.setDeviceOs(2);
		request.setDeviceType(DeviceType.getDeviceFlag(AppInfoHelpers.DeviceHelper.getDeviceType()));
		request.setDeviceVersion(Build.VERSION.RELEASE);
		request.setOrigin("");
		request.setTimeZone(SessionManager.getCode());
		request.setVersion(ProgramHelper.getVersionString());
		
		// The push token is attached only when the manager has one. login sends it every time,
		// unlike uploadMessages.
		String pushTocken = PushTokenManager.getInstance().getToken();
		if (pushTocken != null) {
			request.setPlatform(pushTocken);
		}
		
		request.setLanguage(lid);
		request.setDeviceType(DeviceType.getDeviceFlag(AppInfoHelpers.DeviceHelper.getDeviceType()));
		request.setOtherFeatures(other);
		request.setFeatureType(ChatFeatures.getFeatureType());
		// The session id comes from the same profile details that ChatEnvironment hands out as the
		// chat member.
		request.setEventId(getProfile2().getDetails().getSessionId());
		// mode is optional, and a null holder leaves the request's mode unset.
		if (mode != null) {
			request.setMode(mode.getValue());
		}
		// The cast expects execute() to return a ServerDataResponse for this request; anything
		// else throws ClassCastException.
		return (ServerDataResponse) request.execute();
	}

	@Override
	public ContactListResponse fetchProfiles(List<String> request) {
		ChatRoomsRequest chatRoomsRequest = new ChatRoomsRequest(getProfile2().getLanguageTools());
		// The room request is titled with the name of the profile's chat client.
		chatRoomsRequest.setChatTitle(getProfile2().getChatClient().getName());
		chatRoomsRequest.setRoomIds(request);
		// Any exception, not only IOException, is logged and turned into null, so callers must
		// check for null.
		try {
			return (ContactListResponse) chatRoomsRequest.execute();
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
			return null;
		}
	}

	@Override
	public ContactResponse sendInvite(String owner, MessageData text, List<String> uuid) throws IOException {
		CreateChatRoomRequest request = new CreateChatRoomRequest(getProfile2().getLanguageTools());
		request.setChatToken(owner);
		// Maps the MessageData fields: type to type, version to page and reply to data. The
		// secondary type is always empty.
		request.setType(text.type);
		request.setSecondType("");
		request.setUsers(uuid);
		request.setPage(text.version);
		request.setData(text.reply);
		return (ContactResponse) request.execute();
	}

	@Override
	public SyncResponse sendMessages(String room, List<ChatUpdate> records) throws IOException {
		// Sends the given chat records for the room and returns the server's sync answer.
		GetMessagesRequest content = new GetMessagesRequest(getProfile2().getLanguageTools());
		content.setChatToken(room);
		content.setChatRecords(records);
		return (SyncResponse) content.execute();
	}

	@Override
	public SyncResponse uploadMessages(List<IMessage> messages, JSONObject childInfo, String token, ChatStateEntry timestamps) throws ApiException, IOException {
		ProfileContext pc = getProfile2();
		ChatSettings cs = pc.getLocation();
		UpdateStreamRequest request = new UpdateStreamRequest(pc.getLanguageTools(), cs.getVsTime());
		request.setChatToken(token);
		
		// When timestamps are given, they are set on the request and stamped, and the profile's
		// platform store is committed before execute runs, so that commit stands even if the
		// request then fails.
		if (timestamps != null) {
    		request.setUserData(timestamps);
    		request.addTimestamp();
    		pc.getPlatform().commit();
		}
  	
		// An empty list leaves the messages unset rather than sending an empty list. Otherwise
		// each message contributes its payload, in list order.
		if (messages.size() > 0) {
			List<MessageEntry> messageEntries = new ArrayList<MessageEntry>(messages.size());
			for (IMessage message: messages) {
				messageEntries.add(message.getPayload());
			}
			request.setMessages(messageEntries);
		}
		request.setChildInfo(childInfo);
		String currentSession = PushTokenManager.getInstance().getToken();
		// Trace: with lastSession null and token "A", the token is sent. After a successful call
		// lastSession is "A", and later calls skip it until the token becomes "B".
		boolean sendToken = currentSession != null && !currentSession.equals(lastSession);
		if (sendToken) {
			request.setPlatform(currentSession);
		}
		
		SyncResponse response = (SyncResponse) request.execute();
		// lastSession advances only after execute returns, so if the call throws, the same token
		// is sent again on the next upload.
		if (sendToken) {
			lastSession = currentSession;
		}
		return response;
	}

	
	/**
	 * The last push token delivered by uploadMessages on this instance; login does not update it.
	 */
	private String lastSession;
	
	@Override
	public void disconnect(String token) throws IOException {
		EndStreamRequest request = new EndStreamRequest(getProfile2().getLanguageTools());
		request.setChatToken(token);
		// The response is ignored, so only an exception from execute reaches the caller.
		request.execute();
	}

}

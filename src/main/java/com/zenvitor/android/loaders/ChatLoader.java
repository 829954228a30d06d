/*
 * Builds a chat room model for a profile. It takes the chat id from the arguments, or resolves one
 * through the chat client, then loads the stored chat, marks it with flag 4 and fills the member
 * list from the user repository. Resolving an id sends a message that carries both participants.
 * For each participant other than the sender, the message also carries an accept-or-trash verdict
 * from evaluatePermission, based on that participant's state and on both profiles' tags and
 * filters. Every collaborator is reached through the ProfileContext held from construction.
 */
package com.zenvitor.android.loaders;

import android.os.Bundle;
import android.text.TextUtils;

import com.zenvitor.android.chat.db.ChatRoomStorage;
import com.zenvitor.android.chat.db.UserRepository;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileFactory;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileState;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.LinkVariables;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.android.servers.chat.CallChatModel;
import com.zenvitor.android.servers.chat.ChatSession;
import com.zenvitor.android.servers.chat.PhrasebookChatModel;
import com.zenvitor.chat.state.ChatItem;
import com.zenvitor.chat.state.ChatParticipant;
import com.zenvitor.chat.state.ChatSyncState;
import com.zenvitor.chat.state.IChatInfo;
import com.zenvitor.chat.state.MessageData;
import com.zenvitor.chat.service.ChatMember;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class ChatLoader {

	private final ProfileContext profile;
	private final int type;

	public ChatLoader(ProfileContext profile, int chatType) {
		this.type = chatType;
		this.profile = profile;
	}

	/**
	 * Returns the bare model when no id is found or when any exception occurs, including an empty
	 * data array. Returns null when the chat or the profile details are missing. Otherwise it
	 * returns the model with its current chat and members set.
	 */
	public ChatRoom loadChat(Bundle... data) {
		ChatRoom chatRoom = null;
		ChatRoom request = createRequest();

		try {
			Bundle bundle = data[0];
			String id = bundle.getString("ChatId", null);

			// Allows up to 10 resolve attempts. If "User" is absent, each attempt returns "" at
			// once, so the loop just runs out.
			int count = 10;
			while (TextUtils.isEmpty(id) && count > 0) {
				id = resolveChatId(bundle);
				count--;
			}
			if (TextUtils.isEmpty(id))
				return request;
			
			com.zenvitor.chat.state.ChatRoom chat = getChatService().findChat(id, true);
			ProfileDetails details = getProfile().getDetails();
			if (chat == null || details == null)
				return chatRoom;
			
			// Flag 4 is added and saved only when it is not already set, so repeated loads of the
			// same chat do not write again.
			if (!chat.isFlag4Set()) {
				chat.addFlags(4);
				getChatService().saveProfile((IChatInfo) chat);
			}
			
			request.setCurrentChat(chat);
			populateList(request, chat.getId());
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}

		return request;
	}

	private ChatRoom createRequest() {
		return type == 4 ? new PhrasebookChatModel(profile)
				: new CallChatModel(profile);
	}

	private ProfileContext getProfile() {
		return profile;
	}

	private UserRepository getProfileService() {
		return getProfile().getDataStore().getUserRepository();
	}

	private ChatRoomStorage getChatService() {
		return getProfile().getDataStore().getChatStorage();
	}

	/**
	 * Fills only an empty session, so a second call does not add members twice. Members come from
	 * listByGroup with the given id, and nothing is added when the profile has no details. Every
	 * listed user becomes a member, including the current one, who is matched case-insensitively
	 * and also set as the local profile.
	 */
	public void populateList(ChatSession queueRequest, int UserID) {
		if (queueRequest.getMemberCount() != 0)
			return;

		List<ProfileView> lstUsers = getProfileService().listByGroup(
				UserID);

		ProfileDetails details = getProfile().getDetails();
		if (details != null) {
			String currentUserID = details.getUserId();
			for (ProfileView profile : lstUsers) {
				if (profile.getUserId().equalsIgnoreCase(currentUserID))
					queueRequest.setLocalProfile(details);
				queueRequest.addMember(profile);
			}
		}
	}

	private String resolveChatId(Bundle args) {
		String profileJson = args.getString("User");
		if (StringHelper.isNullOrEmpty((CharSequence) profileJson))
			return "";

		ProfileView profileView = ProfileFactory.parseProfile(profileJson);
		MessageData message = new MessageData(type, "");
		ProfileDetails senderProfile = getProfile().getDetails();
		message.sender = senderProfile;
		message.recipients = new ArrayList<ChatMember>();
		
		// The recipient is taken from the local repository first and fetched remotely only when it
		// is missing there.
		UserRepository users = getProfileService();
		ProfileView recipientProfile = users.getUser(profileView.getUserId());
		if (recipientProfile == null)
			recipientProfile = users.loadRemoteUser(profileView);
		
		// The recipient comes before the sender, both in the participant list and in
		// message.recipients.
		ArrayList<ProfileView> profiles = new ArrayList<ProfileView>();
		profiles.add(recipientProfile);
		profiles.add(senderProfile);

		fillChatInfo(message, profiles);
		message.recipients.add(recipientProfile);
		message.recipients.add(senderProfile);

		return getProfile().getChatClient().resolveUser(message);
	}

	private void fillChatInfo(MessageData message, ArrayList<ProfileView> profileList) { 
		ChatSyncState chatInfo = new ChatSyncState();
		// Group and pending sync times come from the program's trust values.
		LinkVariables.VariablesData.TrustValues trustValues = ProgramHelper.getProgramController().getVariables().getValues();
		chatInfo.setGroupSyncTime(trustValues.getTsGood()); 
		chatInfo.setPendingSyncTime(trustValues.getTsPerfect());
		
		try {
			List<ChatParticipant> participants = new ArrayList<ChatParticipant>(profileList.size());
			for (ProfileView profile : profileList) {
				ChatParticipant participant = new ChatParticipant();
				participant.setGuid(profile.getUserId());
				participant.setApprovalState(1);
				// The sender gets no trash state or sort order. Instead, its computed score
				// becomes the sync time of the whole chat info.
				if (profile.getUserId().equals(((ProfileView) message.sender).getUserId())) {
					int score = ProfileHelper.computeScore(profile);
					chatInfo.setSyncTime(score);
				} else {
					ProfileState pState = profile.getProfileState();
					// The trash verdict is computed from the base state. Only the sort order
					// switches to the extended state, and only when version flag 64 is set.
					participant.setTrashState(evaluatePermission(pState, profile));
					pState = VersionInfoHandler.instance.hasFlag(64)
							? pState.getExtendedState() : pState;
					participant.setSortOrder(pState.getSortOrder());
				}
				participants.add(participant);
			}
			
			chatInfo.saveParticipants(participants);			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		message.reply = chatInfo;
	}

	/**
	 * Returns 1 (trash) at the first check that fails, in this order: guest-only, newcomer, same
	 * group, denied, all-shared, any-shared. Returns 0 when every check passes.
	 */
	private int evaluatePermission(ProfileState state, ProfileView otherProfile) { 
		ProfileDetails details = getProfile().getDetails();
		
		int TRASH_MESAGE = 1;
		int ACCEPT_MESSAGE = 0;
		
		if (VersionInfoHandler.instance.hasFlag(64) && 
				state.isGuestOnly() && !ProfileHelper.hasCounter(details))
			return TRASH_MESAGE;
		// accounts created less than two days ago are restricted
		if (state.isNewcomerRestricted()) {
			long diff = new Date().getTime() - details.getCreatedDate().getTime();
			// Integer division truncates. An account 36 hours old gives 129,600,000 / 86,400,000 =
			// 1, which is under 2, so it is trashed. Exactly 48 hours gives 2, which passes.
			long diffDays = diff / (24 * 60 * 60 * 1000);
			if (diffDays < 2)
				return TRASH_MESAGE;
		}
		
		if (state.requiresSameGroup()) {
			if (details.getGroupId() != otherProfile.getGroupId())
				return TRASH_MESAGE;
		}

		if (state.isDenied())
			return TRASH_MESAGE;
		
		List<MomentFilter> tags1 = details.getTagList();
		List<MomentFilter> filters1 = details.getFilters(); 
		// ownItems holds own tags and filters, and otherItems holds the other profile's tags and
		// filters. Matching uses MomentFilter.equals.
		List<MomentFilter> ownItems = new ArrayList<MomentFilter>(tags1);
		ownItems.addAll(filters1);
		List<MomentFilter> otherItems = new ArrayList<MomentFilter>(otherProfile.getTagList());
		otherItems.addAll(otherProfile.getFilters());
		
		// This passes when at least one of the other profile's items appears in ownItems.
		if (state.requiresAllShared()) {
			// If the other profile has no tags or filters, the loop never sets this flag, so the
			// check fails.
			boolean isShared = false;
			for (MomentFilter filter : otherItems) {
				if (ownItems.contains(filter)) {
					isShared = true;
					break;
				}
			}
			
			if (!isShared)
				return TRASH_MESAGE;
		}
		
		if (state.requiresAnyShared()) {
			boolean isAny = false;
			// This check is narrower than the one above: only the other profile's filters are
			// matched, and only against own tags.
			for (MomentFilter filter : otherProfile.getFilters()) {
				if (tags1.contains(filter)) {
					isAny = true;
					break;
				}
			}
			if (!isAny)
				return TRASH_MESAGE;
		}
		
		return ACCEPT_MESSAGE;
	}
}

/*
 * Holds the state of one chat session for a profile: the current ChatRoom, the local profile,
 * member snapshots keyed by id, two transport items, and the sets of sent and received ids.
 * prepareMessage stamps each outgoing message or notice with room and sender fields. The message
 * is then wrapped in a MessageBatch and handed to the chat client's queue by sendBatch.
 * setCurrentChat and setLocalProfile must run before sending, because prepareMessage and the
 * member helpers read chat and localProfile without null checks. getLanguageLabel picks a language
 * from the local profile, the other member, or the app default.
 */
package com.zenvitor.android.servers.chat;

import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.zenvitor.android.authorize.ProfileSnapshot;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileReference;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.servers.chat.sync.ChatSyncManager;
import com.zenvitor.android.servers.translate.LanguageResolver;
import com.zenvitor.chat.messaging.PendingQueue;
import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.state.MessageBatch;
import com.zenvitor.chat.state.MessageFactory;
import com.zenvitor.chat.model.ChatEventType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public abstract class BaseChatSession implements ChatSession {

    private final ProfileContext profile;
    protected ChatRoom chat;
    /**
     * Keyed by profile id, so adding a member whose id is already present replaces the earlier
     * snapshot.
     */
    final Map<Integer, ProfileReference> members;
    ProfileView localProfile;
    private MessageItem primaryTransport;
    private MessageItem secondaryTransport;
    /**
     * Ids recorded by markSent; isSendable accepts an item only when its subject is in this set.
     */
    private final Set<String> sentIds;
    /**
     * Subjects already seen. Because Set.add reports whether the subject was new, markReceived can
     * tell a caller to skip a duplicate.
     */
    private final Set<String> receivedIds;
    /**
     * Matches members whose login differs from the local login, ignoring case. If a login or
     * localProfile is null, the exception is logged and the member counts as not other.
     */
    private Predicate<ProfileView> filterPredicate = new Predicate<ProfileView>() {
        @Override
        public boolean apply(ProfileView profile) {
            return isOtherProfile(profile);
        }

        public boolean isOtherProfile(ProfileView member) {
            boolean is_other = false;
            try {
                if (!member.getLogin().equalsIgnoreCase(localProfile.getLogin()))
                    is_other = true;
            } catch (Exception e) {
                AppLogger.logException(e);
            }

            return is_other;
        }
    };

    public ProfileContext getProfile2() {
        return profile;
    }

    protected PendingQueue getChatManager() {
        return getProfile2().getChatClient().getComponents().getSender();
    }

    protected ChatSyncManager getHistory() {
        return getProfile2().getBubbleStore().getSyncManager();
    }

    public BaseChatSession(ProfileContext _profile) {
        profile = _profile;
        members = new HashMap<>();
        sentIds = new HashSet<>();
        receivedIds = new HashSet<>();
    }

    @Override
    public void setCurrentChat(ChatRoom _chat) {
        chat = _chat;
    }

    @Override
    public ChatRoom getChat() {
        return chat;
    }

    public int getChatId() {
        // -1 stands for "no room set".
        return chat == null ? -1 : chat.getId();
    }

    @Override
    public void setLocalProfile(ProfileView _profile) {
        localProfile = _profile;
    }

    public ProfileView getLocalProfile() {
        return localProfile;
    }

    @Override
    public ProfileView findOtherProfile() {
        return findProfile(filterPredicate);
    }

    @Override
    public String getTag() {
        return chat != null ? chat.getName() : "";
    }

    @Override
    public MessageItem getPrimaryTransport() {
        return primaryTransport;
    }

    @Override
    public MessageItem getSecondaryTransport() {
        return secondaryTransport;
    }

    @Override
    public void setPrimaryTransport(MessageItem p_item) {
        primaryTransport = p_item;
    }

    @Override
    public void setSecondaryTransport(MessageItem p_item) {
        secondaryTransport = p_item;
    }

    @Override
    public int getRevisionOrDefault() {
        // Both this and getAccessLevelOrDefault fall back to 1 when no room is set.
        return chat != null ? chat.getRevision() : 1;
    }

    @Override
    public int getAccessLevelOrDefault() {
        return chat != null ? chat.getEffectiveAccessLevel() : 1;
    }

    @Override
    public int getMemberCount() {
        return members.size();
    }

    @Override
    public void addMember(ProfileView member) {
        members.put(member.getId(), new ProfileSnapshot(member));
    }

    protected ProfileView findProfile(Predicate<ProfileView> _predicate) {
        // Returns null for an empty map or a null predicate. Otherwise it returns the first match
        // in HashMap order, which is unspecified, so when several members match, which one comes
        // back is not fixed.
        if (members.isEmpty() || _predicate == null)
            return null;

        for (ProfileReference value : members.values()) {
            if (_predicate.apply(value.getProfileView()))
                return value.getProfileView();
        }
        return null;
    }

    @Override
    public boolean updateMembers() {
        boolean is_error = false;
        // Putting a new value under an existing key does not change a HashMap's structure, so
        // replacing entries during this iteration does not throw ConcurrentModificationException.
        for (Map.Entry<Integer, ProfileReference> member : members.entrySet()) {
            // A member whose reference is no longer available is snapshotted again from its
            // current view. The method returns true if that happened at least once, after calling
            // the avatar-cache hook.
            if (!member.getValue().isAvailable()) {
                members.put(member.getKey(), new ProfileSnapshot(member.getValue().getProfileView()));
                is_error = true;
            }
        }

        if (is_error)
            clearAvatarCache();

        return is_error;
    }

    /**
     * Empty hook that subclasses can override; updateMembers calls it after re-snapshotting
     * members.
     */
    protected void clearAvatarCache() {
    }

    protected void onStateChanged(int state, int oldState, int previousState) {
    }

    @Override
    public IMessage sendMessage(ChatMessage messageToSend) {
        // The given message is stamped in place, and that same object is both sent in the batch
        // and returned.
        IMessage result = prepareMessage(messageToSend);
        MessageBatch batch = new MessageBatch(getChat()).addPacket(messageToSend);
        sendBatch(batch);
        return result;
    }

    @Override
    public void sendNotice(int eventType) {
        // Sign 0 with ref 0 means no reference; the two-argument form below passes sign 1 with its
        // ref.
        sendNotice(eventType, 0, 0);
    }

    @Override
    public void sendNotice(int eventType, int ref) {
        sendNotice(eventType, 1, ref);
    }

    protected void sendNotice(int eventType, int sign, int ref) {
        IMessage message = buildListMessage(eventType, sign, ref);
        MessageBatch batch = new MessageBatch(getChat()).addItem(message);
        sendBatch(batch);
    }

    @Override
    public void markSent(String _id) {
        sentIds.add(_id);
    }

    @Override
    public IMessage prepareMessage(IMessage _msg) {
        // Stamps the message in place with the room name through setAuthor, the room id through
        // setRetryCount, the local id through setSendStatus, and the local login through setHash,
        // then sets the code to -1 and the media type to 0.
        _msg.setAuthor(chat.getName());
        _msg.setRetryCount(chat.getId());
        _msg.setSendStatus(localProfile.getId());
        _msg.setHash(localProfile.getLogin());
        _msg.setCode(-1);
        _msg.setMediaType(0);

        // When getExtra is empty, a new id built from the room name is set through setSender.
        // markSent then records whatever getExtra returns after this step.
        if (StringHelper.isEmpty((CharSequence) _msg.getExtra()))
            _msg.setSender(MessageFactory.newMessageId(chat.getName()));

        markSent(_msg.getExtra());

        // For edited messages, the attachment endpoints get the comma-joined sender ids of the
        // members. A JSON error is only logged, and the message is still returned.
        if (_msg.isEdited()) {
            try {
                _msg.getAttachment(false).setEndpoints(getSenderIds());
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        }

        return _msg;
    }

    @Override
    public IMessage handleEvent(ChatEventType eventType, MessageItem reference) {
        // The reference's entry is stamped like any outgoing message, then sent together with a
        // notice of command 0.
        MessageEntry eventEntry = reference.getChat();
        prepareMessage(eventEntry);
        return prepareEntry(eventEntry);
    }

    protected MessageEntry prepareEntry(MessageEntry _entry) {
        // The entry and the notice go in one batch, so the queue receives them together.
        MessageBatch batch = new MessageBatch(getChat()).addMessage(_entry).addItem(buildNoticeMessage(0));
        sendBatch(batch);
        return _entry;
    }

    private void sendBatch(MessageBatch p_batch) {
        // Every send in this class passes through here to the client's queue.
        getProfile2().getChatClient().getComponents().getQueue().handleSyncResult(p_batch, true);
    }

    @Override
    public void cancelMessage(IMessage message) {
        // Only a message with a positive code is passed to history cancel. prepareMessage sets the
        // code to -1, so a freshly prepared message is skipped here. Any failure from cancel is
        // logged rather than thrown.
        if (message.getCode() > 0) {
            try {
                getHistory().cancel(message);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    private IMessage buildNoticeMessage(int p_command) {
        return buildListMessage(p_command, 0, 0);
    }

    private IMessage buildListMessage(int p_event, int p_sign, int p_ref) {
        // The list message carries the other members' logins and the room name. It is stamped by
        // prepareMessage, so its id also lands in sentIds.
        IMessage message = MessageFactory.createListMessage(p_event, p_sign, p_ref, getOtherMemberNames(), chat.getName());
        return prepareMessage(message);
    }

    private List<String> getOtherMemberNames() {
        List<String> names = new ArrayList<>();
        for (ProfileReference member : members.values()) {
            // The local member is excluded by comparing ids, which needs localProfile to be set.
            if (member.getProfileView().getId() != localProfile.getId())
                names.add(member.getProfileView().getLogin());
        }
        return names;
    }

    private String getSenderIds() {
        // The set drops duplicates and non-positive ids are skipped: members with sender ids 7, 7
        // and 0 give "7". Iteration order of a HashSet is unspecified, so with several ids their
        // order in the string is not fixed.
        Set<Integer> senderIds = new HashSet<>();
        for (ProfileReference member : members.values()) {
            int senderId = member.getProfileView().getSenderId();
            if (senderId > 0)
                senderIds.add(senderId);
        }

        return senderIds.size() > 0 ? TextUtils.join(",", senderIds) : "";
    }

    @Override
    public boolean isSendable(MessageItem p_item) {
        // An item is sendable only if it is not muted and its subject was recorded by markSent.
        return !p_item.isMuted() && sentIds.contains(p_item.getSubject());
    }

    @Override
    public boolean markReceived(MessageItem p_item) {
        return receivedIds.add(p_item.getSubject());
    }

    @Override
    public boolean isReceived(MessageItem p_item) {
        return receivedIds.contains(p_item.getSubject());
    }

    public String getResolvedLanguage() {
        return LanguageResolver.resolveProfileLanguage(getProfile2());
    }

    /**
     * Tries three sources in turn and stops at the first non-empty result: the local profile's
     * languages, then the other member's main language, then the app default.
     */
    public String getLanguageLabel() {
        String lang = null;
        ProfileView local = getLocalProfile();
        if (local != null) {
            // The first language in sorted order that has a translation for this profile wins.
            List<MomentFilter> filters = AppLanguageHelper.sortLanguages(local.getLanguages());
            if (filters != null && filters.size() > 0) {
                for (MomentFilter filter : filters) {
                    String filterLanguage = filter.getLocale();
                    if (AppLanguageHelper.hasTranslation(filterLanguage, getProfile2())) {
                        lang = filterLanguage;
                        break;
                    }
                }
            }
        }

        if (StringHelper.isEmpty((CharSequence) lang)) {
            // Used only when the local profile gave nothing; the other member's main language is
            // taken if it has a translation.
            ProfileView other = findOtherProfile();
            if (other != null) {
                MomentFilter remoteFilter = other.getMainLanguage();
                if (remoteFilter != null) {
                    String remoteLang = remoteFilter.getLocale();
                    if (AppLanguageHelper.hasTranslation(remoteLang, getProfile2()))
                        lang = remoteLang;
                }
            }
        }

        if (StringHelper.isEmpty((CharSequence) lang))
            lang = AppLanguageHelper.getDefaultLanguage();

        return lang;
    }
}

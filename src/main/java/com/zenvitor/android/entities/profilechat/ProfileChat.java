package com.zenvitor.android.entities.profilechat;

import com.zenvitor.android.chat.db.MessageSearchIndex;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.chat.service.db.ChatDao;
import com.zenvitor.chat.service.db.ChatDatabase;
import com.zenvitor.chat.service.db.ChatStorage;
import com.zenvitor.chat.service.db.MessageDao;
import com.zenvitor.chat.service.db.MessageDeleteDao;
import com.zenvitor.chat.service.db.ParticipantDao;

/**
 * Chat database for one profile. The DAOs are fetched from the profile data on every call, and
 * chat storage is this object's own lookup. The delete DAO is the message search index.
 */
public class ProfileChat extends ProfileHolder implements ChatDatabase {

    /**
     * Field initializers run after super(a_oProfile) returns, so getProfileData() already sees the
     * profile. One lookup is built per instance and reused.
     */
    private final MessageLookup messageLookup = new MessageLookup(getProfileData().getUserRepository());

    public ProfileChat(ProfileContext a_oProfile) {
        super(a_oProfile);
    }

    @Override
    public ChatStorage getChatStorage() {
        return messageLookup;
    }

    @Override
    public ChatDao getChatDao() {
        return getProfileData().getChatDao();
    }

    @Override
    public ParticipantDao getParticipantDao() {
        return getProfileData().getParticipantDao();
    }

    @Override
    public MessageDao getMessageDao() {
        return getProfileData().getMessageDao();
    }

    @Override
    public MessageDeleteDao getMessageDeleteDao() {
        return new MessageSearchIndex(getProfile2());
    }
}

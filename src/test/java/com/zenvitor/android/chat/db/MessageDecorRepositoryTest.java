package com.zenvitor.android.chat.db;

import static org.junit.Assert.assertNull;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.model.MessageEntry;

import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A message the app saved and then deleted (a send the server refused) is gone for a lookup by
 * its id, from the group message store and from the other message store alike.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDecorRepositoryTest {
    private StandInSession session;

    /**
     * Both stores are reached through SessionManager.getCurrentAccount(), so the test needs a
     * signed-in account first.
     */
    @Before
    public void signUp() throws Exception {
        session = StandInSession.start();
        session.signUp("ann@example.com", "secret1", "Ann");
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void deletedMessageIsNotFoundById() throws Exception {
        MessageDecorRepository repository = SessionManager.getCurrentAccount().getSettings().getMessageDao();
        ChatMessage message = new ChatMessage(4, "g1");
        message.setDate(new Date());
        message.setHash("u1");
        message.setAuthor("c1");
        // The same id, taken from message.getId(), drives the save, the delete and the lookup that
        // must come back null.
        repository.saveMessages(Collections.singletonList(message));
        repository.deleteMessage(message.getId());
        assertNull(repository.getMessageById(message.getId()));
        ChatMessageDao participants = SessionManager.getCurrentAccount().getSettings().getParticipantDao();
        MessageEntry entry = new MessageEntry(4, "g2");
        entry.setDate(new Date());
        // The second store is checked the same way, through its own save, delete and get-by-id
        // methods.
        participants.saveParticipants(Collections.singletonList(entry));
        participants.deleteParticipant(entry.getId());
        assertNull(participants.getParticipantById(entry.getId()));
    }
}

/*
 * Backs a phrasebook game chat with the game state source that the event bus's web server returns
 * for this chat. No source is cached here: every getter and forwarder looks it up again, so each
 * call sees whichever session is current at that moment.
 */
package com.zenvitor.android.servers.chat;

import com.zenvitor.android.common.entities.phrasebook.PhraseBook;
import com.zenvitor.android.entities.EntityTypes.GameFinishReason;
import com.zenvitor.android.entities.EntityTypes.PhraseDifficulty;
import com.zenvitor.android.entities.phrasebook.PhraseCategory;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.messages.TextMessage;
import com.zenvitor.android.servers.dispatch.GameStateSource;

public class PhrasebookChatModel extends AbstractChatModel implements ChatRoomSession {

    public PhrasebookChatModel(ProfileContext profile) {
        super(profile);
    }

    /**
     * May return null when no session exists for the chat; RoomSettings checks for that.
     */
    @Override
    public GameStateSource getGameStateSource() {
        return getProfile2().getEventBus().getWebServer().getSession(getChat());
    }

    /**
     * Read from the game source on each call: the own player's language, transcript mode while a
     * game runs, ordered once the game's difficulty gives a content order.
     */
    @Override
    public RoomSettings getRoomSettings() {
        // A new stateless anonymous object per call, so a caller may keep it and still read live
        // values.
        return new RoomSettings() {
            @Override
            public String getLanguage() {
                GameStateSource source = getGameStateSource();
                return source == null ? null : source.getLabel();
            }

            @Override
            public boolean isTranscriptEnabled() {
                GameStateSource source = getGameStateSource();
                return source != null && source.hasStartItem();
            }

            @Override
            public boolean isOrderedTranscript() {
                GameStateSource source = getGameStateSource();
                return source != null && source.getContentOrders() != null;
            }
        };
    }

    /**
     * Unlike RoomSettings, the four game calls use the source without a null check, so they need a
     * running session.
     */
    @Override
    public void setItem(TextMessage item) {
        getGameStateSource().setItem(item);
    }

    @Override
    public void setGameStatus(GameFinishReason status) {
        getGameStateSource().setGameStatus(status);
    }

    @Override
    public void submitPhrase(PhraseCategory phraseCategory, PhraseBook phraseBook, int phraseId, PhraseDifficulty phraseDifficulty) {
        getGameStateSource().submitPhrase(phraseCategory, phraseBook, phraseId, phraseDifficulty);
    }

    @Override
    public void selectCategory(int id, PhraseBook pb, PhraseCategory pc) {
        getGameStateSource().selectCategory(id, pb, pc);
    }
}

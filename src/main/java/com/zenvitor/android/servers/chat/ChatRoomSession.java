/*
 * A chat room that hosts a phrasebook game. Besides the room contract, it exposes the game state
 * source and the room's text settings. It also has calls that pick a category, submit a phrase,
 * set the current text item and set the game status.
 */
package com.zenvitor.android.servers.chat;

import com.zenvitor.android.common.entities.phrasebook.PhraseBook;
import com.zenvitor.android.entities.EntityTypes.GameFinishReason;
import com.zenvitor.android.entities.EntityTypes.PhraseDifficulty;
import com.zenvitor.android.entities.phrasebook.PhraseCategory;
import com.zenvitor.android.help_classes.messages.TextMessage;
import com.zenvitor.android.servers.dispatch.GameStateSource;

public interface ChatRoomSession extends ChatRoom {

    GameStateSource getGameStateSource();

    /**
     * Text settings of the room's running game, read by SpannedPhrase to pick its layout.
     */
    RoomSettings getRoomSettings();

    /**
     * Getters only; PhrasebookChatModel answers each one from the current game source.
     */
    interface RoomSettings {
        String getLanguage();

        boolean isTranscriptEnabled();

        boolean isOrderedTranscript();
    }

    void selectCategory(int id, PhraseBook phraseBook, PhraseCategory phraseCategory);

    void setGameStatus(GameFinishReason status);

    void setItem(TextMessage item);

    void submitPhrase(PhraseCategory phraseCategory, PhraseBook phraseBook, int phraseId, PhraseDifficulty phraseDifficulty);
}

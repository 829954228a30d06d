/*
 * Read and write view of a running game, queried by other dispatch classes for activity, an
 * integer status, title, description and limits, start item data, the current step and item,
 * selected ids, languages, and the test, joined and completed flags. Callers can also pick a
 * category, submit a phrase with a difficulty, set the finish reason, store a text message and
 * register an EventHandler callback.
 */
package com.zenvitor.android.servers.dispatch;

import android.os.Bundle;

import com.zenvitor.android.common.entities.phrasebook.EPhraseBookContentOrder;
import com.zenvitor.android.common.entities.phrasebook.PhraseBook;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.phrasebook.PhraseCategory;
import com.zenvitor.android.help_classes.messages.TextMessage;
import com.zenvitor.android.loaders.messages.LoadResult;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.android.servers.chat.ChatRoom;

import java.util.List;

public interface GameStateSource {
    boolean isActive();
    /**
     * SuggestionController reads this as bits: exactly 1, then 2, 4 and 8 each lead to a different
     * hint.
     */
    int getStatus();
    void setCallback(EventHandler callback);
    String getTitle();
    String getDescription();
    int getLimit();
    int getStartItemValue();
    LoadResult createLoader(ChatRoom chatRoom, Bundle args);
    void selectCategory(int categoryId, PhraseBook phraseBook, PhraseCategory category);
    int getStartId();
    int getStartCode();
    boolean hasLatestItem();
    List<EPhraseBookContentOrder> getContentOrders();
    int getStartItemId();
    String getLabel();
    void submitPhrase(PhraseCategory category, PhraseBook phraseBook, int position, EntityTypes.PhraseDifficulty difficulty);
    void setGameStatus(EntityTypes.GameFinishReason result);
    MessageItem getCurrentStep();
    List<Integer> getSelectedIds();
    MessageItem getCurrentItem();
    boolean isTestMode();
    boolean hasStartItem();
    boolean isPalJoined();
    boolean isCompleted();
    void setItem(TextMessage myMessage);
    String getSourceLang();
    String getTargetLang();
}

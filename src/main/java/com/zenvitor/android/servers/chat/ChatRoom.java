/*
 * The full contract a chat screen works against. It joins the phrasebook context, message cursor,
 * input controller, phrasebook source, progress listener and chat session views. On top of these
 * it adds room state, send, photo and report restrictions, read markers, and conversion of message
 * data into date-line items. It also has setters that wire in a message loader, send listener,
 * chat handler and message map. CallChatRoom and ChatRoomSession extend it, so CallChatModel and
 * PhrasebookChatModel carry every method here; the ones they do not define come from their
 * AbstractChatModel superclass chain.
 */
package com.zenvitor.android.servers.chat;

import android.util.SparseArray;

import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.entities.phrasebook.PhrasebookContext;
import com.zenvitor.android.entities.phrasebook.SpannedPhrase;
import com.zenvitor.android.help_classes.MediaActionListener;
import com.zenvitor.android.help_classes.RestrictionLevel;
import com.zenvitor.android.loaders.messages.AbstractMessageTracker;
import com.zenvitor.android.messages.DateLineItem;
import com.zenvitor.android.messages.MessageData;
import com.zenvitor.android.messages.NewMessagesLine;
import com.zenvitor.android.servers.callbacks.ImageResultCallback;
import com.zenvitor.android.servers.mode.PhraseBookSource;
import com.zenvitor.chat.model.IdEntry;
import com.zenvitor.chat.service.ProgressListener;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.state.IRange;
import com.zenvitor.chat.model.ChatEventType;

import java.util.Map;

public interface ChatRoom extends PhrasebookContext, MessageCursor, InputController, PhraseBookSource, ProgressListener, ChatSession {
    boolean isEnabled();

    AbstractMessageTracker getMessageLoader();

    int getMessageCount();
    int getChatSize();
    String getChatTitle();
    String getMemberNames();
    int getPeerIndex();

    Map<String, String> getNameMap();

    boolean hasUnseenMessages();

    void stopMedia();

    void onResume();

    /**
     * Send, photo and report each have a restriction level getter; send and photo also have a
     * plain boolean check, while the report check takes a flag.
     */
    RestrictionLevel getSendRestriction();

    boolean checkSendMessage();

    RestrictionLevel getPhotoRestriction();

    boolean checkSendPhoto();

    RestrictionLevel getReportRestriction();


    void resetChat();

    int getReadMarker();

    /**
     * getItemByTime, getItem and createItem all yield the DateLineItem form of a message, and
     * getItemKey gives a string key per MessageItem.
     */
    DateLineItem getItemByTime(MessageData item);

    IMessage dispatchWithHandler(ChatEventType eventType, MessageItem item, SpannedPhrase spans);

    void loadUserAvatar(int port, FileImageListener listener);

    void setMessageMap(SparseArray<IdEntry> client);

    void setCachedState(NewMessagesLine newLine);

    void setSendListener(MediaActionListener sendListener);

    void setMessageLoader(AbstractMessageTracker tracker);

    void setChatHandler(ImageResultCallback resultCallback);

    void refresh(IRange range);

    boolean checkReport(boolean b);

    void updateReadMarker(int readMarker);

    boolean isMessageHidden(int tag);

    void notifyMessageLoaded(MessageItem local);

    DateLineItem getItem(MessageItem item);

    DateLineItem createItem(MessageItem item);

    String getItemKey(MessageItem item);

    MediaActionListener getSendListener();

    boolean isRevisionAhead();

    boolean isReady();

    String getLanguageLabel();

    boolean containsUser(int userId);

    int getLastReadNumber();
}

/*
 * Represents a date separator row in the chat list. Its order, level, title, kind and id
 * membership are read from the wrapped MessageItem. The line text shows "today" for the current
 * day, and otherwise the weekday and short date for the dispatcher's country code. Equality is by
 * message offset, the same value getOrder returns.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.chat.data.ChatTime;
import com.zenvitor.travel.android.R;

import java.util.Date;

/**
 * A date separator row in the chat list, built from a MessageItem.
 */
public class DateLineItem extends BaseRow {
    final private MessageItem message;
    final private String dateKey;
    final private Date date2;
    private final ProfileContext profile;

    public DateLineItem(ProfileContext profile, MessageItem message) {
        super(StatusCode.NOT_FOUND, message.getDate());
        this.profile = profile;
        this.message = message;
        // Copies the date so later changes to the message's Date object do not alter this row.
        date2 = new Date(message.getDate().getTime());
        // Key built from the message subject and returned as the body.
        dateKey = "date_" + message.getSubject();
    }

    @Override
    public EntityTypes.ChatCellLayout getContent() {
        return EntityTypes.ChatCellLayout.LINE_DATE;
    }

    @Override
    public int getOrder() {
        return message.getOffset();
    }

    @Override
    public int getLevel() {
        return message.getLatestTime();
    }

    @Override
    public String getTitle() {
        return message.getTitle();
    }

    @Override
    public int getKind() {
        return message.getLimit();
    }

    @Override
    public boolean isCountAbove(int new_Id) {
        return message.containsId(new_Id);
    }

    @Override
    public MessageStatus getStatus() {
        return MessageStatus.NONE;
    }

    @Override
    public boolean isSent() {
        return false;
    }

    @Override
    public String getLineText() {
        String title;
        Date today = new Date();
        // Compared against the current time on each call, so the label switches from today to a
        // weekday once the day changes.
        if (ChatTime.isSameDay(date2, today)) {
            title = ProgramHelper.getString(R.string.date_today);
        } else {
            ChatTime chatTime = ChatTime.getInstance();
            String cc = profile.getDispatcher().getCountryCode();
            title = String.format("%s, %s", chatTime.formatWeekday(date2, cc), chatTime.formatShortDate(date2, cc));
        }
        return title;
    }

    @Override
    public boolean matches(MessageData value) {
        return false;
    }

    @Override
    public void setParent(MessageData parent) {
        // nothing
    }

    @Override
    public boolean isEdited() {
        return false;
    }

    @Override
    public String getBody() {
        return dateKey;
    }

    @Override
    public boolean equals(Object value) {
        // Two rows are equal when their messages share an offset, whatever their dates or
        // subjects.
        return value != null && value instanceof DateLineItem && ((DateLineItem) value).message.getOffset() == getOrder();
    }
}

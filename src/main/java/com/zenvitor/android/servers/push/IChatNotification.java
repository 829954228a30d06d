package com.zenvitor.android.servers.push;

import java.util.List;

/**
 * A chat as shown in a message notification: the chat and its sender, the avatar file, and the
 * notification entries in arrival order.
 */
public interface IChatNotification {
    public int getId();
    public String getChatId();
    public String getOrigin();
    public String getUserId();
    public String getUserName();
    public String getAvatar();
    public List<NotificationEntry> getItems();
    public NotificationEntry getLast();
}

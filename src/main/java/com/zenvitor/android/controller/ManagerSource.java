/*
 * Supplies the notification handler; getNotificationHandler simply forwards to getStorage.
 */
package com.zenvitor.android.controller;

import com.zenvitor.android.notifications.NotificationHandler;

public interface ManagerSource {
    NotificationHandler getStorage();

    default NotificationHandler getNotificationHandler() {
        return getStorage();
    }
}

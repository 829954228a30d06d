/*
 * Lists the reasons a notification can be raised; NONE marks the empty reason, which isEmpty tests
 * for.
 */
package com.zenvitor.android.servers.push;

/*
 * Класс перечисление причин оповещения
 */
public enum ENotificationReason {
    NONE, MESSAGE_NEW, MESSAGE_NEW_SILENT, MESSAGE_DELETED, APP_LANGUAGE_CHANGED, TextUtils;
    public boolean isEmpty(){
        return this == ENotificationReason.NONE;
    }
}

/*
 * Callback that takes a sender and arguments; NotifierArgs.DEFAULT is one shared instance with no
 * fields.
 */
package com.zenvitor.android.common.entities.interfaces;

public interface INotifier {
    static class NotifierArgs {
        public static NotifierArgs DEFAULT = new NotifierArgs();
    }

    void onNotify(Object sender, NotifierArgs args);

}

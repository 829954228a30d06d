/*
 * Marker subtype of MessageData that adds no members of its own.
 */
package com.zenvitor.android.messages;

public interface MessageDataView extends MessageData {

}

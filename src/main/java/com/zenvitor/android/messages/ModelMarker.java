/*
 * Empty marker interface; implementing it requires no members.
 */
package com.zenvitor.android.messages;

public interface ModelMarker {
}

/*
 * Callback that receives an event's source, an integer code and an untyped data payload.
 */
package com.zenvitor.android.common.help_classes;

public interface IEventListener {
	abstract void onEvent(Object source, int code, Object data);
}

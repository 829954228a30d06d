/*
 * Declares what notification code reads from a chat entry: the raw fields loaded from JSON,
 * derived checks on type, subtype and channel, the parsed summary, and the two values set after
 * loading.
 */
package com.zenvitor.android.entities.notification;

import com.zenvitor.android.common.data_access_layer.providers.IEntry;
import com.zenvitor.android.common.data_access_layer.providers.IKeys;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.servers.push.IChatNotification;

public interface IChatEntry extends IEntry, IKeys<String>, JsonHelper.IJson, IChatNotification {
	int getJsonId();
	int getType();
	int getCount();
	int getSubType();
	int getChannel();
	int getFlags();
	String getDependsOn();
	String getMarker();
	String getSender();
	String getMeta();
	String getToken();
	@Override
	int getId();
	@Override
	String getOrigin();
	int getNotify();
	
	boolean isGroupChat();
	boolean isCall();
	boolean hasSystemFlag();
	boolean isPrimaryChannel();
	boolean isUserSummary();
	ChatSummary getSummary();
	int getProtocol();
	
	void setFlags(int flags);
	/**
	 * In ChatEntry this sets the value getId returns, which is separate from getJsonId.
	 */
	void setEntryId(int id);
}

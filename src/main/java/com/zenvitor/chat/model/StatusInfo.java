/*
 * Copies key, position, label and status from another chat item and adds a maximum count, exposing
 * key, maxCount and status as the three ids.
 */
package com.zenvitor.chat.model;

import com.zenvitor.chat.state.ChatItem;

public class StatusInfo extends ChatItem implements IIdTriple
{
	private final int maxCount;
	
	public StatusInfo(int maxCount, ChatItem chatItem)
	{
		super();
		this.maxCount = maxCount;
		key = chatItem.key;
		position = chatItem.position;
		label = chatItem.label;
		status = chatItem.status;
	}

	@Override
	public int getFirstId()
	{
		return key;
	}

	@Override
	public int getSecondId()
	{
		return maxCount;
	}

	@Override
	public int getThirdId()
	{
		return status;
	}
}

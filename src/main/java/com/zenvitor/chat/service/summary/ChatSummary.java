/*
 * Summary with a title, a count, an unread count and flags.
 */
package com.zenvitor.chat.service.summary;

public abstract interface ChatSummary
{
  public abstract String getTitle();
  
  public abstract int getCount();
  
  public abstract int getUnread();
  
  public abstract int getFlags();
}

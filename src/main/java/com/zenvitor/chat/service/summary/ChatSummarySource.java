/*
 * Provides the chat summary as a Report object.
 */
package com.zenvitor.chat.service.summary;

public abstract interface ChatSummarySource
{
  public abstract Report getChatSummary();
}

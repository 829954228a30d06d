/*
 * Exposes an int offset and an int limit.
 */
package com.zenvitor.chat.service.summary;

public abstract interface ChatCounter
{
  public abstract int getOffset();
  
  public abstract int getLimit();
}

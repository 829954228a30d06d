/*
 * Start, end and cursor of a span, which ChatRoom.applyUpdate uses to raise maxSequence and
 * messageCount.
 */
package com.zenvitor.chat.state;

public interface IRange {
	public int getStart();
	public int getEnd();
	public String getCursor();
}

/*
 * A chat-list row that carries a status code and a timestamp, with fixed defaults for count,
 * priority, read, pinned, locked, deleted and text so subclasses override only what differs. Its
 * hidden state comes from an integer flag word, and markHidden pushes the change to whichever
 * ProgressListener is currently attached through a soft reference.
 */
package com.zenvitor.android.messages;

import java.lang.ref.SoftReference;
import java.util.Date;

public abstract class BaseRow extends BaseChatItem {

	private final StatusCode source;
	private Date date;
	private int flags = 0;
	/**
	 * Soft reference so an attached listener can be reclaimed; it starts empty, so getHolder
	 * returns null until setHolder runs.
	 */
	private SoftReference<ProgressListener> holder = new SoftReference<>(null); 
			
	public BaseRow(StatusCode source, Date date){
		this.source = source;
		this.date = date;
	}
	
	@Override
	public int getCount() {
		return -10;
	}

	@Override
	public int getPriority() {
		return -10;
	}

	@Override
	public Date getTimestamp() {
		return date;
	}

	public int getStatusCode() {
		return source.getCode();
	}	
	
	@Override
	public boolean isRead() {
		return false;
	}
	
	@Override
	public boolean isHidden() {
		// Any nonzero flag value counts as hidden, so the 8 written by markHidden makes this
		// return true.
		return getFlags() != 0;
	}	

	@Override
	public boolean isPinned() {
		return false;
	}

	@Override
	public boolean isLocked() {
		return false;
	}
	
	@Override
	public boolean isDeleted() {
		return false;
	}	

	public int getFlags() {
		return flags;
	}
	
	@Override
	public String getBody() {
		return "";
	}	

	public String getLineText() {
		return "";
	}
	
	public void setHolder(ProgressListener holderListener) {
		holder = new SoftReference<>(holderListener);
	}

	public void clearHolder(ProgressListener holderListener){
		// Detaches only when the given listener is the one currently held, so an old listener
		// cannot clear a newer one; a null argument throws here.
		if (holderListener.equals(holder.get()))
			holder = new SoftReference<>(null);		
	}
	
	public ProgressListener getHolder(){
		return holder.get();
	}

	public void markHidden() {
		this.flags = 8;
		ProgressListener listener = getHolder();
		if (listener != null)
			listener.onProgress(8);
	}
}

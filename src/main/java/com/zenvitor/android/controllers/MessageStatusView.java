/*
 * Shows a message's delivery state in a small indicator: a spinner while processing, a broken icon
 * on failure, and nothing when the message is normal. Marking the message incomplete hides the
 * indicator, and setStatus is then ignored until setComplete(true) is called.
 */
package com.zenvitor.android.controllers;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenvitor.android.messages.MessageStatus;
import com.zenvitor.travel.android.R;

public class MessageStatusView {
	private final View view;
	private ImageView brokenIcon;
	private ProgressBar progressBar;
	private boolean partial;
	
	public MessageStatusView(View view){
		this.view = view;
		bindViews();
	}
	
	public void setComplete(boolean complete){
		partial = !complete;
		// setComplete(true) makes the container visible even before any status arrives; the next
		// setStatus call then decides what it shows.
		view.setVisibility(complete ? View.VISIBLE : View.GONE);
	}
	
	private void bindViews(){
		brokenIcon = (ImageView) view.findViewById(R.id.imgMsgBroken);
		progressBar = (ProgressBar) view.findViewById(R.id.progressMsgPartial);
	}
	
	public void setStatus(MessageStatus status){
		if (partial)
			return;
		
		switch(status){
		case NONE:
		case NORMAL:
			view.setVisibility(View.GONE);
			break;
		case PROCESSING:
			brokenIcon.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
			break;
		case BROKEN:
			progressBar.setVisibility(View.GONE);
			brokenIcon.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
			break;
		// REPEAT shows the container with both the spinner and the broken icon hidden.
		case REPEAT:
			brokenIcon.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
		}	
	}
}

/*
 * Renders a placeholder message as a centered chat row with no side padding. The constructor looks
 * up the text view from the inflated layout, and bindMessage copies the message text into it.
 * shouldUpdate runs the base check but returns true in every case, so each bind rewrites the text.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.entities.EntityTypes.ChatCellLayout;
import com.zenvitor.android.messages.PlaceholderMessage;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.travel.android.R;

public class InfoMessageCell extends ChatCell<PlaceholderMessage> {

	private TextView messageText;
	private View bubble;
	
	public InfoMessageCell(Context context, ChatCellLayout type, HudRootView hudRoot, IEventListener listener, IKeyboardHolder holder, ChatRoom sessionService) {
		super(context, type, hudRoot, listener, holder, sessionService);
		findViews();
		this.getIndent();
	}
	
	private void getIndent(){
	}


	private void findViews(){
		View view = getInflatedView();
		messageText =(TextView) view.findViewById(R.id.txt);
		bubble=view.findViewById(R.id.pnlBubble);
	}
	
	@Override
	protected int getGravity(ChatCellLayout type) {
		return  Gravity.CENTER;
	}

	/**
	 * Both sides get zero padding, whatever default_padding the caller passes, so the row spans
	 * the full width.
	 */
	@Override
	protected Pair<Integer, Integer> getPadding(ChatCellLayout type, int default_padding) {
		return new Pair<Integer, Integer>(0, 0);
	}


	@Override
	public boolean shouldUpdate(PlaceholderMessage oldMessage, PlaceholderMessage newMessage) {
		super.shouldUpdate(oldMessage, newMessage);
		return true;
	}
	
	@Override
	protected void bindMessage(PlaceholderMessage text){
		// SPANNABLE makes the TextView keep the text as a Spannable, so spans in it stay and can
		// be changed later without resetting the text.
		this.messageText.setText(text.getText(), TextView.BufferType.SPANNABLE);
	}
}

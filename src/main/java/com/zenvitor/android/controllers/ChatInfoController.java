/*
 * Renders a centered chat cell for a RemovedMessageItem. The constructor binds the two text views
 * of the inflated layout once, and each later bind only rewrites their text from the item.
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
import com.zenvitor.android.messages.RemovedMessageItem;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.travel.android.R;

public class ChatInfoController extends ChatCell<RemovedMessageItem> {
	private TextView textView;
	private TextView infoText;

	public ChatInfoController(Context context, ChatCellLayout type, HudRootView hudRootView, IEventListener eventListener, IKeyboardHolder keyboardHolder, ChatRoom room) {
		super(context, type, hudRootView, eventListener, keyboardHolder, room);
		// The views are looked up here, after the superclass constructor has run, because
		// bindViews reads the layout through getInflatedView.
		bindViews();
		getIndent();
	}
	
	private void getIndent() {
	}

	private void bindViews() {
		View view = getInflatedView();
		textView = (TextView) view.findViewById(R.id.txt);
		infoText = (TextView) view.findViewById(R.id.txtMessageInfo);
	}

	@Override
	protected int getGravity(ChatCellLayout type) {
		// Removed-message notices are centered, whatever the layout type passed in.
		return Gravity.CENTER;
	}
	
	@Override
	protected Pair<Integer, Integer> getPadding(ChatCellLayout type, int indent) {
		// Both padding values are zero, so the indent argument has no effect on this cell.
		return new Pair<Integer, Integer>(0, 0);
	}
	
	@Override
	protected void bindMessage(RemovedMessageItem textMessage) {
		// This class does not call super.bindMessage, so the cell only shows the removed-message text
		// and its info line.
		textView.setText(textMessage.buildRemovedText());
		infoText.setText(textMessage.getRemovedTextString());
	}

}

/*
 * Shows a system message as centered text with no side padding. The constructor finds the text
 * view once, and bindMessage fills it on every bind.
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
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.travel.android.R;

public class SystemMessageCell extends ChatCell<com.zenvitor.android.messages.SystemMessageCell> {

	private TextView txtView;

	public SystemMessageCell(Context context, ChatCellLayout type, HudRootView container, IEventListener listener,
			IKeyboardHolder keyboard, ChatRoom room) {
		super(context, type, container, listener, keyboard, room);
		bindViews();
		bindListeners();
	}

	private void bindListeners() {
	}
	
	private void bindViews() {
		View root = getInflatedView();
		txtView = (TextView) root.findViewById(R.id.txt);
	}

	@Override
	protected int getGravity(ChatCellLayout type) {
		return Gravity.CENTER;
	}

	@Override
	protected void bindMessage(com.zenvitor.android.messages.SystemMessageCell cd) {
		// A hidden message clears the text, so a reused cell does not keep showing the previous
		// message's text.
		if (!cd.isHidden())
			txtView.setText(cd.getText());
		else
			txtView.setText(null);
	}

	@Override
	protected Pair<Integer, Integer> getPadding(ChatCellLayout type, int indent) {
		// The padding is zero on both sides, whatever the layout type or indent.
		return new Pair<Integer, Integer>(0, 0);
	}

}

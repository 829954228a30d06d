/*
 * Maps a ChatCellLayout to the ChatCell subclass that renders it. Every cell gets the context,
 * HUD, event listener and keyboard holder stored here, plus the room passed in on each call. Most
 * layouts come in left and right variants that share one class, and the layout itself is passed on
 * to the constructor, so the cell knows which variant it is.
 */
package com.zenvitor.android.controllers;

import android.content.Context;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.entities.EntityTypes.ChatCellLayout;
import com.zenvitor.android.servers.chat.ChatRoom;

public class ChatCellFactory {
	private final Context context;
    private IEventListener eventListener;
    private final IKeyboardHolder keyboardHolder;
    private final HudRootView hud;

    public ChatCellFactory(Context context, HudRootView hud, IEventListener eventListener, IKeyboardHolder keyboardHolder) {
		this.context = context;
		this.eventListener = eventListener;
        this.keyboardHolder = keyboardHolder;
        this.hud = hud;
	}
	
	/**
	 * Builds a new cell on every call and never caches or reuses one. A layout that matches no
	 * case falls through the switch and returns null, so callers must check the result. A null
	 * layout throws NullPointerException, because Java switches on enums that way.
	 */
	public ChatCell createCell(ChatCellLayout layout, ChatRoom messenger){
		ChatCell cell = null;
		switch (layout){
			case TEXT_LEFT:
			case TEXT_RIGHT:
				cell = new TextCell(context, layout, hud, eventListener, keyboardHolder, messenger);
				break;
			case AUDIO_LEFT:
			case AUDIO_RIGHT:
				cell = new AudioChatCell(context, layout, hud, eventListener, keyboardHolder, messenger);
				break;
			case PICTURE_LEFT:
			case PICTURE_RIGHT:
				cell = new PictureMessageCell(context, layout, hud, eventListener, keyboardHolder, messenger);
				break;
			case CALL_LEFT:
			case CALL_RIGHT:
				cell = new CallChatCell(context, layout, hud, eventListener, keyboardHolder, messenger);
				break;
			// GAME_INFO and GAME_SYSTEM each map to a class of their own, with no left or right
			// pair.
			case GAME_INFO:
				cell = new TextMessageCell(context, layout, hud, eventListener, keyboardHolder, messenger);				
				break;
			case GAME_SYSTEM:
				cell = new InfoMessageCell(context, layout, hud, eventListener, keyboardHolder, messenger);				
				break;
			case ADVERTISEMENT_RIGHT:
			case ADVERTISEMENT_LEFT:
				// Both advertisement sides use ChatMessageController, so that class must itself be
				// a ChatCell for this assignment to compile.
				cell = new ChatMessageController(context, layout, hud, eventListener, keyboardHolder, messenger);				
				break;
            case CELL_ASSEMBLY_LEFT:
            case CELL_ASSEMBLY_RIGHT:
                cell = new ChatMessageCell(context, layout, hud, eventListener, keyboardHolder, messenger);
                break;
			case TRANSLATION_LEFT:
			case TRANSLATION_RIGHT:
				cell = new TranslationMessageCell(context, layout, hud, eventListener, keyboardHolder, messenger);
				break;
			case STICKER_RIGHT:
			case STICKER_LEFT:
				cell = new StickerCell(context, layout, hud, eventListener, keyboardHolder, messenger);
				break;

            // The date separator and the new-messages line share StatusCell.
            case LINE_DATE:
            case LINE_NEW_MESSAGES:
				cell = new StatusCell(context, layout, hud, eventListener, keyboardHolder, messenger);
				break;

            case MESSAGE_SYSTEM:
                cell = new SystemMessageCell(context, layout, hud, eventListener, keyboardHolder, messenger);
                break;
            case AGGREGATE_REMOVE:
                cell = new ChatInfoController(context, layout, hud, eventListener, keyboardHolder, messenger);
                break;
		}
		return cell;
	}
}

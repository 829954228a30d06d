/*
 * Base for chat cells that carry a ChatCellDecor. It wires the decor to the HUD, the keyboard
 * holder and the chat room, and forwards resend and delete to the listener as events 200 and 201.
 * bindDecor must run before bindMessage and releaseDecor, which use decor without a null check.
 * The asset and emotion setters skip the decor until then.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.View;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.messages.MessageController;
import com.zenvitor.android.messages.MessageStatus;
import com.zenvitor.android.messages.RemoteFileController;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.android.ui.custom.ChatCellDecor;
import com.zenvitor.travel.android.R;

public abstract class ChatCellBaseController<T extends MessageController<V>, V extends RemoteFileController> extends ChatCell<T> implements ChatCellDecor.ChatCellActionListener {

	protected boolean outgoing;
	private ChatCellDecor decor;
	
	public ChatCellBaseController(Context context, EntityTypes.ChatCellLayout type, HudRootView hudRoot, IEventListener listener, IKeyboardHolder keyboardHolder, ChatRoom sessionService) {
		super(context, type, hudRoot, listener, keyboardHolder, sessionService);
	}

	protected void bindDecor(View view, boolean outcoming){
		// The inflated view must contain chatCellDecor.
		decor = (ChatCellDecor)view.findViewById(R.id.chatCellDecor);
		decor.setViewHud(hudView);
		this.outgoing = outcoming;
		decor.setOutComing(outgoing);
		decor.setListener(this);
		decor.setKeyboardHolder(getKeyboardHolder());
		decor.setChatRoomModel(getSessionService());
		// A tap anywhere on the cell container goes to showDecorMenu.
		getContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDecorMenu();
            }
        });
	}

    /**
     * Asset download (display) state update
     */
    protected void applyAssetState(MessageStatus state){
        if(decor != null)
            decor.setAssetState(state);
    }

    /**
     * Display emotions in message
     */
    protected void applyEmotion(int emotion){
        if(decor != null)
            decor.setEmotionType(emotion);
    }
	
	public void showDecorMenu(){
		// Does nothing while the decor is unbound or isVisible() is true; otherwise it resets the
		// decor.
		if(decor == null || isVisible())
			return;
		decor.reset();
	}
	
	private void setVisible(boolean visible){
		if(decor == null || isVisible())
			return;
		decor.setHighlighted(visible);
	}
		
	@Override
	public void onResend() {
        // Resend is reported as event 200 with the current message.
        if(listener != null)
            listener.onEvent(this, 200, getMessage());
	}

	@Override
	public void onDelete() {
        // Delete is reported as event 201 with the current message.
        if(listener != null)
            listener.onEvent(this, 201, getMessage());
	}

	@Override
	protected void bindMessage(T model) {
		decor.setModel(model);

		// The decor is highlighted only for the newest non-compact message. Example: last index 5,
		// max position 7 and message order 7 give 5 <= 7 and 7 == 7, so true.
		if(getSessionService() != null)
			setVisible(getSessionService().getLastPositionIndex() <= getSessionService().getMaxPosition() && getSessionService().getMaxPosition() == model.getOrder() && !model.isCompact());
	}
	
	public void releaseDecor(){
		decor.reset();
	}
}

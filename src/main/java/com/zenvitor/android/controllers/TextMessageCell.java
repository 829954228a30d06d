/*
 * Renders a label message as a centered chat bubble with no side padding. bindMessage does nothing
 * while the cell is collapsed. Otherwise it sets an optional notice, the bubble text and
 * background, and padding chosen by message kind. In developer mode it also shows the message
 * description below the bubble. The notice comes from updateSystemInfo, which compares the message
 * code with the start item of the room's game state.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.entities.EntityTypes.ChatCellLayout;
import com.zenvitor.android.entities.EntityTypes.GameStepType;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.messages.BaseLabelCell;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.android.servers.chat.ChatRoomSession;
import com.zenvitor.android.servers.dispatch.GameStateSource;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.travel.android.R;

public class TextMessageCell extends ChatCell<BaseLabelCell> {

	private TextView messageText;
	private TextView systemText;
	private View bubble;
	private LinearLayout bubbleRoot;
	private ViewStub systemInfoStub;
	private View systemInfoView;
	private View root;
	
	public TextMessageCell(Context context, ChatCellLayout type, HudRootView hudRoot, IEventListener listener, IKeyboardHolder holder, ChatRoom sessionService) {
		super(context, type, hudRoot, listener, holder, sessionService);
		findViews();
		this.getIndent();
	}
	
	private void getIndent(){
	}


	private void findViews(){
		View view = getInflatedView();
		messageText =(TextView) view.findViewById(R.id.txt);
		systemText = (TextView) view.findViewById(R.id.txtSystem);
		bubble=view.findViewById(R.id.pnlBubble);
		bubbleRoot=(LinearLayout)view.findViewById(R.id.pnlBubbleRoot);
		systemInfoStub = (ViewStub) view.findViewById(R.id.viewStubSysInfo);
		root = view.findViewById(R.id.pnlRoot);
	}
	
	@Override
	protected int getGravity(ChatCellLayout type) {
		return  Gravity.CENTER;
	}

	@Override
	protected Pair<Integer, Integer> getPadding(ChatCellLayout type, int default_padding) {
		return new Pair<Integer, Integer>(0, 0);
	}


	@Override
	public boolean shouldUpdate(BaseLabelCell oldMessage, BaseLabelCell newMessage) {
		super.shouldUpdate(oldMessage, newMessage);
		// Returns true in every case, so each reuse rebinds unless the cell is collapsed.
		return true;
	}
	
	@Override
	protected void bindMessage(BaseLabelCell text){
		// A collapsed cell keeps whatever views it last showed; nothing is rebound.
		if(this.isCollapsed())
			return;
		this.updateSystemInfo();
		this.messageText.setText(text.getLabelText(), TextView.BufferType.SPANNABLE);
		this.bubble.setBackgroundResource(text.getBubbleResource());
        // Both conditions are needed: the GAME_STATUS bit must be set in the priority mask, and
        // the content flags must equal SCORE_STATUS. Only then does the root get the wide 50-unit
        // horizontal padding; every other message gets indent_10 on all sides.
        if ((text.getPriority() & MessageFlags.GAME_STATUS) == MessageFlags.GAME_STATUS && text.getChatContent().getFlags() == GameStepType.SCORE_STATUS.getValue()) {
            int paddingVert = ProgramHelper.getProgramController().getResources().getDimensionPixelSize(R.dimen.indent_10);
            int paddingHor = ProgramHelper.getProgramController().getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.indent_50);
            root.setPadding(paddingHor, paddingVert, paddingHor, paddingVert);
        } else {
            int padding = ProgramHelper.getProgramController().getResources().getDimensionPixelSize(R.dimen.indent_10);
            root.setPadding(padding, padding, padding, padding);
        }
        // The description appears only when the network config is in developer mode; otherwise the
        // label is hidden.
        if (AppConfig.instance.getNetworkConfig().isDeveloperMode()) {
            this.systemText.setText(text.getDescription());
            this.systemText.setVisibility(View.VISIBLE);
        } else {
            this.systemText.setVisibility(View.GONE);
        }
	}

    // Shows a notice when the game's history starts after this start message
    private void updateSystemInfo() {
        IMessage message = this.getMessage().getChatContent();
        // Only a game room (ChatRoomSession) has a game state; elsewhere the notice stays hidden.
        GameStateSource state = getSessionService() instanceof ChatRoomSession ? ((ChatRoomSession) getSessionService()).getGameStateSource() : null;
        // The notice shows only for a START_MESSAGE whose code and the state's start item id are
        // both positive, with the id below the code. For example, start item 5 and code 12 show
        // it; start item 12 and code 12 do not.
        if (state != null && message.getFlags() == GameStepType.START_MESSAGE.getValue() && state.hasStartItem() &&
                message.getCode() > 0 && state.getStartItemId() > 0 && state.getStartItemId() < message.getCode()) {
            // The stub is inflated once, and its text and zero padding are set then. Later binds
            // only toggle its visibility.
            if (this.systemInfoView == null) {
                this.systemInfoView = this.systemInfoStub.inflate();
                this.systemInfoView.setPadding(0, 0, 0, 0);
                ((TextView) this.systemInfoView.findViewById(R.id.txt)).setText(ProgramHelper.getString(R.string.were_cannot_show_history_at_game));
            } else
                this.systemInfoView.setVisibility(View.VISIBLE);
        } else if (this.systemInfoView != null)
            this.systemInfoView.setVisibility(View.GONE);
    }

}

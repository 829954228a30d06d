/*
 * Renders one call-history row and receives avatar file updates for it. Binding attaches the cell
 * to its message and, unless the base has collapsed the row, fills summary and description text or
 * hides the content when no call is shown. Layout listeners keep the views at their measured
 * sizes, as in the audio cell. Avatar taps raise the primary action, and taps on the panel or text
 * raise the secondary action only for grouped calls.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.spannable.HPMovementMethod;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.entities.EntityTypes.ChatCellLayout;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.CallMessageCell;
import com.zenvitor.android.messages.RemoteFileController;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.travel.android.R;

public class CallChatCell extends ChatCell<CallMessageCell> implements View.OnClickListener, View.OnLayoutChangeListener, RemoteFileController {

	private View containerView;
	private View contentView;
	private View infoPanel;
	private TextView messageTextView;
	private TextView messageInfoView;
	private View textBubble;
	private ImageView avatarView;

	public CallChatCell(Context context, ChatCellLayout type,
						HudRootView hudView, IEventListener listener,
						IKeyboardHolder keyboardHolder, ChatRoom sessionService) {
		super(context, type, hudView, listener, keyboardHolder, sessionService);
		bindViews();
		// Uses fields bound by bindViews, so it must run after it.
		getIndent();
	}

	private void getIndent() {
		messageTextView.setMinimumWidth(getInflatedView().getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.chat_text_min_width));
		// The same HPMovementMethod instance handles links and long presses in the text.
		messageTextView.setMovementMethod(HPMovementMethod.getInstance());
		messageTextView.setOnLongClickListener(HPMovementMethod.getInstance());

		containerView.addOnLayoutChangeListener(this);
		contentView.addOnLayoutChangeListener(this);
		messageTextView.addOnLayoutChangeListener(this);
		infoPanel.addOnLayoutChangeListener(this);
		messageInfoView.addOnLayoutChangeListener(this);
		avatarView.setOnClickListener(this);
		// Returns false, so a long press on the avatar is not consumed and does not reach this
		// cell's onLongClick.
		avatarView.setOnLongClickListener(ChatCell.noOpLongClickListener);
		containerView.setOnClickListener(this);
		messageTextView.setOnClickListener(this);
		getContainer().setOnClickListener(this);
	}

	@Override
	protected int getGravity(ChatCellLayout type) {
		return type == ChatCellLayout.CALL_RIGHT ? Gravity.END : Gravity.START;
	}

	/**
	 * Runs inside the base constructor before fields are bound. On tablets CALL_RIGHT gets
	 * (i10_indent, indent) as left and right padding, other types get (indent, i10_indent), and
	 * phones get indent on both sides.
	 */
	@Override
	protected Pair<Integer, Integer> getPadding(ChatCellLayout type, int indent) {
		if (My.Device.getDeviceType() == My.EDeviceType.TABLET || My.Device.getDeviceType() == My.EDeviceType.TABLET_HD) {
			if (type == ChatCellLayout.CALL_RIGHT) {
				return new Pair<Integer, Integer>(
						(int) getContext().getResources().getDimension(com.zenvitor.android.common.R.dimen.i10_indent),
						indent);
			} else {
				return new Pair<Integer, Integer>(
						indent,
						(int) getContext().getResources().getDimension(com.zenvitor.android.common.R.dimen.i10_indent));
			}
		} else{
			return new Pair<Integer, Integer>(indent, indent);
		}
	}

	private void bindViews() {
		View view = getInflatedView();
		containerView = view.findViewById(R.id.pnlMessageContainer);
		avatarView = (ImageView) view.findViewById(R.id.imgAvatar);
		messageTextView = (TextView) view.findViewById(R.id.txtMessageText);
		messageInfoView = (TextView) view.findViewById(R.id.txtMessageInfo);
		contentView = view.findViewById(R.id.pnlMessageContent);
		textBubble = view.findViewById(R.id.pnlMessageText);
		infoPanel = view.findViewById(R.id.pnlMessageInfo);
	}

	@Override
	public boolean shouldUpdate(
			CallMessageCell oldMessage,
			CallMessageCell newMessage) {
		// Detaches the cell from the old message and always rebinds, including for the same
		// message.
		super.shouldUpdate(oldMessage, newMessage);
		if (oldMessage != null)
			oldMessage.removeController(this);
		return true;
	}

	@Override
	protected void bindMessage(CallMessageCell message) {
		// Attached before the collapse check, so collapsed rows still receive avatar callbacks.
		message.setController(this);

		// A collapsed row keeps whatever text it had; the base has already hidden its content.
		if (!isCollapsed()) {
			if (message.hasSpecialCall()) {
				setContentVisibility(View.VISIBLE);
				messageTextView.setTextColor(ProgramHelper
						.getColor(message.isActiveCall() ? R.color.lrp_red2
								: R.color.lrp_black1));
				textBubble.setMinimumWidth(infoPanel.getWidth());
				messageTextView.setText(message.getSummaryText(), TextView.BufferType.SPANNABLE);
				messageInfoView.setText(message.getDescription());
				message.subscribeFile();
			} else{
				// Without a special call the content is hidden and both texts cleared, so a
				// recycled row shows no stale call.
				setContentVisibility(View.GONE);
				messageTextView.setText("");
				messageInfoView.setText("");
			}
		}
		resetLayoutParams(messageInfoView);
		resetLayoutParams(messageTextView);
		resetLayoutParams(infoPanel);
		resetLayoutParams(contentView);
		resetLayoutParams(containerView);
	}

	/**
	 * Passes size changes outward and then pins the reporting view to its measured size,
	 * requesting layout only on a mismatch so the cycle stops once sizes agree.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (v.getId() == messageInfoView.getId()) {
			textBubble.setMinimumWidth(infoPanel.getWidth());
			resetLayoutParams(contentView);
		} else if (v.getId() == contentView.getId()) {
			resetLayoutParams(containerView);
		}

		ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
		if (layoutParams.width != v.getWidth()
				|| layoutParams.height != v.getHeight()) {
			layoutParams.width = v.getWidth();
			layoutParams.height = v.getHeight();
			v.requestLayout();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == avatarView.getId()) {
			this.notifyPrimaryAction(this.type == ChatCellLayout.CALL_RIGHT);
		}
		else if(v.getId() == containerView.getId() || v.getId() == messageTextView.getId()){
			toggleInfo();
		}
	}

	/**
	 * Raises the secondary action only when a message is bound and has grouped calls; otherwise
	 * the tap does nothing.
	 */
	private void toggleInfo(){
		if(getMessage() != null && getMessage().hasGroupedCalls()){
			this.notifySecondaryAction(this.type == ChatCellLayout.CALL_RIGHT);
		}
	}

	@Override
	public void reset() {
		avatarView
				.setImageBitmap(ImageLoaderHelper
						.loadBitmapFromResource(R.drawable.ic_head_portrait_placeholder_figure));
	}

	@Override
	public void setProgress(int progressResource) {
		avatarView.setImageBitmap(ImageLoaderHelper
				.loadBitmapFromResource(progressResource));
	}

	@Override
	public void setFileArgs(RemoteFileArgs args) {
		// Loads the downloaded file as the avatar, or the placeholder until it is downloaded.
		if (args.isDownloaded()) {
			avatarView.setImageBitmap(ImageLoaderHelper
					.loadBitmapFromFile(args
							.getFile()));
		} else
			reset();
	}

}

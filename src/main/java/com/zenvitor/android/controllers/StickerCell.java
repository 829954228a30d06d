/*
 * Renders a chat cell for a sticker message, with the sender's avatar beside it. The constructor
 * finds the views, then sets the incoming/outgoing state and the avatar click. On each rebind,
 * shouldUpdate unlinks the previous message. bindMessage then loads the sticker image, registers
 * this cell as the message's controller and subscribes to its remote file, so later setProgress,
 * setFileArgs and reset calls land here and change the avatar image. onVisibilityChanged swaps the
 * sticker panel for a secret view that is inflated on first use, and recolors the bubble angle.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.entities.EntityTypes.ChatCellLayout;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.MessageStatus;
import com.zenvitor.android.messages.RemoteFileController;
import com.zenvitor.android.messages.StickerMessage;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.android.ui.custom.ChatCellState;

import vc908.stickerfactory.StickersManager;

public class StickerCell extends ChatCellBaseController<StickerMessage, RemoteFileController> implements OnClickListener, IEventListener, RemoteFileController {

	private View pnlMessageContainer;
	private ImageView imgAvatar;
	private ImageView stickerView;
	private View pnlMessageImage;
	private TextView txtMessageInfo;
	private View pnlMessageContent;
	private ImageView imgAngle;
	private ViewStub stubSecret;
	private View cellSecret;
	private View pnlMessageInfo;
	private ChatCellState chatCellState;

	public StickerCell(Context context, ChatCellLayout type, HudRootView container, IEventListener listener, IKeyboardHolder keyboard, ChatRoom room) {
		super(context, type, container, listener, keyboard, room);
		bindViews();
		bindListeners();
	}

	private void bindListeners() {
		// Only STICKER_LEFT counts as incoming; every other layout, STICKER_RIGHT included, is
		// marked outgoing.
		chatCellState.setIncoming(type == ChatCellLayout.STICKER_LEFT);
		imgAvatar.setOnClickListener(this);
	}

	@Override
	protected int getGravity(ChatCellLayout type) {
		// Only STICKER_RIGHT aligns to the end; any other layout aligns to the start.
		return type == ChatCellLayout.STICKER_RIGHT ? Gravity.END : Gravity.START;
	}

	@Override
	protected Pair<Integer, Integer> getPadding(ChatCellLayout type, int indent) {
		// On either tablet type, one side gets the caller's indent and the other gets the fixed
		// i10_indent dimension: STICKER_RIGHT yields (i10_indent, indent) and any other layout
		// (indent, i10_indent). Every other device type uses indent on both sides.
		if (My.Device.getType() == My.EDeviceType.TABLET || My.Device.getType() == My.EDeviceType.TABLET_HD) {
			if (type == ChatCellLayout.STICKER_RIGHT)
				return new Pair<Integer, Integer>((int) getContext().getResources().getDimension(R.dimen.i10_indent), indent);
			else
				return new Pair<Integer, Integer>(indent, (int) getContext().getResources().getDimension(R.dimen.i10_indent));
		} else
			return new Pair<Integer, Integer>(indent, indent);
	}

	private void bindViews() {
		View root = getInflatedView();

		// bindDecor is told whether this is the right-side layout.
		bindDecor(root, type == ChatCellLayout.STICKER_RIGHT);

		imgAngle = (ImageView) root.findViewById(com.zenvitor.travel.android.R.id.imgAngle);
		stubSecret = (ViewStub) root.findViewById(com.zenvitor.travel.android.R.id.viewStubSecret);
		pnlMessageContainer = root.findViewById(com.zenvitor.travel.android.R.id.pnlMessageContainer);
		imgAvatar = (ImageView) root.findViewById(com.zenvitor.travel.android.R.id.imgAvatar);
		stickerView = (ImageView) root.findViewById(com.zenvitor.travel.android.R.id.img);
		txtMessageInfo = (TextView) root.findViewById(com.zenvitor.travel.android.R.id.txtMessageInfo);
		pnlMessageContent = root.findViewById(com.zenvitor.travel.android.R.id.pnlMessageContent);
		pnlMessageImage = root.findViewById(com.zenvitor.travel.android.R.id.pnlMessageImage);
		pnlMessageInfo = root.findViewById(com.zenvitor.travel.android.R.id.pnlMessageInfo);
		// chatCellState must be found here, because the constructor calls bindListeners next and
		// that method dereferences it.
		chatCellState = (ChatCellState) root.findViewById(com.zenvitor.travel.android.R.id.chatCellState);
	}

	@Override
	public boolean shouldUpdate(StickerMessage cdOld, StickerMessage cdNew) {
		// The base result is ignored, so every call reports true and the cell is always rebound.
		super.shouldUpdate(cdOld, cdNew);

		// Undoes the setController call made when the old message was bound, so the old message no
		// longer holds this cell as its controller.
		if (cdOld != null)
			cdOld.removeController(this);

		return true;
	}

	@Override
	protected void bindMessage(StickerMessage cd) {
		super.bindMessage(cd);

		// The sticker is looked up by the message's sticker text and drawn into stickerView, using
		// the application context from ProgramHelper.
		StickersManager.with(ProgramHelper.getContext()).loadSticker(cd.getStickerText()).into(stickerView);
		// The cell registers as controller before subscribeFile runs at the end of this method.
		cd.setController(this);

		txtMessageInfo.setText(cd.getDescription());

		MessageStatus status = cd.getStatus();

		// The emotion decoration is driven by the message's image count; the asset state is driven
		// by the status read above.
		applyEmotion(cd.getImageCount());
		applyAssetState(status);

		chatCellState.setState(cd);

		// The file subscription comes last, after this cell is registered, the views are filled
		// and the state is set.
		cd.subscribeFile();
	}

	@Override
	public void onEvent(Object objInitiator, int nEventID, Object objEvent) {
	}

	@Override
	public void onClick(View v) {
		// The avatar is the only view given this listener; a tap reports the primary action,
		// flagged with whether the cell is right-side.
		if (v.getId() == imgAvatar.getId())
			notifyPrimaryAction(type == ChatCellLayout.STICKER_RIGHT);
	}

	@Override
	public void reset() {
		Bitmap bitmap = ImageLoaderHelper.loadBitmapFromResource(com.zenvitor.travel.android.R.drawable.ic_head_portrait_placeholder_figure);
		imgAvatar.setImageBitmap(bitmap);
	}

	@Override
	public void setProgress(int percent) {
		Bitmap bitmap = ImageLoaderHelper.loadBitmapFromResource(percent);
		imgAvatar.setImageBitmap(bitmap);
	}

	@Override
	public void setFileArgs(RemoteFileArgs fileArgs) {
		// A downloaded file is decoded into the avatar; in any other case reset() puts back the
		// placeholder portrait.
		if (fileArgs.isDownloaded()) {
			Bitmap bitmap = ImageLoaderHelper.loadBitmapFromFile(fileArgs.getFile());
			imgAvatar.setImageBitmap(bitmap);
		} else
			reset();
	}

	@Override
	protected void onVisibilityChanged(boolean isVisible) {
		// When the flag is true, the stub is inflated only once and cached in cellSecret, because
		// a ViewStub detaches itself on its first inflate and cannot be inflated again. The
		// sticker panel is then hidden and the angle turns gray, facing the cell's side.
		if (isVisible) {
			if (cellSecret == null)
				cellSecret = stubSecret.inflate();

			pnlMessageImage.setVisibility(View.GONE);
			cellSecret.setVisibility(View.VISIBLE);

			Bitmap bitmap = ImageLoaderHelper.loadBitmapFromResource(type == ChatCellLayout.STICKER_LEFT ?
					com.zenvitor.travel.android.R.drawable.ic_chat_gray_point_left :
					com.zenvitor.travel.android.R.drawable.ic_chat_gray_point_right);

			imgAngle.setImageBitmap(bitmap);
		} else {
			// The sticker panel is restored only if the secret view was ever inflated, but the
			// angle is always reset: blue for STICKER_LEFT, green otherwise.
			if (cellSecret != null) {
				cellSecret.setVisibility(View.GONE);
				pnlMessageImage.setVisibility(View.VISIBLE);
			}

			Bitmap bitmap = ImageLoaderHelper.loadBitmapFromResource(type == ChatCellLayout.STICKER_LEFT ? com.zenvitor.travel.android.R.drawable.ic_chat_blue_point : com.zenvitor.travel.android.R.drawable.ic_chat_green_point);
			imgAngle.setImageBitmap(bitmap);
		}
	}
}

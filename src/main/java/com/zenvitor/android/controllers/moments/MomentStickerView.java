/*
 * Shows a sticker moment. Binding registers the view as the StickerMessage's controller and loads
 * the sticker named by its text into the view's single image through StickersManager.
 */
package com.zenvitor.android.controllers.moments;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.messages.RemoteFileController;
import com.zenvitor.android.messages.StickerMessage;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.travel.android.R;

import vc908.stickerfactory.StickersManager;

public class MomentStickerView extends MomentItemController<StickerMessage> implements View.OnClickListener, RemoteFileController  {
	public MomentStickerView(Context context, InputController inputController) {
		super(context, inputController, R.layout.control_message_momentdatasticker);
		findViews();
		initDefaults();
	}

	//region Fields

	private ImageView stickerImage;

	//endregion

	//region Methods

	private void initDefaults() {
	}

	private void findViews() {
		stickerImage = (ImageView) getView().findViewById(R.id.img);
	}

	@Override
	public boolean shouldUpdate(StickerMessage from, StickerMessage to) {
		// Detaches from the previous message so that its callbacks stop reaching this recycled
		// view. Returning true makes each change of item rebind.
		super.shouldUpdate(from, to);
		if (from != null)
			from.removeController(this);
		return true;
	}

	@Override
	protected void bindItem(StickerMessage item) {
		item.setController(this);
		// Each bind starts a new load into the same ImageView.
		StickersManager.with(ProgramHelper.getContext()).loadSticker(item.getStickerText()).into(stickerImage);
	}

	@Override
	public void onClick(View v) {

	}

	//endregion

	//region Listeners

	@Override
	public void setProgress(int value) {

	}

	@Override
	public void reset() {

	}

	@Override
	public void setFileArgs(RemoteFileArgs args) {

	}

	//endregion
}

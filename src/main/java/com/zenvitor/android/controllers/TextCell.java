/*
 * Renders a text chat message either as a colored bubble or, for emoji-only content, as bare
 * enlarged emoji. The constructor finds the views, then wires click, long-click and layout-change
 * listeners. Each bind unlinks the previous message, styles the bubble, registers this cell as the
 * message's controller and subscribes to its remote file, so progress and file callbacks change
 * the avatar. onLayoutChange pins each watched view's layout params to its measured size, and
 * bindMessage resets the same views on every bind. setTitle takes a link string and either routes
 * it inside the app or opens it through an ACTION_VIEW intent.
 */
package com.zenvitor.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.help_classes.IntentHelper;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.spannable.HPMovementMethod;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.entities.EntityTypes.ChatCellLayout;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.DeepLinkParser;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.LaunchRouter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.MessageStatus;
import com.zenvitor.android.messages.RemoteFileController;
import com.zenvitor.android.messages.TextController;
import com.zenvitor.android.messages.TextMessage;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.android.ui.custom.ChatCellState;

public class TextCell extends ChatCellBaseController<TextMessage, TextController> implements OnClickListener, OnLayoutChangeListener, IEventListener, RemoteFileController, TextController {
	private View pnlMessageContainer;
	private ImageView imgAvatar;
	private TextView txtMessageText, txtMessageInfo;
	private View pnlMessageContent;
	private ImageView imgAngle;
	private ViewStub stubSecret;
	private View cellSecret;
	private View pnlMessageInfo;
	private View pnlMessageText;
	/**
	 * This flag is true while the red error bubble is applied. It lets applyAssetState repaint
	 * only when the status enters or leaves BROKEN/REPEAT.
	 */
	private boolean _bAssetErrorState;
	private ChatCellState chatCellState;

	public TextCell(Context context, ChatCellLayout type, HudRootView container, IEventListener listener, IKeyboardHolder keyboard, ChatRoom room) {
		super(context, type, container, listener, keyboard, room);
		bindViews();
		bindListeners();
	}

	private void bindListeners() {
		// The text's minimum width is the chat_text_min_width dimension, in pixels.
		txtMessageText.setMinimumWidth(getInflatedView().getResources().getDimensionPixelSize(R.dimen.chat_text_min_width));

		// One shared HPMovementMethod instance handles both link movement and long clicks on the
		// text.
		txtMessageText.setMovementMethod(HPMovementMethod.getInstance());
		txtMessageText.setOnLongClickListener(HPMovementMethod.getInstance());
		// Only TEXT_LEFT counts as incoming.
		chatCellState.setIncoming(type == ChatCellLayout.TEXT_LEFT);

		// These five views report to onLayoutChange, which pins their sizes; bindMessage runs
		// resetLayoutParams on the same five views.
		pnlMessageContainer.addOnLayoutChangeListener(this);
		pnlMessageContent.addOnLayoutChangeListener(this);
		txtMessageText.addOnLayoutChangeListener(this);
		pnlMessageInfo.addOnLayoutChangeListener(this);
		txtMessageInfo.addOnLayoutChangeListener(this);

		imgAvatar.setOnClickListener(this);
		imgAvatar.setOnLongClickListener(noOpLongClickListener);
		pnlMessageContainer.setOnLongClickListener(noOpLongClickListener);
		pnlMessageContainer.setOnClickListener(this);
		txtMessageText.setOnClickListener(this);
		// A click on the outer container reaches the last branch of onClick, which opens the decor
		// menu unless the message is compact.
		getContainer().setOnClickListener(this);
	}

	@Override
	protected int getGravity(ChatCellLayout type) {
		return type == ChatCellLayout.TEXT_RIGHT ? Gravity.END : Gravity.START;
	}

	@Override
	protected Pair<Integer, Integer> getPadding(ChatCellLayout type, int indent) {
		// On tablets, TEXT_RIGHT yields (i10_indent, indent) and other layouts (indent,
		// i10_indent); phones use indent on both sides.
		if (My.Device.getType() == My.EDeviceType.TABLET || My.Device.getType() == My.EDeviceType.TABLET_HD) {
			if (type == ChatCellLayout.TEXT_RIGHT)
				return new Pair<Integer, Integer>((int) getContext().getResources().getDimension(R.dimen.i10_indent), indent);
			else
				return new Pair<Integer, Integer>(indent, (int) getContext().getResources().getDimension(R.dimen.i10_indent));
		} else
			return new Pair<Integer, Integer>(indent, indent);
	}

	private void bindViews() {
		View root = getInflatedView();

		pnlMessageContainer = root.findViewById(com.zenvitor.travel.android.R.id.pnlMessageContainer);
		imgAngle = (ImageView) root.findViewById(com.zenvitor.travel.android.R.id.imgAngle);
		stubSecret = (ViewStub) root.findViewById(com.zenvitor.travel.android.R.id.viewStubSecret);
		imgAvatar = (ImageView) root.findViewById(com.zenvitor.travel.android.R.id.imgAvatar);
		txtMessageText = (TextView) root.findViewById(com.zenvitor.travel.android.R.id.txtMessageText);
		txtMessageInfo = (TextView) root.findViewById(com.zenvitor.travel.android.R.id.txtMessageInfo);
		pnlMessageContent = root.findViewById(com.zenvitor.travel.android.R.id.pnlMessageContent);
		pnlMessageText = root.findViewById(com.zenvitor.travel.android.R.id.pnlMessageText);
		pnlMessageInfo = root.findViewById(com.zenvitor.travel.android.R.id.pnlMessageInfo);
		chatCellState = (ChatCellState) root.findViewById(com.zenvitor.travel.android.R.id.chatCellState);

		bindDecor(root, type == ChatCellLayout.TEXT_RIGHT);
	}

	@Override
	public boolean shouldUpdate(TextMessage cdOld, TextMessage cdNew) {
		super.shouldUpdate(cdOld, cdNew);

		if (cdOld != null)
			cdOld.removeController(this);

		return true;
	}

	@Override
	protected void bindMessage(TextMessage cd) {
		super.bindMessage(cd);
		cd.setController(this);

		// The text panel is made at least as wide as the info panel's current width.
		// onLayoutChange applies this again whenever txtMessageInfo lays out.
		pnlMessageText.setMinimumWidth(pnlMessageInfo.getWidth());

		// A bubble is used if the message is enabled, or if its text is neither a single emoji nor
		// emoji-only. For example, a disabled "hi" gets a bubble, an enabled emoji-only message
		// gets a bubble, and a disabled emoji-only message gets bare emoji.
		if (cd.isEnabled() || (!cd.isSingleEmoji() && !cd.isEmojiOnly())) {
			// Both values are in pixels: indent_2 is the vertical padding and
			// chat_cell_text_indent the horizontal padding.
			int indent2 = ProgramHelper.getProgramController().getResources().getDimensionPixelSize(R.dimen.indent_2);
			int textIndent = ProgramHelper.getProgramController().getResources().getDimensionPixelSize(R.dimen.chat_cell_text_indent);

			// TEXT_RIGHT gets the green bubble; every other layout gets blue.
			pnlMessageText.setBackgroundResource(type == ChatCellLayout.TEXT_RIGHT ? com.zenvitor.travel.android.R.drawable.bubble_green : com.zenvitor.travel.android.R.drawable.bubble_blue);
			txtMessageText.setPadding(textIndent, indent2, textIndent, indent2);
			
			// The angle's visibility is changed only while isVisible() is false; otherwise it
			// keeps what onVisibilityChanged set.
			if (!isVisible())
				imgAngle.setVisibility(View.VISIBLE);

			txtMessageText.setText(cd.getFormattedText(), TextView.BufferType.SPANNABLE);
		} else {
			// Emoji-only messages are shown without a bubble
			if (!isVisible())
				imgAngle.setVisibility(View.GONE);

			pnlMessageText.setBackground(null);
			txtMessageText.setPadding(0, 0, 0, 0);
			
			// The emoji are built at the smile_image_size dimension, in pixels, with no padding or
			// background.
			int imgSize = ProgramHelper.getContext().getResources().getDimensionPixelSize(R.dimen.smile_image_size);
			CharSequence txt = cd.buildFormattedTextSized(imgSize);
			txtMessageText.setText(txt, TextView.BufferType.SPANNABLE);
		}

		txtMessageInfo.setText(cd.getDescription());

		applyEmotion(cd.getImageCount());
		applyAssetState(cd.getStatus());

		chatCellState.setState(cd);

		// The subscription comes after setController above, so this cell is already the registered
		// controller.
		cd.subscribeFile();

		// The five views that onLayoutChange pins are reset after the new text and description are
		// set.
		resetLayoutParams(txtMessageInfo);
		resetLayoutParams(txtMessageText);
		resetLayoutParams(pnlMessageInfo);
		resetLayoutParams(pnlMessageContent);
		resetLayoutParams(pnlMessageContainer);
	}

	@Override
	protected void applyAssetState(MessageStatus status) {
		// The base handling always runs; the red/normal swap below is skipped while isVisible() is
		// true.
		super.applyAssetState(status);
		
		if (isVisible())
			return;
		
		// BROKEN or REPEAT paints a red bubble and a red angle facing the side given by outgoing.
		// The flag keeps repeated calls from loading the bitmaps again.
		if (status == MessageStatus.BROKEN || status == MessageStatus.REPEAT) {
			if (!_bAssetErrorState) {
				pnlMessageText.setBackgroundResource(com.zenvitor.travel.android.R.drawable.bubble_red);

				if (outgoing)
					imgAngle.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(com.zenvitor.travel.android.R.drawable.ic_chat_red_point_right));
				else
					imgAngle.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(com.zenvitor.travel.android.R.drawable.ic_chat_red_point_left));


				_bAssetErrorState = true;
			}
		} else {
			// Leaving the error state restores green bubble and angle for outgoing cells, blue for
			// incoming ones, then clears the flag.
			if (_bAssetErrorState) {
				if (outgoing) {
					pnlMessageText.setBackgroundResource(com.zenvitor.travel.android.R.drawable.bubble_green);
					imgAngle.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(com.zenvitor.travel.android.R.drawable.ic_chat_green_point));
				} else {
					pnlMessageText.setBackgroundResource(com.zenvitor.travel.android.R.drawable.bubble_blue);
					imgAngle.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(com.zenvitor.travel.android.R.drawable.ic_chat_blue_point));
				}
				_bAssetErrorState = false;
			}
		}
	}

	@Override
	protected void onVisibilityChanged(boolean isVisible) {
		// As in the sticker cell, the stub is inflated at most once. The angle is also forced
		// visible here, because bindMessage hides it for bare emoji.
		if (isVisible) {
			if (cellSecret == null)
				cellSecret = stubSecret.inflate();

			pnlMessageText.setVisibility(View.GONE);
			cellSecret.setVisibility(View.VISIBLE);
			imgAngle.setVisibility(View.VISIBLE);
			Bitmap bitmap = ImageLoaderHelper.loadBitmapFromResource(
												type == ChatCellLayout.TEXT_LEFT ?
												com.zenvitor.travel.android.R.drawable.ic_chat_gray_point_left :
												com.zenvitor.travel.android.R.drawable.ic_chat_gray_point_right);
			imgAngle.setImageBitmap(bitmap);
		} else {
			// The text panel and the colored angle come back only if the secret view was ever
			// inflated; otherwise nothing changes.
			if (cellSecret != null) {
				cellSecret.setVisibility(View.GONE);
				pnlMessageText.setVisibility(View.VISIBLE);
				Bitmap bitmap = ImageLoaderHelper.loadBitmapFromResource(type == ChatCellLayout.TEXT_LEFT ? com.zenvitor.travel.android.R.drawable.ic_chat_blue_point : com.zenvitor.travel.android.R.drawable.ic_chat_green_point);
				imgAngle.setImageBitmap(bitmap);
			}
		}
	}

	@Override
	public void onEvent(Object objInitiator, int nEventID, Object objEvent) {
	}

	@Override
	public void onLayoutChange(View view, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8) {
		// When the info text lays out, the bubble's minimum width is matched to the info panel
		// again and the content's params are reset. When the content lays out, the container's
		// params are reset.
		if (view.getId() == txtMessageInfo.getId()) {
			pnlMessageText.setMinimumWidth(pnlMessageInfo.getWidth());
			resetLayoutParams(pnlMessageContent);
		} else if (view.getId() == pnlMessageContent.getId())
			resetLayoutParams(pnlMessageContainer);

		// Pin the layout params to the measured size
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		// The measured size is copied into the params, and layout is requested only when they
		// differ, so the next pass finds them equal and stops. Example: measured 240x80 with
		// params WRAP_CONTENT becomes 240x80, then one more layout pass.
		if (layoutParams.width != view.getWidth() || layoutParams.height != view.getHeight()) {
			layoutParams.width = view.getWidth();
			layoutParams.height = view.getHeight();
			view.requestLayout();
		}
	}

	@Override
	public void onClick(View v) {
		// The avatar reports the primary action. The message container or text goes to
		// handleTextClick, and the outer container opens the menu unless the message is compact; a
		// null message also opens the menu.
		if (v.getId() == imgAvatar.getId())
			notifyPrimaryAction(type == ChatCellLayout.TEXT_RIGHT);
		else if (v.getId() == pnlMessageContainer.getId() || v.getId() == txtMessageText.getId()) {
			handleTextClick();
		} else if (v.getId() == getContainer().getId()) {
			if (getMessage() == null || !getMessage().isCompact())
				showDecorMenu();
		}
	}

	private void handleTextClick() {
		// A compact message reports the secondary action with the right-side flag; in any other
		// case, including when there is no message, the decor menu opens.
		if (getMessage() != null && getMessage().isCompact())
			notifySecondaryAction(type == ChatCellLayout.TEXT_RIGHT);
		else
			showDecorMenu();
	}

	@Override
	public void setProgress(int percent) {
		Bitmap bitmap = ImageLoaderHelper.loadBitmapFromResource(percent);
		imgAvatar.setImageBitmap(bitmap);
	}

	@Override
	public void setText(CharSequence text) {

	}

	@Override
	public void setTitle(String text) {
		DeepLinkParser.LaunchArgs launchArgs = null;		
		Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
		// Without a current activity, nothing can be routed or opened, so the link is dropped.
		if (activity == null)
			return;
		
		Uri uri = null;
		// If parsing succeeds but fromUri throws, uri stays set and launchArgs stays null, so the
		// link falls through to openUri. If parsing itself throws, uri is null and openUri returns
		// at once.
		try {
			uri = Uri.parse(text);
			launchArgs = DeepLinkParser.fromUri(uri);
			
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}
				
		// Links the app can handle itself are routed internally, others are opened externally
		if (launchArgs != null) {
			// When isAuthorized(true) returns true, the method returns without routing the link.
			if (ProgramHelper.getProgramController().isAuthorized(true))
				return;
						
			// The link is routed with the session profile; if routing reports failure, the
			// unsupported-link dialog is shown.
			LaunchRouter.routeInstruction(getSessionService().getProfile2(), new LaunchRouter.ResultCallback(){

				@Override
				public void onResult(boolean isSuccess) {
					if (!isSuccess)
						showUnsupportedLinkDialog(activity);
				}
				
			}, launchArgs, activity, false);
		} else {
			// A link that is not recognized as an in-app link is opened externally.
			openUri(activity, uri);				
		}
		
	}
		
	private void openUri(final Activity activity, final Uri uri) {
		if (uri == null)
			return;
		
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			// The activity is started only if something can handle the intent; if nothing can, no
			// dialog is shown. Only a thrown exception leads to logging and the dialog.
			if (IntentHelper.canHandle(ProgramHelper.getContext(), intent)){			
				activity.startActivity(intent);
			}
		} catch(Exception ex) {
			AppLogger.logUntaggedError(ex);
			showUnsupportedLinkDialog(activity);
		}
	}
	
	private void showUnsupportedLinkDialog(Activity activity) {
		// The title and message come from the not_supported_link and app_is_to_old_cant_show_link
		// strings; every other dialog argument is null.
		Dialogs.show(activity, 
				ProgramHelper.getString(com.zenvitor.travel.android.R.string.not_supported_link), 
				ProgramHelper.getString(com.zenvitor.travel.android.R.string.app_is_to_old_cant_show_link), 
				null, null, null, 
				null, 
				null, 
				null);
	}

	@Override
	public void reset() {
		Bitmap bitmap = ImageLoaderHelper.loadBitmapFromResource(com.zenvitor.travel.android.R.drawable.ic_head_portrait_placeholder_figure);
		imgAvatar.setImageBitmap(bitmap);
	}

	@Override
	public void setFileArgs(RemoteFileArgs fileArgs) {
		// A downloaded file is decoded into the avatar; otherwise reset() puts back the
		// placeholder portrait.
		if (fileArgs.isDownloaded()) {
			Bitmap bitmap = ImageLoaderHelper.loadBitmapFromFile(fileArgs.getFile());
			imgAvatar.setImageBitmap(bitmap);
		} else
			reset();
	}

}

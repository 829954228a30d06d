/*
 * Displays an AdvertisementItem as a chat bubble with an optional image, subtitle, localized title
 * and a column of action buttons. Tapping the content opens a paged preview dialog. The
 * constructor binds views and wires listeners. bindMessage then registers the cell as the item's
 * controller, fills the views and asks the item to load its images, and shouldUpdate detaches the
 * cell from the item it showed before. The image container size is measured once from the first
 * laid-out cell and cached in static fields that every instance then reuses. Download callbacks
 * update the advertisement image and the avatar.
 */
package com.zenvitor.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.entities.EntityTypes.ChatCellLayout;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.AdvertisementItem;
import com.zenvitor.android.messages.RemoteFileController;
import com.zenvitor.android.messages.RemoteFileDownloader;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.android.ui.custom.ChatCellState;
import com.zenvitor.chat.model.ButtonsMap.ButtonItem;

import java.util.List;

public class ChatMessageController extends ChatCellBaseController<AdvertisementItem, RemoteFileDownloader> implements View.OnClickListener, IEventListener, RemoteFileController, RemoteFileDownloader {
	
	private ImageView avatarView;
	private ImageView pictureView;
	private ImageView angleView;
	private ImageView advertisementView;
	private View progressImage;
	private TextView infoText;
	private View messageContainer;

	private View contentPanel;
	private View infoPanel;
	private View imagePanel;
	private View imageContainer;
	private ChatCellState cellState;
	private TextView headerText;
	private TextView noteText;
	private LinearLayout buttonsPanel;
	/**
	 * Shared by every instance and null until the first layout pass gives the image container a
	 * nonzero width. The height is always 60% of the width, so a width of 480 px gives a height of
	 * (int)(480 * 0.6f) = 288.
	 */
	private static Integer imageWidth;
	private static Integer imageHeight;
	
	/**
	 * One static listener serves every action button. It reads the ButtonItem from the clicked
	 * view's tag and ignores views with any other tag. It does nothing while no activity is
	 * available.
	 */
	private static final View.OnClickListener tagClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			Activity activity = ProgramHelper.getProgramController().getActivity();
			if (activity == null)
				return;
			
			Object tag = view.getTag();
			if (tag instanceof ButtonItem) {
				ButtonItem buttonData = (ButtonItem) tag;
				AdvertisementPreview.handleAction(activity, buttonData);
			}
		}
	};
	
	public ChatMessageController(Context context, ChatCellLayout type, 
								 HudRootView hudRootView, IEventListener eventListener, 
								 IKeyboardHolder keyboardHolder, ChatRoom room) {
		super(context, type, 
			  hudRootView, eventListener, 
			  keyboardHolder, room);
		bindViews();
		initListeners();
	}

	private void initListeners() {
		// Only the ADVERTISEMENT_LEFT layout counts as incoming.
		cellState.setIncoming(type == ChatCellLayout.ADVERTISEMENT_LEFT);
		
		// The three content views consume long clicks with noOpLongClickListener, while their
		// short clicks go to onClick, which opens the preview dialog.
		advertisementView.setOnLongClickListener(noOpLongClickListener);
		headerText.setOnLongClickListener(noOpLongClickListener);
		noteText.setOnLongClickListener(noOpLongClickListener);
				
		advertisementView.setOnClickListener(this);
		headerText.setOnClickListener(this);
		noteText.setOnClickListener(this);
	}
	
	@Override
	protected int getGravity(ChatCellLayout type) {
		// ADVERTISEMENT_RIGHT aligns to the end, and every other layout type aligns to the start.
		return (type == ChatCellLayout.ADVERTISEMENT_RIGHT) ? Gravity.END : Gravity.START;
	}
	
	@Override
	protected Pair<Integer, Integer> getPadding(ChatCellLayout type, int indent) {
		// Worked example on a tablet with indent 16 and i10_indent resolving to 20 px: a right
		// cell gets (20, 16) and any other cell gets (16, 20). getDimension returns a float, and
		// the cast truncates it.
		if (My.Device.getDeviceType() == My.EDeviceType.TABLET || My.Device.getDeviceType() == My.EDeviceType.TABLET_HD) {
			// apply additional indent on the second side
			return (type == ChatCellLayout.ADVERTISEMENT_RIGHT) ? new Pair<Integer, Integer>((int) getContext().getResources().getDimension(R.dimen.i10_indent), indent) 
															 : new Pair<Integer, Integer>(indent, (int) getContext().getResources().getDimension(R.dimen.i10_indent));
		}

		// apply same indent on both sides
		return new Pair<Integer, Integer>(indent, indent);
	}

	private void bindViews() {
		View view = getInflatedView();
		
		// Tells bindDecor whether this cell uses the right-hand layout.
		bindDecor(view, type == ChatCellLayout.ADVERTISEMENT_RIGHT);
		
		// The unqualified R in this file is the common module's R, used only for the tablet indent
		// dimension. View ids and drawables are therefore qualified with the travel app's R.
		angleView = (ImageView) view.findViewById(com.zenvitor.travel.android.R.id.imgAngle);
		messageContainer = view.findViewById(com.zenvitor.travel.android.R.id.pnlMessageContainer);
		avatarView = (ImageView) view.findViewById(com.zenvitor.travel.android.R.id.imgAvatar);
		pictureView = (ImageView) view.findViewById(com.zenvitor.travel.android.R.id.img);
		
		infoText = (TextView) view.findViewById(com.zenvitor.travel.android.R.id.txtMessageInfo);
		
		contentPanel = view.findViewById(com.zenvitor.travel.android.R.id.pnlMessageContent);
		imagePanel = view.findViewById(com.zenvitor.travel.android.R.id.pnlMessageImage);
		infoPanel = view.findViewById(com.zenvitor.travel.android.R.id.pnlMessageInfo);
		cellState = (ChatCellState) view.findViewById(com.zenvitor.travel.android.R.id.chatCellState);
		headerText = (TextView) view.findViewById(com.zenvitor.travel.android.R.id.txtHeader);
		noteText = (TextView) view.findViewById(com.zenvitor.travel.android.R.id.txtNote);
		advertisementView = (ImageView) view.findViewById(com.zenvitor.travel.android.R.id.imgAdvertisement);
		buttonsPanel = (LinearLayout) view.findViewById(com.zenvitor.travel.android.R.id.pnlButtons);
		imageContainer = view.findViewById(com.zenvitor.travel.android.R.id.pnlImage);
		progressImage = view.findViewById(com.zenvitor.travel.android.R.id.progressImage);
	}

	@Override
	public boolean shouldUpdate(AdvertisementItem oldModel, AdvertisementItem newModel) {
		super.shouldUpdate(oldModel, newModel);
		// Cells are rebound to new items, so the old item must drop this listener. Otherwise it
		// would keep notifying a cell that now shows something else. bindMessage adds the listener
		// for the new item.
		if (oldModel != null) 
			oldModel.removeController(this);
		return true;
	}
	
	@Override
	protected void bindMessage(AdvertisementItem advert) {
		super.bindMessage(advert);
		
		// Registers this cell as the item's controller. shouldUpdate removes the registration when
		// the cell moves to another item.
		advert.setController(this);
		applyBubbleStyle(advert);
		// The spinner stays visible until onDownloaded receives a file that finished downloading.
		progressImage.setVisibility(View.VISIBLE);
		infoText.setText(advert.getDescription());
		applyEmotion(advert.getImageCount());
		
		cellState.setState(advert);

		advert.loadImages();
		String subtitle = advert.getSubtitle();
		headerText.setText(subtitle);
		// TextUtils.isEmpty is true for both null and "", so a missing subtitle hides the header
		// instead of leaving an empty line.
		headerText.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
		
		String title4 = advert.getLocalizedTitle();
		noteText.setText(title4);
		noteText.setVisibility(TextUtils.isEmpty(title4) ? View.GONE : View.VISIBLE);
		
		// Cells are reused, so buttons from the previously bound item must be cleared before the
		// new ones are added.
		buttonsPanel.removeAllViews();
		List<ButtonItem> buttons = advert.getPairs();
		// Each button spans the panel width and wraps its height, so buttons stack vertically.
		// With no buttons the panel is removed from the layout.
		if (buttons.size() > 0) {
			for(ButtonItem button : buttons) {
				View view = AdvertisementPreview.createButton(getContext(), button);
				view.setOnClickListener(tagClickListener);
				view.setOnLongClickListener(noOpLongClickListener);
				LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				buttonsPanel.addView(view, buttonLayout);
			}
			buttonsPanel.setVisibility(View.VISIBLE);
		}else
			buttonsPanel.setVisibility(View.GONE);
		
		// The image container is shown only when the item has at least one image. Only then is the
		// first image requested and the container sized.
		boolean hasImages = advert.loadImages().size() > 0;
		if (hasImages) {
			imageContainer.setVisibility(View.VISIBLE);
			advert.loadFirstImage();
			applyImageSize();
		}else
			imageContainer.setVisibility(View.GONE);
	}
	
	private void applyBubbleStyle(AdvertisementItem advert) {
			// isRight is true only for the ADVERTISEMENT_LEFT layout. It picks the blue bubble and
			// the left-pointing purple angle, otherwise the green bubble and the right-pointing
			// purple angle.
			boolean isRight = this.type == ChatCellLayout.ADVERTISEMENT_LEFT;
			// Position 1 uses the purple bubble on both sides, and only the angle direction
			// changes. Every other position value falls to the blue or green style.
			switch (advert.getPosition()) {
			case 1:
				imagePanel.setBackgroundResource(com.zenvitor.travel.android.R.drawable.bubble_purple);
				angleView.setImageResource(isRight ? com.zenvitor.travel.android.R.drawable.ic_travel_pal_purple_point_left : com.zenvitor.travel.android.R.drawable.ic_travel_pal_purple_point_right);
				break;
			default:
				imagePanel.setBackgroundResource(isRight ? com.zenvitor.travel.android.R.drawable.bubble_blue : com.zenvitor.travel.android.R.drawable.bubble_green);
				angleView.setImageResource(isRight ? com.zenvitor.travel.android.R.drawable.ic_chat_blue_point : com.zenvitor.travel.android.R.drawable.ic_chat_green_point);
				break;
			}			
	}
	
	private void applyImageSize() {
		AdvertisementItem message = getMessage();
		// This also runs later from the posted layout callback, by which time the bound item may
		// have no images.
		if (message.loadImages().size() <= 0)
			return;
		
		// Once a size is cached, it is applied directly and the whole cell is asked to lay out
		// again. Until then, the container waits for its first layout with a real width.
		if (imageWidth != null) {
			ViewGroup.LayoutParams layoutParams = imageContainer.getLayoutParams();
		    layoutParams.width = imageWidth;
		    layoutParams.height = imageHeight;
		    imageContainer.setLayoutParams(layoutParams);
		    View v = getInflatedView();
		    if (v != null) {
		    	v.requestLayout();	
		    }
		}else
			imageContainer.addOnLayoutChangeListener(layoutChangeListener);
	}
	
	/**
	 * The listener removes itself on the first layout with a nonzero width, so it fires once per
	 * registration. A width already cached by another cell is kept. Posting applyImageSize moves
	 * the layout-param change out of the current layout callback.
	 */
	private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right,
				int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			if (v.getWidth() > 0) {
				v.removeOnLayoutChangeListener(layoutChangeListener);
				
				if (imageWidth == null) {
					imageWidth = v.getWidth();
					imageHeight = (int) (imageWidth * 0.6f);
				}
				
				v.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						applyImageSize();
					}
				}, 1);
			}
		}
	};
	
	@Override
	public void onEvent(Object sender, int eventId, Object parameters) {
	}
	
	@Override
	public void onClick(View view) {
		// An avatar tap reports the primary action and passes whether this is the right-hand
		// layout. Taps on the content views open the preview only for a visible item. Any other
		// view opens the decor menu.
		if (view.getId() == avatarView.getId()) {
			notifyPrimaryAction(type == ChatCellLayout.ADVERTISEMENT_RIGHT);
		}else if (view.getId() == advertisementView.getId() || view.getId() == headerText.getId() || view.getId() == noteText.getId()) {
			AdvertisementItem item = getMessage();
			if (item != null) {
				if (item.isVisible())
					showOptionsDialog();	
			}
		}else
			showDecorMenu();
	}
	
	/**
	 * Non-null only while the preview dialog is showing. It blocks a second dialog from opening
	 * and is cleared by the dismiss listener.
	 */
	private DialogContainer dialogContainer = null;
	
	private void showOptionsDialog() {
		if (dialogContainer != null)
			return;
		
		AdvertisementItem model = getMessage();
		Activity activity = ProgramHelper.getProgramController().getActivity();
		if (activity == null || model == null)
			return;
		
		getKeyboardHolder().hide();
		
		final AdvertisementPreview preview = new AdvertisementPreview(activity);
		// Closing from inside the preview only dismisses the container. The dismiss listener below
		// then stops paging and clears the field.
		preview.setListener(new AdvertisementPreview.OnCloseListener() {
			
			@Override
			public void onClose() {
				if (dialogContainer != null)
					dialogContainer.dismiss();
			}
		});
		
		preview.bindAdvertisement(model);
		// With more than one image the preview starts at page 1 instead of its default page.
		if (model.loadImages().size() > 1)
			preview.setPage(1);
		preview.startPaging();
		DialogView dialog = new DialogView(ProgramHelper.getContext());			
		dialog.setContent(preview.getView());
		dialog.setColorScheme(DialogView.EColorScheme.Transparent);
		dialog.setContainerPadding(0);
		// The container is stored before its dismiss listener is attached, because the close and
		// dismiss callbacks both read this field.
		dialogContainer = Dialogs.show(activity, dialog);
		dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				preview.stopPaging();
				dialogContainer = null;
			}
		});
	}

	@Override
	public void getIndent() {
		// Shows the gray_big placeholder in the advertisement view. onDownloaded also calls this
		// when a download did not complete.
		ImageLoaderHelper.displayResource(com.zenvitor.travel.android.R.drawable.gray_big, advertisementView);
	}

	@Override
	public void onDownloaded(RemoteFileArgs file) {
		// On success the spinner is hidden and the file is shown. On failure only the placeholder
		// is shown, and the spinner stays visible.
		if (file.isDownloaded()){
			progressImage.setVisibility(View.GONE);
			ImageLoaderHelper.displayFile(file.getFile(), advertisementView);
		}else
			getIndent();
	}

	@Override
	public void reset() {
		// Puts the placeholder figure back into the avatar.
		avatarView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(com.zenvitor.travel.android.R.drawable.ic_head_portrait_placeholder_figure));
	}

	@Override
	public void setProgress(int progress) {
		// The progress value is passed to loadBitmapFromResource as a drawable resource id.
		avatarView.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(progress));
	}

	@Override
	public void setFileArgs(RemoteFileArgs args) {
		// A downloaded file replaces the avatar image, and anything else falls back to the
		// placeholder through reset.
		if (args.isDownloaded())
			avatarView.setImageBitmap((ImageLoaderHelper.loadBitmapFromFile(args.getFile())));
		else
			reset();
	}
}

/*
 * A list-row controller for a downloadable product, also acting as the ProductViewer that receives
 * the item's callbacks. On bind it registers itself on the ItemHolderModel, starts the image load,
 * sets the title and draws the state for the item's EProductAction. On unbind it removes itself
 * from the model. Each state method sets both progress bars, the two action buttons with their
 * icons and click handlers, and the size text and its colour. The click handlers only switch the
 * displayed state after profile or confirmation checks, while onActionChanged, onProgress and the
 * remote-file callbacks redraw the row from the model.
 */
package com.zenvitor.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvitor.android.common.controllers.ControllerAdvanced;
import com.zenvitor.android.common.controllers.IControllerPrototype;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.installation.EProductAction;
import com.zenvitor.android.common.models.IModelPrototype;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.ItemHolderModel;
import com.zenvitor.android.messages.ProductItem;
import com.zenvitor.android.messages.ProductViewer;
import com.zenvitor.travel.android.R;

public class ProductItemController extends ControllerAdvanced implements ProductViewer {

	private ImageView avatarImage;
	private TextView nameText;
	private TextView sizeText;
	private ImageView leftActionButton;
	private ImageView rightActionButton;
	private ProgressBar progressBar;
	private ProgressBar deleteProgressBar;
	/**
	 * Together with currentAction, records what was last drawn so applyAction can skip redrawing
	 * an unchanged state.
	 */
	private String currentTitle;

	/**
	 * Non-null while a delete confirmation is open, which blocks a second dialog.
	 */
	private DialogContainer confirmDialog;
	private ProfileContext profile;
	
	/**
	 * Returns this so it can be chained. startClickListener and getParent rely on the profile set
	 * here.
	 */
	public ProductItemController setProfile(ProfileContext profile) {
		this.profile = profile;
		return this;
	}

	public ProductItemController(Context context) {
		super(context, R.layout.layout_li_product);
	}

	@Override
	protected void onBind(IModelPrototype model) {
		// refreshFromModel works on this.model, not on the holder argument it receives.
		refreshFromModel((ItemHolderModel) model);
	}

	@Override
	protected void onUnbind(IModelPrototype model) {
		// Detaches this view from the held model so item callbacks stop reaching a recycled row.
		subscribeToModel((ItemHolderModel) model);
	}

	@Override
	protected void initViews() {
		super.initViews();
		nameText = (TextView) getView().findViewById(R.id.txtName);
		sizeText = (TextView) getView().findViewById(R.id.txtSize);
		avatarImage = (ImageView) getView().findViewById(R.id.imgAva);
		leftActionButton = (ImageView) getView().findViewById(R.id.btnActionLeft);
		rightActionButton = (ImageView) getView().findViewById(R.id.btnActionRight);
		progressBar = (ProgressBar) getView().findViewById(R.id.progress);
		deleteProgressBar = (ProgressBar) getView().findViewById(R.id.progressDelete);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
	}

	protected void subscribeToModel(ItemHolderModel model) {
		if(this.model != null)
			((ItemHolderModel)this.model).clearView(this);		
	}
	
	protected void refreshFromModel(ItemHolderModel holder) {
		((ItemHolderModel)this.model).setView(this);
		ProductItem item = ((ItemHolderModel)this.model).getItem();
		item.loadImage();
		// The title shows the item's getImageUrl value. applyAction compares against it and the
		// delete prompt quotes it.
		nameText.setText(item.getImageUrl());		
		refreshState();
	}

	/**
	 * Changes visibility and requests layout only when the value actually differs, sparing a
	 * layout pass on repeated redraws.
	 */
	private void setVisibilityIfChanged(View view, int visibility){
		if (view.getVisibility() != visibility){
			view.setVisibility(visibility);
			view.requestLayout();
		}
	}
	
	private void refreshState(){
		if (model != null){
			applyAction(((ItemHolderModel)model).getItem());
		}
	}
	
	private EProductAction currentAction;
	private void applyAction(ProductItem item){
		// Ignores an item that is no longer the one the model holds, for example after the row was
		// rebound.
		if (item == null || !item.equals(((ItemHolderModel)model).getItem())){ return; }
		
		EProductAction action = item.getAction();
		// Redraws when nothing has been drawn yet, when the action changed or when the title
		// changed. Rebinding to a different product that also has NONE still redraws because the
		// titles differ. Actions outside the switch update the cache but leave the views
		// untouched.
		if (currentAction == null || currentAction != action || currentTitle == null || currentTitle.compareTo(item.getImageUrl()) != 0){
			currentAction = action;
			currentTitle = item.getImageUrl();
			switch(action){
				case INSTALLED:
					showInstalledState();
					break;
				case INSTALLATION:
					showInstallingState();
					break;
				case NONE:
					showAvailableState(item);
					break;
				case PAUSE:
					showPausedState(item);
					break;
				case UNINSTALLING:
					showRemovingState();
					break;
				case WAIT:
					showQueuedState();
					break;
				default:
					break;
			}
		}
	}
	
	private View.OnClickListener pauseClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The pause button shows the paused layout only for a removable item.
			ProductItem item = ((ItemHolderModel)ProductItemController.this.model).getItem();
			if (item.isRemovable()){
				showPausedState(item);
			}
		}
	};

	private View.OnClickListener startClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Activity activity = ProgramHelper.getInstance().getCurrentActivity();
			// Continues only when the profile prompt returns false and the profile details exist
			// with status 1. Only then is an installable item shown as queued.
			if (!ProfileCompletionDialogs.promptCompleteProfile(activity, profile, 5)){
				ProfileDetails details = profile.getDetails();
				if (details == null || details.getStatus() != 1){
					return;
				}
				if (((ItemHolderModel) ProductItemController.this.model).getItem().isInstallable()) {
					showQueuedState();
				}
			}
		}
	};

	private View.OnClickListener cancelClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			final Activity activity = ProgramHelper.getInstance().getCurrentActivity();
			// Does nothing with no current activity or while a confirmation is already open.
			if (activity == null || confirmDialog != null)
				return;

			// The prompt quotes the displayed title. "Yes" shows the queued state for a stored
			// item, and "No" has no handler.
			confirmDialog = Dialogs.create(activity, null, String.format(ProgramHelper.getString(R.string.delete_confirmation), nameText.getText()),
					ProgramHelper.getString(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (((ItemHolderModel)ProductItemController.this.model).getItem().isStored()) {
								showQueuedState();
							}

						}
					}, null, null, ProgramHelper.getString(R.string.no), null);

			// Clearing the field on dismiss lets a later click open a new dialog.
			confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					confirmDialog = null;
				}
			});
		}
	};
	
	private void showAvailableState(ProductItem item){
		setVisibilityIfChanged(deleteProgressBar, View.GONE);
		setVisibilityIfChanged(progressBar, View.GONE);
		// INVISIBLE, unlike GONE, keeps the button's space, so the right button and the text do
		// not shift between states.
		setVisibilityIfChanged(leftActionButton, View.INVISIBLE);
		leftActionButton.setOnClickListener(null);
		setVisibilityIfChanged(rightActionButton, View.VISIBLE);
		rightActionButton.setBackgroundResource(R.drawable.skin_btn_green);
		rightActionButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_pals_btn_download));
		rightActionButton.setOnClickListener(startClickListener);
		sizeText.setTextColor(ProgramHelper.getColor(R.color.lrp_gray3));
		// Shows the formatted total size followed by " MB".
		sizeText.setText(String.format("%s MB", StringHelper.formatSize(item.getSize())));
	}
	
	private void showPausedState(ProductItem item){
		setVisibilityIfChanged(deleteProgressBar, View.GONE);
		setVisibilityIfChanged(progressBar, View.GONE);
		setVisibilityIfChanged(leftActionButton, View.VISIBLE);
		leftActionButton.setBackgroundResource(com.zenvitor.android.common.R.drawable.skin_btn_orange);
		leftActionButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_pals_btn_downloading));
		leftActionButton.setOnClickListener(startClickListener);
		setVisibilityIfChanged(rightActionButton, View.VISIBLE);
		rightActionButton.setBackgroundResource(R.drawable.skin_btn_red);
		rightActionButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_pals_btn_cross));
		rightActionButton.setOnClickListener(cancelClickListener);
		sizeText.setTextColor(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_blue1));
		// Formatting the paused progress is guarded. On an exception the error is logged and the
		// text keeps its previous value.
		try{
			sizeText.setText(String.format("%s/%s MB %s", StringHelper.formatSize(item.getState()), StringHelper.formatSize(item.getSize()), 
					ProgramHelper.getString(R.string.paused)));
		}catch(Exception e){
			AppLogger.logUntaggedError(e);
		}
	}

	private void showInstalledState(){
		setVisibilityIfChanged(deleteProgressBar, View.GONE);
		setVisibilityIfChanged(progressBar, View.GONE);
		setVisibilityIfChanged(leftActionButton, View.VISIBLE);
		// Removes any button skin, so the downloaded icon shows without a background.
		leftActionButton.setBackground(null);
		leftActionButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_chat_pb_downloaded));
		leftActionButton.setOnClickListener(null);
		setVisibilityIfChanged(rightActionButton, View.VISIBLE);
		rightActionButton.setBackgroundResource(R.drawable.skin_btn_red);
		rightActionButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_pals_btn_cross));
		rightActionButton.setOnClickListener(cancelClickListener);
		sizeText.setTextColor(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_green1));
		sizeText.setText(String.format("%s MB", StringHelper.formatSize(((ItemHolderModel) model).getItem().getSize())));
	}

	private void showInstallingState(){
		setVisibilityIfChanged(deleteProgressBar, View.GONE);
		setVisibilityIfChanged(progressBar, View.GONE);
		setVisibilityIfChanged(leftActionButton, View.INVISIBLE);
		leftActionButton.setOnClickListener(null);
		setVisibilityIfChanged(rightActionButton, View.VISIBLE);
		rightActionButton.setBackgroundResource(R.drawable.skin_btn_blue);
		rightActionButton.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_pals_btn_pause));
		rightActionButton.setOnClickListener(pauseClickListener);
		// Leaves the size text unchanged. onProgress fills it in while installing.
		sizeText.setTextColor(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_violet2));
	}
	
	private void showRemovingState(){
		setVisibilityIfChanged(deleteProgressBar, View.VISIBLE);
		setVisibilityIfChanged(progressBar, View.GONE);
		setVisibilityIfChanged(leftActionButton, View.INVISIBLE);
		leftActionButton.setOnClickListener(null);
		setVisibilityIfChanged(rightActionButton, View.INVISIBLE);
		rightActionButton.setOnClickListener(null);
		sizeText.setTextColor(ProgramHelper.getColor(R.color.lrp_gray3));
		sizeText.setText(ProgramHelper.getString(R.string.removing));
	}

	private void showQueuedState(){
		setVisibilityIfChanged(deleteProgressBar, View.GONE);
		setVisibilityIfChanged(progressBar, View.VISIBLE);
		setVisibilityIfChanged(leftActionButton, View.INVISIBLE);
		leftActionButton.setOnClickListener(null);
		setVisibilityIfChanged(rightActionButton, View.INVISIBLE);
		rightActionButton.setOnClickListener(null);
		sizeText.setTextColor(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_violet2));
		sizeText.setText(ProgramHelper.getString(R.string.in_queue));
	}

	@Override
	public IControllerPrototype getParent() {
		// Returns a fresh, unbound controller of the same kind carrying the same profile.
		return new ProductItemController(context).setProfile(profile);
	}

	@Override
	public void onProgress(int value, int min) {
		// Updates only when both values are positive, shown as "value/second MB". During
		// INSTALLATION the right button is made visible again.
		if(value > 0 && min > 0) {
			sizeText.setText(String.format("%s/%s MB", StringHelper.formatSize(value), StringHelper.formatSize(min)));
			if( ((ItemHolderModel)model).getItem().getAction() == EProductAction.INSTALLATION )
				rightActionButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActionChanged(EProductAction action) {
		refreshState();
	}

	@Override
	public void setFileArgs(RemoteFileArgs args) {
		// A downloaded file is displayed. Otherwise the avatar falls back to the default icon.
		if (args.isDownloaded())
			ImageLoaderHelper.displayFile(args.getFile(), avatarImage);
		else
			showDefaultImage();
	}
	
	@Override
	public void onRemoteFile(RemoteFileArgs args) {
		setFileArgs(args);
	}

	@Override
	public void onStart() {
		// Shows the default icon until a remote file arrives through onRemoteFile.
		showDefaultImage();
	}

	@Override
	public void showDefaultImage() {
		ImageLoaderHelper.displayResource(R.drawable.ic_atom, avatarImage);

	}
}

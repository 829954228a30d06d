/*
 * Renders one chat entry, a MessageState whose source is a ChatItem, as a list row with a single
 * action button. initViews looks up the child views and initListeners wires them; onBind registers
 * this controller for the source's remote-file callbacks and then fills the row, and onUnbind
 * removes that registration. Remote-file callbacks switch the avatar between a downloaded bitmap
 * and a placeholder. Clicks are passed to an optional ItemActionListener, and getParent produces
 * fresh controllers that share that listener.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.zenvitor.android.common.controllers.ControllerAdvanced;
import com.zenvitor.android.common.controllers.IControllerPrototype;
import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.EntityTypes.Gender;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ItemActionListener;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.TrustBadgeController;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.messages.MessageState;
import com.zenvitor.android.messages.RemoteFileListener;
import com.zenvitor.android.servers.chat.ChatItem;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.travel.android.R;

public class BlockedChatItemController extends ControllerAdvanced<MessageState> implements OnClickListener, OnLongClickListener, RemoteFileListener {
	
	/**
	 * Wraps the confirm-state image; updateBadge picks between the trust and suspicious drawables
	 * for the bound profile.
	 */
	private TrustBadgeController 		confirmState;
	private ImageView					avatar;
	private TextView					nameText;
	private TextView					infoText;
	private TextView					messageText;
	private RelativeLayout				actionsPanel;
	private ImageView					privilegeIcon;
	/**
	 * Assigned only in setActionButtons, so it is null until the first bind and is replaced by a
	 * newly inflated view on every bind.
	 */
	private ImageView					unblockButton;
	private LinearLayout				flagsContainer;
	private View						agePanel;
	private TextView					ageText;
	private ImageView					genderIcon;
	/**
	 * Optional; every click path checks for null, so without a listener the clicks do nothing.
	 */
	private ItemActionListener			listener;
	
	/**
	 * Returns this so creation and wiring can be chained, e.g. new
	 * BlockedChatItemController(ctx).setListener(l).
	 */
	public BlockedChatItemController setListener(ItemActionListener listener) {
		this.listener = listener;
		return this;
	}
	
	public BlockedChatItemController(Context context) {
		super(context, R.layout.control_freechatgameitemblocked);
	}

	@Override
	public void initViews() {
		super.initViews();
		avatar = (ImageView)getView().findViewById(R.id.imgAva);
		nameText = (TextView)getView().findViewById(R.id.txtName);
		infoText = (TextView)getView().findViewById(R.id.txtInfo);
		messageText = (TextView)getView().findViewById(R.id.txtMessage);
		actionsPanel = (RelativeLayout)getView().findViewById(R.id.pnlActions);
		agePanel = getView().findViewById(R.id.pnlAgeRoot);
		// Age text and gender icon are searched inside pnlAgeRoot rather than the whole row, so
		// they must be children of that panel.
		ageText = (TextView)agePanel.findViewById(R.id.txtAge);
		genderIcon = (ImageView)agePanel.findViewById(R.id.imgGender);
		flagsContainer = (LinearLayout)getView().findViewById(R.id.lvNationalityFlags);
		privilegeIcon = (ImageView)getView().findViewById(R.id.imgPrivilege);
		confirmState = new TrustBadgeController((ImageView)getView().findViewById(R.id.imgConfirmState), R.drawable.ic_settings_trust, R.drawable.ic_settings_suspicious);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		// The root and the avatar both route to onClick, which tells them apart by view id.
		getView().setOnClickListener(this);
		getView().setOnLongClickListener(this);
		avatar.setOnClickListener(this);
	}
	
	@Override
	protected void onBind(MessageState model) {
		super.onBind(model);
		// The same source object is deregistered in onUnbind, so a recycled row stops receiving
		// another item's file events.
		this.model.getSource().setFileListener(this);
		bindData();
	}
	
	@Override
	protected void onUnbind(MessageState model) {
		super.onUnbind(model);
		// Guards against an unbind arriving when no model is held.
		if(this.model != null)
			this.model.getSource().clearFileListener(this);
	}

	private void bindData() {
		// The cast assumes the MessageState source is a ChatItem; any other type throws
		// ClassCastException here.
		ChatItem chatItem = (ChatItem)model.getSource();
		ChatRoom chatRoom = chatItem.getChatRoom();
				
		nameText.setText(chatItem.getTitle());
		
		if (ProfileHelper.hasActiveFlags(chatItem.getProfile())){
			privilegeIcon.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_staruser_meda));
			privilegeIcon.setVisibility(View.VISIBLE);
		} else {
			// Clearing the bitmap as well as hiding it keeps a recycled row from showing the
			// previous item's star.
			privilegeIcon.setImageBitmap(null);
			privilegeIcon.setVisibility(View.GONE);
		}
		
		messageText.setText(chatItem.getStatusText(), BufferType.SPANNABLE);
		confirmState.updateBadge(chatItem.getProfile());
			
		// Flag 128: banned profile, shown with the banned avatar unless in debug mode
		if(ProfileHelper.hasFlags((ProfileAccessor)chatItem.getProfile(), 128) && !AppConfig.instance.getNetworkConfig().isDeveloperMode())
			avatar.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_user_avatar_banned));
		else
			chatItem.unregisterListener();
		
		// Flag 64: bot profile, shown with the bot flag and without the age panel
		if (ProfileHelper.hasFlags((ProfileAccessor)chatItem.getProfile(), 64)){
			infoText.setText(chatItem.getDescription());
			// Emptying the container first stops flags from piling up when the row is bound again.
			flagsContainer.removeAllViews();
			ImageView iv = new ImageView(context);
			iv.setScaleType(ScaleType.FIT_CENTER);
			iv.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_flag_bot_big));
			flagsContainer.addView(iv, context.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.profile_flag_width), LinearLayout.LayoutParams.MATCH_PARENT);
		
			// Hidden here and made visible again in the other branch, because the same view is
			// reused for different items.
			agePanel.setVisibility(View.GONE);
		}else{
			infoText.setText(chatItem.getGameSummary(), BufferType.SPANNABLE);
			
			agePanel.setVisibility(View.VISIBLE);
			setGenderTheme(Gender.fromInt(chatItem.getProfile().getGender()));
			ageText.setText(chatItem.getSummary());
			
			flagsContainer.removeAllViews();
			// The first shown flag gets the full profile_flag_width; each later one is narrower,
			// right-aligned and offset by indent_2. With thumbnails [A, B, C], A is full width and
			// B and C are small with a left margin.
			boolean isFirstImage = true;
			for(CountryItem countryThumb : chatItem.getThumbnails()) {
				// Skipped entries do not clear isFirstImage, so for [null, B, C] it is B that gets
				// the full width.
				if (countryThumb == null || countryThumb.getWebItem() == null)
					continue;
				ImageViewHolder ivHolder = new ImageViewHolder();
				ivHolder.setItem(countryThumb);
				ImageView iv = ivHolder.getImage();
				LinearLayout.LayoutParams lp;
				if (isFirstImage) {
					int width = context.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.profile_flag_width);
					lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
					isFirstImage = false;
				} else {
					iv.setScaleType(ScaleType.FIT_END);
					int width = context.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.profile_flag_width_small);
					lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
					lp.setMargins(context.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.indent_2), 0, 0, 0);
				}
				flagsContainer.addView(iv, lp);
			}
		}
		
		setActionButtons(chatRoom);
	}
	
	/**
	 * Chooses a matching icon and panel colour; any value other than MALE or FEMALE falls through
	 * to the neutral icon and gray.
	 */
	private void setGenderTheme(Gender gender){
		int drawableID;
		int colorID;
		if (gender == Gender.MALE){
			drawableID = R.drawable.ic_settings_age_male;
			colorID = com.zenvitor.android.common.R.color.lrp_blue3; 
		}else if (gender == Gender.FEMALE){
			drawableID = R.drawable.ic_settings_age_female;
			colorID = com.zenvitor.android.common.R.color.lrp_pink2;
		}else{
			drawableID = R.drawable.ic_settings_no_gender;
			colorID = R.color.lrp_gray3;
		}
		agePanel.setBackgroundColor(ProgramHelper.getColor(colorID));
		genderIcon.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(drawableID));
	}
	
	private void setActionButtons(ChatRoom chatRoom) {
		// Drops the panel built on the previous bind before inflating a new one.
		actionsPanel.removeAllViews();
		
		View layout = inflater.inflate(R.layout.layout_actions_blocked_profilepal, null);
		unblockButton = (ImageView)layout.findViewById(R.id.btnUnBlock);
		unblockButton.setScaleType(ScaleType.CENTER_INSIDE);
		// isFlag8Set is checked first, so if both flags are set the unignore icon wins; if neither
		// is set the inflated layout's own image is left as it is.
		if(chatRoom.isFlag8Set()){
			unblockButton.setImageBitmap(ImageHelper.applyColorTint(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_green4), 255, ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_settings_unignore_white)));
		}else if(chatRoom.isFlag16Set()){
			unblockButton.setImageBitmap(ImageHelper.applyColorTint(ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_green4), 255, ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_settings_unarchive_white)));
		}
		unblockButton.setOnClickListener(this);
		actionsPanel.addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		actionsPanel.setGravity(Gravity.CENTER_VERTICAL);
	}
	
	@Override
	public void onClick(View v) {
		// Dispatch works by id, so the root, avatar and unblock views need distinct ids for each
		// branch to be reachable.
		if (v.getId() == getView().getId()){
			if (listener != null)
				listener.onItemSelected(model.getSource());
		}else if(v.getId() == avatar.getId()){
			// A tap on the avatar reports onItemLongPress, not onItemSelected.
			if (listener != null)
				listener.onItemLongPress(model.getSource());
		} else if(v.getId() == unblockButton.getId()){
			if (listener != null)
				listener.onItemRemoved(model.getSource());
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves the long press unconsumed; the listener is never told about it.
		return false;
	}

	@Override
	public void onFileReady(RemoteFileArgs args) {
		// Only a successful download schedules a redraw of infoText, 100 ms later, through the
		// view's own message queue.
		if (args.isDownloaded())
			infoText.postDelayed(new Runnable() {
				@Override
				public void run() {
					infoText.postInvalidate();
				}
			}, 100);
	}

	@Override
	public IControllerPrototype getParent() {
		// The copy shares the listener but starts with no bound model; it gets its views and model
		// through the normal lifecycle.
		BlockedChatItemController controller = new BlockedChatItemController(context);
		controller.setListener(listener);
		return controller;
	}

	@Override
	public void onRemoteFile(RemoteFileArgs args) {
		// On success the avatar becomes clickable again and shows the file; otherwise its click
		// handler is removed and onStart puts back the placeholder.
		if(args.isDownloaded()) {
			avatar.setOnClickListener(this);
			avatar.setImageBitmap(ImageLoaderHelper.loadBitmapFromFile(args.getFile()));
		} else {
			avatar.setOnClickListener(null);
			onStart();
		}
	}
	
	@Override
	public void onStart() {
		// Also called from onRemoteFile when a download fails, so the placeholder doubles as the
		// failure image.
		avatar.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_head_portrait_placeholder_figure));
	}
}

/*
 * Renders one ChatItem, reached through ServerFileModel.getLink, as a chat list row. The row shows
 * a name, status text, a last-seen time or unread badge or progress bar, a trust badge, a
 * privilege star and nationality or bot flags. onBind registers for remote-file callbacks on the
 * link and fills the views; onUnbind clears that registration. Taps, avatar taps and long presses
 * go to an optional ItemActionListener. The long-press path can be switched off per instance, and
 * getParent carries that setting into copies.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.zenvitor.android.common.controllers.ControllerAdvanced;
import com.zenvitor.android.common.controllers.IControllerPrototype;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ItemActionListener;
import com.zenvitor.android.help_classes.TrustBadgeController;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.messages.RemoteFileListener;
import com.zenvitor.android.messages.ServerFileModel;
import com.zenvitor.android.servers.chat.ChatItem;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.travel.android.R;

public class FreeChatItemController extends ControllerAdvanced<ServerFileModel> implements OnClickListener, OnLongClickListener, RemoteFileListener {
	/**
	 * Selects which of the three trailing indicators setInfoMode makes visible.
	 */
	public enum InfoMode {
		PROGRESS,
		BADGE,
		DATE
	}
	
	private TrustBadgeController 		confirmState;
	private ImageView					avatar;
	private TextView					nameText;
	private TextView					infoText;
	private TextView					messageText;
	private TextView					lastSeenText;
	private TextView					badgeText;
	private LinearLayout				flagsContainer;
	private ImageView					privilegeIcon;
	private ProgressBar					progressBar;
	private ItemActionListener			listener;
	/**
	 * When true, onLongClick never consumes the event or notifies the listener.
	 */
	private boolean						suppressLongClick;
	
	public FreeChatItemController setListener(ItemActionListener listener) {
		this.listener = listener;
		return this;
	}
	
	public FreeChatItemController(Context context) {
		this(context, false);
	}
	
	/**
	 * The one-argument constructor passes false, so long presses are reported by default.
	 */
	public FreeChatItemController(Context context, boolean suppressLongClick) {
		super(context, R.layout.control_freechatgameitem);
		this.suppressLongClick = suppressLongClick;
	}
	
	@Override
	public void initViews() {
		super.initViews();
		avatar = (ImageView)getView().findViewById(R.id.imgAva);
		nameText = (TextView)getView().findViewById(R.id.txtName);
		infoText = (TextView)getView().findViewById(R.id.txtInfo);
		messageText = (TextView)getView().findViewById(R.id.txtMessage);
		lastSeenText = (TextView)getView().findViewById(R.id.txtLastSeen);
		flagsContainer = (LinearLayout)getView().findViewById(R.id.lvNationalityFlags);
		badgeText = (TextView)getView().findViewById(R.id.txtBadge);
		progressBar = (ProgressBar)getView().findViewById(R.id.progress);
		privilegeIcon = (ImageView)getView().findViewById(R.id.imgPrivilege);
		confirmState = new TrustBadgeController((ImageView)getView().findViewById(R.id.imgConfirmState), R.drawable.ic_settings_trust, R.drawable.ic_settings_suspicious);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		getView().setOnClickListener(this);
		getView().setOnLongClickListener(this);
		avatar.setOnClickListener(this);
	}
	
	@Override
	protected void onBind(ServerFileModel model) {
		super.onBind(model);
		// Pairs with clearFileListener in onUnbind on the same link, so recycled rows do not
		// receive other items' file events.
		this.model.getLink().setFileListener(this);
		bindData();
	}
	
	@Override
	protected void onUnbind(ServerFileModel model) {
		super.onUnbind(model);
		if(this.model != null)
			this.model.getLink().clearFileListener(this);
	}

	private void bindData() {
		ChatItem chatItem = (ChatItem)model.getLink();
		ChatRoom chatRoom = chatItem.getChatRoom();
		
		String titleText = chatItem.getTitle();
		// The ignored and removed prefixes appear only in developer mode, and isFlag8Set takes
		// precedence if both flags are set.
		if (AppConfig.instance.getNetworkConfig().isDeveloperMode()){
			if(chatRoom.isFlag8Set())
				titleText = String.format("[ignored] %s", chatItem.getTitle()); 
			else if(chatRoom.isFlag16Set())
				titleText = String.format("[removed] %s", chatItem.getTitle());
		}
		this.nameText.setText(titleText);
		
		if (ProfileHelper.hasActiveFlags(chatItem.getProfile())){
			privilegeIcon.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_staruser_meda));
			privilegeIcon.setVisibility(View.VISIBLE);
		} else {
			privilegeIcon.setImageBitmap(null);
			privilegeIcon.setVisibility(View.GONE);
		}
		messageText.setText(chatItem.getStatusText(), BufferType.SPANNABLE);
		lastSeenText.setText(chatItem.getLastActivityText());
		confirmState.updateBadge(chatItem.getProfile());
		// Flag 128: banned profile, shown with the banned avatar unless in debug mode
		if(ProfileHelper.hasFlags((ProfileAccessor)chatItem.getProfile(), 128) && !AppConfig.instance.getNetworkConfig().isDeveloperMode())
			ImageLoaderHelper.displayResource(R.drawable.ic_user_avatar_banned, avatar);
		else
			chatItem.unregisterListener();
		
		// Cleared once before both branches, so the bot flag and the nationality flags never mix
		// across rebinds.
		flagsContainer.removeAllViews();
		
		// Flag 64: bot profile, shown with the bot flag instead of nationality flags
		if (ProfileHelper.hasFlags((ProfileAccessor)chatItem.getProfile(), 64)){
			infoText.setText(chatItem.getDescription());
			// The bot flag goes through ImageViewHolder with a resource index instead of a
			// CountryItem, at the full flag width.
			ImageViewHolder iv = new ImageViewHolder();
			iv.setImageIndex(R.drawable.ic_flag_bot_big);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					context.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.profile_flag_width), 
					LinearLayout.LayoutParams.MATCH_PARENT); 
			flagsContainer.addView(iv.getImage(), lp);
		}else{
			boolean isFirstImage = true;
			for(CountryItem countryThumb : chatItem.getThumbnails()) {
				// Null entries and entries without a web item are skipped and do not count as the
				// first flag, so the next valid one still gets the wide slot.
				if (countryThumb == null || countryThumb.getWebItem() == null)
					continue;
				
				ImageViewHolder ivHolder = new ImageViewHolder();
				ImageView iv = ivHolder.getImage();
				LinearLayout.LayoutParams lp;
				
				// As in the blocked variant, the first flag is wide and the rest are small,
				// right-aligned and left-indented by indent_2.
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
				// The holder is given its CountryItem only after its ImageView is already in the
				// container.
				ivHolder.setItem(countryThumb);
			}
			infoText.setText(chatItem.getGameSummary(), BufferType.SPANNABLE);
		}
		
		// Restricted items always show progress, whatever their count; otherwise a count of 3
		// shows BADGE with text "3", and 0 or below shows DATE.
		if(chatItem.isRestricted())
			setInfoMode(InfoMode.PROGRESS);
		else{
			int unread = chatItem.getCount();
			if(unread > 0){
				setInfoMode(InfoMode.BADGE);
				badgeText.setText(String.valueOf(unread));
			}
			else
				setInfoMode(InfoMode.DATE);
		}
	}
	
	public void setInfoMode(InfoMode infoMode){
		switch(infoMode){
		case PROGRESS:
			// The last-seen text is made INVISIBLE rather than GONE in two modes, so it keeps its
			// layout space while the others collapse.
			lastSeenText.setVisibility(View.INVISIBLE);
			badgeText.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			break;
		case BADGE:
			lastSeenText.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.GONE);
			badgeText.setVisibility(View.VISIBLE);
			break;
		case DATE:
			progressBar.setVisibility(View.GONE);
			badgeText.setVisibility(View.GONE);
			lastSeenText.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Override
	public void onRemoteFile(RemoteFileArgs args) {
		if(args.isDownloaded()) {
			avatar.setOnClickListener(this);
			// A successful download re-enables the avatar click and shows the file; a failure
			// removes the click and falls back to the placeholder through onStart.
			avatar.setImageBitmap(ImageLoaderHelper.loadBitmapFromFile(args.getFile()));
		} else {
			avatar.setOnClickListener(null);
			onStart();
		}
	}
	
	@Override
	public void onStart() {
		avatar.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_head_portrait_placeholder_figure));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == getView().getId()){
			if (listener != null)
				listener.onItemSelected(model.getLink());
		}else if(v.getId() == avatar.getId()) {
			if (listener != null)
				listener.onItemLongPress(model.getLink());
		}
	}

	@Override
	public boolean onLongClick(View v) {

		// Only the root view is handled, and nameText is passed to the listener along with the
		// link.
		if(!suppressLongClick && v.getId() == getView().getId()) {
			if (listener != null)
				listener.onItemButtonClick(model.getLink(), nameText);
			// Returning true consumes the long press, so Android does not also deliver the tap as
			// a click.
			return true;
		}

		return false;
	}

	@Override
	public void onFileReady(RemoteFileArgs args) {
		// Schedules an infoText redraw 100 ms after a successful download and ignores failures.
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
		// Passes suppressLongClick along, so copies made from this prototype keep the same
		// long-press behaviour and listener.
		FreeChatItemController controller = new FreeChatItemController(context, suppressLongClick);
		controller.setListener(listener);
		return controller;
	}
}

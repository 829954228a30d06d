/*
 * Shows the chat's attach panel and forwards its button taps to a ChatImageInputListener. getView
 * inflates the layout once and wires the six buttons. The call buttons and their dividers appear
 * only when the chat has another profile whose traveler user id is not a system id. onRefresh
 * picks the gallery and photo skins from the chat's photo restriction, and onClick lets gallery,
 * photo and video taps through only when chat.checkSendPhoto() allows.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.RestrictionLevel;
import com.zenvitor.android.servers.chat.AboutTexts;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.travel.android.R;

public class ChatImageInputController extends ChatInputController implements View.OnClickListener {
	private ChatImageInputListener listener;
	private final ChatRoom chat;
	private View root;
	private View btnPhoto, btnGallery, btnVideo, btnAgoraVideo, btnAgoraVoice, btnLocation;
	
	public ChatImageInputController(Context context, HudRootView rootView, IKeyboardHolder keyboardHolder, ChatRoom chat) {
		super(context, rootView, keyboardHolder);
		this.chat = chat;
	}	
	
	/**
	 * root is assigned before findViews and bindListeners run, because both reach the children
	 * through getView().
	 */
	@Override
	public View getView(){
		if (root == null){
			root = LayoutInflater.from(getContext()).inflate(R.layout.control_chatinputimage, null);
			root.setVisibility(View.GONE);
			findViews();
			bindListeners();
		}
		return root;
	}	
	
	private void findViews(){
		btnPhoto = getView().findViewById(R.id.btnPhoto);
		btnGallery = getView().findViewById(R.id.btnGallery);
		btnVideo = getView().findViewById(R.id.btnTakeVideo);
		btnAgoraVideo = getView().findViewById(R.id.btnAgoraVideo);
		btnAgoraVoice = getView().findViewById(R.id.btnAgoraVoice);
		btnLocation = getView().findViewById(R.id.btnLocation);
	}
	
	private void bindListeners(){
		btnPhoto.setOnClickListener(this);
		btnGallery.setOnClickListener(this);
		btnVideo.setOnClickListener(this);
		btnAgoraVideo.setOnClickListener(this);
		btnAgoraVoice.setOnClickListener(this);
		btnLocation.setOnClickListener(this);

		// Stays GONE when there is no chat, no other profile, or a system id, hiding both call
		// buttons and both dividers.
		int visibility = View.GONE;
		if (chat != null) {
			ProfileView chatProfile = chat.findOtherProfile();
			if (chatProfile != null && !AboutTexts.isSystemId(chatProfile.getTravelerUserId()))
				visibility = View.VISIBLE;
		}
		btnAgoraVoice.setVisibility(visibility);
		btnAgoraVideo.setVisibility(visibility);
		getView().findViewById(R.id.viewAgoraDivider).setVisibility(visibility);
		getView().findViewById(R.id.viewAgoraDivider2).setVisibility(visibility);
	}
	
	public void setListener(ChatImageInputListener listener){
		this.listener = listener;
	}
	
	@Override
	public EntityTypes.InputMode getType() {
		return EntityTypes.InputMode.ADD;
	}
	
	/**
	 * Video call, voice call and location taps go straight to the listener. The remaining buttons
	 * are dispatched by id only when the chat exists and checkSendPhoto() returns true. With no
	 * listener set, taps are ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == btnAgoraVideo.getId()) {
			if (listener != null)
				listener.onAgoraVideoClick();
		} else if (v.getId() == btnAgoraVoice.getId()) {
			if (listener != null)
				listener.onAgoraVoiceClick();
		} else if (v.getId() == btnLocation.getId()) {
			if (listener != null)
				listener.onLocationClick();
		} else if (chat != null && chat.checkSendPhoto()) {
			if (v.getId() == btnGallery.getId())
			{
				if (listener != null)
					listener.onGalleryClick();
			}
			else if (v.getId() == btnPhoto.getId())
			{
				if (listener != null)
					listener.onPhotoClick();
			}
			else if (v.getId() == btnVideo.getId())
			{
				if (listener != null)
					listener.onTakeVideoClick();
			}
		}
	}
	
	@Override
	public void onLeave() {
	}
	
	@Override
	public void onRefresh(boolean forced, Object data) {
		// Without a chat the disabled skin is used, and the buttons exist only after getView(). Only gallery
		// and photo change skin with the restriction level.
		if (chat != null && chat.getPhotoRestriction() == RestrictionLevel.None)
		{
			btnGallery.setBackgroundResource(R.drawable.skin_btn_chat);
			btnPhoto.setBackgroundResource(R.drawable.skin_btn_chat);
		}
		else
		{
			btnGallery.setBackgroundResource(R.drawable.skin_btn_chat_disabled);
			btnPhoto.setBackgroundResource(R.drawable.skin_btn_chat_disabled);
		}
	}	
	
	@Override
	public void onHidden() {

	}
	
	/**
	 * One callback per button, called from onClick once its checks pass.
	 */
	public interface ChatImageInputListener
	{
		void onGalleryClick();
		void onPhotoClick();
		void onTakeVideoClick();
		void onAgoraVideoClick();
		void onAgoraVoiceClick();
		void onLocationClick();
	}
}

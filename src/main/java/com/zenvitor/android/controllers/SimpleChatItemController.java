/*
 * Shows a single avatar for an IChatItem. setChatSource moves the file listener from the old item
 * to the new one and redraws. The redraw either shows the banned avatar or calls
 * unregisterListener on the item, and sets a background chosen by gender. Avatar images then
 * arrive through onRemoteFile as the downloaded file or a placeholder.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.entities.EntityTypes.Gender;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.messages.RemoteFileListener;
import com.zenvitor.android.servers.chat.IChatItem;
import com.zenvitor.travel.android.R;

/**
 * Avatar-only chat item built on an IChatItem. It inflates and holds its own view instead of
 * extending ControllerAdvanced.
 */
public class SimpleChatItemController implements RemoteFileListener {
	private Context context;
	private View rootView;
    private IChatItem chatSource;
    private ImageView avatarImage;

	public SimpleChatItemController(Context context) {
		this.context = context;
		// Inflated once with no parent. Callers attach the view returned by getView to their own
		// layout.
		rootView = LayoutInflater.from(this.context).inflate(R.layout.control_freechatitemsimple, null);
		bindViews();		
	}
	
	public View getView(){
		return rootView;
	}
	
	public void bindViews(){
		avatarImage = (ImageView)rootView.findViewById(R.id.imgAva);
	}
	
	public void setChatSource(IChatItem chatItem){
		// The old item is detached first so its file events stop reaching this view. chatItem must
		// be non-null because setFileListener is called on it unconditionally.
		if (chatSource != null)
            chatSource.clearFileListener(this);
		chatSource = chatItem;
        chatSource.setFileListener(this);
		updateView();
	}
	
	private void updateView(){
		// Does nothing until a source is set. The banned avatar is used only for flag 128 with
		// see-all-chats off; otherwise unregisterListener is called on the item.
		if (chatSource != null){
   			// flag 128: banned profile
   			if (ProfileHelper.hasFlags((ProfileAccessor) chatSource.getView(), 128) && !AppConfig.instance.getNetworkConfig().isSeeAllChats())
   				avatarImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_user_avatar_banned));
   			else
                chatSource.unregisterListener();
   			// The background follows gender: male, female, and a neutral drawable for any other
   			// value.
   			Gender gender = Gender.fromInt(chatSource.getView().getGenderCode());
   			if (gender == Gender.MALE) {
   				rootView.setBackgroundResource(R.drawable.ic_chat_mini_avatar_male);
   			} else if (gender == Gender.FEMALE) {
   				rootView.setBackgroundResource(R.drawable.ic_chat_mini_avatar_female);
   			} else {
   				rootView.setBackgroundResource(R.drawable.ic_chat_mini_avatar_none);
   			}
		}
	}

    @Override
    public void onRemoteFile(RemoteFileArgs arg) {
        // Only the image changes here. No click listener is toggled, unlike in the row
        // controllers.
        if (arg.isDownloaded())
            avatarImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromFile(arg.getFile()));
        else
            onStart();
    }

    @Override
    public void onStart() {
        avatarImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_head_portrait_placeholder_figure));
    }

    /**
     * Intentionally empty: the avatar image is set only through onRemoteFile.
     */
    @Override
    public void onFileReady(RemoteFileArgs arg) {
    }
}

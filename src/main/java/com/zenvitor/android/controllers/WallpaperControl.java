/*
 * Cell that shows one wallpaper image fetched through the profile's server client. loadImage looks
 * up file info for the id in the profile registry and requests the image, and the listener shows a
 * gray placeholder until the file is downloaded. getView inflates the layout once and tags it with
 * this control, and it must run before loadImage or setHighlighted, which use the views it finds.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class WallpaperControl extends ProfileHolder{
	private View view;
	private Context context;
	private ImageView imageView;
	private String imageId;

	public WallpaperControl(ProfileContext profile, Context context) {
		super(profile);
		this.context = context;
	}
	
	public View getView(){
		if (view == null){
			view = LayoutInflater.from(context).inflate(R.layout.control_wallpaper, null);
			// The tag lets code that only holds the view get back to this control.
			view.setTag(this);
			findViews();
		}
		return view;
	}
	
	private void findViews(){
		imageView = (ImageView)view.findViewById(R.id.imgWallpaper);
	}
	
	public void loadImage(String imageId){
		this.imageId = imageId;
        getProfile2().getServerClient().getImageListeners().request(new RemoteImageArgs(getProfile2().getRegistry().getFileInfo(imageId)), imageListener);
	}
	
	public void setHighlighted(boolean value) {
		// Blue background when highlighted, white otherwise.
		view.setBackgroundColor(ProgramHelper.getColor(value ? com.zenvitor.android.common.R.color.lrp_blue3 : R.color.lrp_white));
	}

    private FileImageListener imageListener = new FileImageListener() {
        @Override
        public void onStart() {
            super.onStart();
            // Shows the gray placeholder while the image is being fetched.
            ImageLoaderHelper.displayResource(R.drawable.gray_big, imageView);
        }

        @Override
        public void onRemoteFile(RemoteFileArgs args) {
            super.onRemoteFile(args);
            // A callback without a downloaded file falls back to onStart, which shows the
            // placeholder and runs the superclass onStart again.
            if (args.isDownloaded())
                ImageLoaderHelper.displayFile(args.getFile(), imageView);
            else
                onStart();
        }
    };
}

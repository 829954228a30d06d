/*
 * Preview cell that shows a bundled wallpaper picked by index from ProfileBackgrounds, in the same
 * control_wallpaper layout as the remote wallpaper cell. getView inflates once and tags the view
 * with this control, and it must run before showImage or setHighlighted.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.help_classes.ProfileBackgrounds;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class WallpaperPreviewControl {
	private View view;
	private Context context;
	private ImageView imageView;
	private int index;
	
	public WallpaperPreviewControl(Context context) {
		this.context = context;
	}
	
	public View getView(){
		if (view == null){
			view = LayoutInflater.from(context).inflate(R.layout.control_wallpaper, null);
			view.setTag(this);
			findViews();
		}
		return view;
	}
	
	private void findViews(){
		imageView = (ImageView)view.findViewById(R.id.imgWallpaper);
	}
	
	public void showImage(int index){
		this.index = index;
        // Loads the small drawable for this index, passing 90% of the screen width as the size,
        // for example 972 on a 1080 px screen.
        imageView.setImageBitmap(ImageHelper.getAppResourceBitmap(ProfileBackgrounds.INSTANCE.getSmallDrawableRes(index), (int) (My.Device.getScreenWidth() * 0.9f)));
	}
	
	public void setHighlighted(boolean value) {
		// Blue background when highlighted, white otherwise.
		view.setBackgroundColor(ProgramHelper.getColor(value ? com.zenvitor.android.common.R.color.lrp_blue3 : R.color.lrp_white));
	}
}

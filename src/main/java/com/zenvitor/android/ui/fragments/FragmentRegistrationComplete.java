/*
 * Registration-complete screen with an enter button, a written tutorial link, a "show on" link and
 * a tappable video preview. Every click goes to the matching RegistrationCompleteListener method
 * and is ignored when none is set. setupViews reads the bundled preview bitmap's size, and on the
 * first layout with a real width the image view's height is set to keep that aspect ratio. The
 * preview image is requested from the session links, with the source chosen by region, and
 * imageListener shows a gray placeholder until a file is downloaded.
 */
package com.zenvitor.android.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.ui.controls.UnderlineTextView;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.RegionHelper;
import com.zenvitor.android.ui.activities.ActivityRegistrationComplete;
import com.zenvitor.travel.android.R;

public class FragmentRegistrationComplete extends HPFragment implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, IFragmentBase {
	
	private LayoutInflater inflater;
	private Context context;
	
	private View enterButton, tutorialButton;
	private UnderlineTextView showOnButton;
	private ImageView previewImage;
	
	private RegistrationCompleteListener listener;
	/**
	 * Pixel size of the bundled preview bitmap, used only to compute the aspect ratio in
	 * onGlobalLayout.
	 */
	private int videoWidth, videoHeight;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.context = inflater.getContext();
		return this.inflater.inflate(R.layout.fragment_registration_complete, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews();
		setupViews();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void bindViews() {
		enterButton = getView().findViewById(R.id.btnEnterZenviTor);
		showOnButton = (UnderlineTextView)getView().findViewById(R.id.btnShowOn);
		tutorialButton = getView().findViewById(R.id.btnSeeWrittenTutorial);
		previewImage =  (ImageView)getView().findViewById(R.id.imgVideoPreview);
	}
	
	private void setupViews() {
		enterButton.setOnClickListener(this);
		tutorialButton.setOnClickListener(this);
		showOnButton.setOnClickListener(this);
		previewImage.setOnClickListener(this);
		
		
		// The bitmap is decoded only for its dimensions.
		Bitmap bitmap = ImageLoaderHelper.loadBitmapFromResource(getPreviewResId());
		videoWidth = bitmap.getWidth();
		videoHeight = bitmap.getHeight();
		
		// Registered before the first layout; onGlobalLayout removes it once the view has a width.
		previewImage.getViewTreeObserver().addOnGlobalLayoutListener(this);
		loadPreview();
		showOnButton.setText(getShowOnText());
	}
	
	private void loadPreview() {
		chooseImageSource(imageListener);
	}

	private void addImageListener(FileImageListener listener) {
		// When getUserName is "zh-CN", the CN icon is requested as well as the regular one, both
		// to the same listener.
		if (getUserName().compareTo("zh-CN") == 0)
			ProgramHelper.getProgramController().getSession().getLinks().loadYoutubeCnIcon(listener);
		ProgramHelper.getProgramController().getSession().getLinks().loadYoutubeIcon(listener);
	}
	
	/**
	 * Despite its name, this only requests icons: the Tudou icon, plus the CN variant when
	 * getUserName is "zh-CN".
	 */
	private void removeImageListener(FileImageListener listener) {
		if (getUserName().compareTo("zh-CN") == 0)
			ProgramHelper.getProgramController().getSession().getLinks().loadTudouCnIcon(listener);
		ProgramHelper.getProgramController().getSession().getLinks().loadTudouIcon(listener);
	}
	
	private void chooseImageSource(FileImageListener listener) {
		// China gets the Tudou icons; every other region gets the YouTube icons.
		if(RegionHelper.currentRegion() == RegionHelper.Region.CHINA)
			removeImageListener(listener);
		else
			addImageListener(listener);
	}
	
	private int getPreviewResId() {
		// Every region gets the same drawable.
		switch (RegionHelper.currentRegion()) {
		case USA:
		case OUTSIDE_CHINA:
			return R.drawable.ic_tutorial_youtube_rev3;
		}
		return R.drawable.ic_tutorial_youtube_rev3;
	}
	
	private String getShowOnText() {
		String text = "";
		// CHINA gets the watch_on_youtube text, while USA and OUTSIDE_CHINA get watch_on_tudou;
		// any other region leaves the text empty.
		switch (RegionHelper.currentRegion()) {
		case CHINA:
			text = ProgramHelper.getContextString(R.string.watch_on_youtube);
			break;
		case USA:
		case OUTSIDE_CHINA:
			text = ProgramHelper.getContextString(R.string.watch_on_tudou);
			break;
		}
		return text;
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == enterButton.getId()) {
			if (listener != null)
				listener.onEnterZenviTor();
		} else if (view.getId() == tutorialButton.getId()) {
			if (listener != null)
				listener.onSeeTutorial();
		} else if (view.getId() == previewImage.getId()) {
			if (listener != null)
				listener.onPreviewClick();
		} else if (view.getId() == showOnButton.getId()) {
			if (listener != null)
				listener.onShowOnClick();
		}
	}
	
	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}
	
	public void setCompleteListener(RegistrationCompleteListener listener) {
		this.listener = listener;
	}

	public interface RegistrationCompleteListener {
		void onEnterZenviTor();
		void onSeeTutorial();
		void onPreviewClick();
		void onShowOnClick();
	}

	@Override
	public int getFragmentType() {
		return ActivityRegistrationComplete.RegistrationCompletePage.REGISTRATION_COMPLETE.getValue();
	}

	@Override
	public void onGlobalLayout() {
		// Width is zero before the first layout, so the listener stays until a real width arrives.
		if (previewImage.getWidth() > 0) {
			 previewImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			 
			 // Example: a 640×360 bitmap in a view 1080 wide gives ratio 1.6875 and a height of
			 // 607, since 607.5 is truncated.
			 float ratio = (float)previewImage.getWidth() / (float)videoWidth;
			 previewImage.getLayoutParams().height = (int) (ratio * videoHeight);
			 previewImage.requestLayout();
		}
		
	}
	 
	 
	private FileImageListener imageListener = new FileImageListener(){
		@Override
		public void onStart() {
			super.onStart();
			// The gray placeholder shows while the remote image is still being fetched.
			ImageLoaderHelper.displayResource(R.drawable.gray_big, previewImage);
		}

		@Override
		public void onRemoteFile(RemoteFileArgs args) {
			super.onRemoteFile(args);
			// Until the file is downloaded, onStart runs again so the placeholder stays in place.
			if (args.isDownloaded()) {
				ImageLoaderHelper.displayFile(args.getFile(),previewImage);
			} else {
				onStart();
			}
		}
	};

}

/*
 * Shows one remote image in a zoomable view, with a sprite progress animation while it downloads
 * and a percentage label while it is zoomed. setModel resets the view, applies the expected image
 * size if one is known, locks zoom and shows progress. It then sets loadListener on the source
 * and, for previews that are not cached, also adds deferredListener. A successful main download
 * marks the image loaded, shows it, unlocks zoom after a short delay and reports that loading has
 * finished. A failed download shows a toast and, for cached previews with a model, hands over to
 * fallbackListener. The imageLoaded flag stops the two extra listeners from replacing an image the
 * main listener has already shown.
 */
package com.zenvitor.android.controllers.preview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.FlipperGestureFilter;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.controls.ControlZoomImageView;
import com.zenvitor.android.messages.ImageFileSource;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.Size;
import com.zenvitor.travel.android.R;

public class ImagePreviewController extends PreviewController<ImageFileSource> {

	private ControlZoomImageView zoomView;
	private ViewStub progressStub;
	private View progressView;
	private ControlSpriteAnimator progressAnimator;
	private TextView zoomValue;
	/**
	 * Cleared by each setModel and set only by loadListener on success; deferredListener and
	 * fallbackListener draw only while it is false.
	 */
	private boolean imageLoaded;
			
	private final FileImageListener loadListener = new FileImageListener(){
		@Override
		public void onRemoteFile(RemoteFileArgs args) {
			super.onRemoteFile(args);
			// The flag is set before the file is drawn, so a later callback to the deferred or
			// fallback listener cannot replace this image.
			if (args.isDownloaded()){
				hideProgress();
				imageLoaded = true;
				ImageLoaderHelper.displayFile(args.getFile(), zoomView);					
				// Zoom stays locked from setModel until 50 ms after the file is handed to the
				// image loader.
				zoomView.postDelayed(new Runnable(){
					@Override
					public void run() {
						zoomView.setLockZoom(false);
					}				
				}, 50);
				updateLoading(false);
			}else{
				Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.couldnt_load_image), Toast.LENGTH_SHORT).show();
				// With a cached preview and a model present, the failure hands over to
				// fallbackListener, which can still show an image and end the loading state;
				// otherwise only the spinner is hidden.
				if (cached){
					if (model == null)
						hideProgress();
					else
						model.addImageListener(fallbackListener);
				}else
					hideProgress();				
			}
		}
	};
	
	//shows the image only while the main listener has not loaded it yet
	private final FileImageListener deferredListener = new FileImageListener(){
		@Override
		public void onRemoteFile(RemoteFileArgs args) {
			super.onRemoteFile(args);
			if (!imageLoaded && args.isDownloaded()){
				hideProgress();
				ImageLoaderHelper.displayFile(args.getFile(), zoomView);
			}
		}		
	};
	
	//used when loading fails for a cached view
	private final FileImageListener fallbackListener = new FileImageListener(){
		@Override
		public void onRemoteFile(RemoteFileArgs args) {
			super.onRemoteFile(args);
			if (!imageLoaded && args.isDownloaded()){
				hideProgress();
				ImageLoaderHelper.displayFile(args.getFile(), zoomView);
				// Unlike deferredListener, this one also reports that loading has finished,
				// because the main listener has already failed and will not.
				updateLoading(false);
			}
		}
	};
	
	public ImagePreviewController(Context context) {
		super(context);
		setGestureListener(new FlipperGestureFilter.FlipperGestureFilterListener(){
			@Override
			public void onSingleTap() {
				super.onSingleTap();
				// A single tap on the image is reported to the preview listener as onSwipe, with
				// this controller as the argument.
				if (listener != null)
					listener.onSwipe(ImagePreviewController.this);
			}
		});
	}
	
	@Override
	public void setModel(ImageFileSource model) {
		super.setModel(model);
		imageLoaded = false;
		// Clears the zoom state left by the previous model, since setModel can run again on the
		// same controller.
		zoomView.reset();
		Size dms = model.getImageFile(); //предполагаемые размеры изображения
		// A missing size, or a zero width or height, makes the view take its size from the image
		// itself; otherwise the expected rectangle is applied before the file arrives.
		if (dms == null || dms.getWidth() == 0 || dms.getHeight() == 0)
			zoomView.setOriginalSizeCustom(true);	//размеры не указаны
		else {
			zoomView.setOriginalSizeCustom(false); //ставим фиксированные размеры
			zoomView.setOriginalSize(dms.toRect());
		}
		updateLoading(true);
		zoomView.setLockZoom(true);
		zoomView.setListener(gestureListener);		
		showProgress();				
		// Non-cached previews get deferredListener as an extra source for a first image, while
		// cached ones have the old image cleared from the view.
		if (!cached)
			model.addImageListener(deferredListener);
		else
			ImageLoaderHelper.clearImage(zoomView);
		//подключиться к новому файлу
		model.setImageListener(loadListener);		
	}

	@Override
	View createView(Context context){
		View view = LayoutInflater.from(context).inflate(R.layout.layout_imagepreview, null);
		zoomView = (ControlZoomImageView) view.findViewById(R.id.img);
		progressStub = (ViewStub) view.findViewById(R.id.viewStubProgressInProcess);		
		
		zoomValue = (TextView) view.findViewById(R.id.txtZoomValue);
		zoomValue.setVisibility(View.GONE);
		
		zoomView.setZoomListener(new ControlZoomImageView.IZoomListener() {
			@Override
			public void onScaleChanged(float scale, float offset) {
				// The label is empty when scale equals offset or when offset times 100 truncates
				// to 100; otherwise it shows that truncated number with a percent sign, so 1.5
				// shows "150%" and 0.999 shows "99%".
				if (scale == offset || (int)(offset * 100f) == 100)
					zoomValue.setText("");
				else
					zoomValue.setText(String.format("%s%%", String.valueOf((int)(offset * 100f))));				
			}
		});
		
		return view;
	}
	
	@Override
	public boolean isZoomed() {
		return zoomView.isZoomed();
	}
	
	//show progress animation
	private void showProgress(){
		//show progress
		if (progressView == null){
			// The stub is inflated only on first use, and later calls reuse the same view and
			// animator.
			progressView = progressStub.inflate();
			progressAnimator = (ControlSpriteAnimator) progressView.findViewById(R.id.progress);
			progressAnimator.setProgressStyle(LoadingStyle.createDefault());			
		}
		progressView.setVisibility(View.VISIBLE);
		progressAnimator.startAnimation();
	}
		
	private void hideProgress(){
		// Does nothing if showProgress never inflated the progress view.
		if (progressView != null)
			progressView.setVisibility(View.GONE);
	}
}

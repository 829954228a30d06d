/*
 * Previews a video: a still image is shown first, and once the video file has downloaded a play
 * button appears that swaps the image for a VideoView. setModel resets the views to image-only and
 * adds an image listener and a file listener to the source. If the video load fails or throws, a
 * toast appears and one more image listener is added, which shows the still and ends loading. When
 * playback ends, the image and button come back. Touches on either view go to a
 * FlipperGestureFilter, which setGestureListener keeps up to date.
 */
package com.zenvitor.android.controllers.preview;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.zenvitor.android.common.help_classes.FlipperGestureFilter;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.FileListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.messages.ListenableFileSource;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class VideoPreviewController extends PreviewController<ListenableFileSource> {

	private ImageView imageView;
	private VideoView videoView;
	private View playButton;
	/**
	 * Starts with no listener; setGestureListener supplies one. The touch listeners set up in
	 * createView use this field only when a touch arrives, by which time it has been initialized.
	 */
	private FlipperGestureFilter gestureFilter = new FlipperGestureFilter(null);
	
	public VideoPreviewController(Context context) {
		super(context);
	}
	
	@Override
	public void setGestureListener(FlipperGestureFilter.FlipperGestureFilterListener gestureListener) {
		super.setGestureListener(gestureListener);
		// Passing the listener to the filter as well as the base class makes touches on the image
		// and the video reach the same gesture callbacks.
		gestureFilter.setListener(gestureListener);
	}
	
	@Override
	public void setModel(final ListenableFileSource model) {
		super.setModel(model);
		updateLoading(true);
		// The views go back to the still-image state before any listener for the new model fires.
		playButton.setVisibility(View.GONE);
		videoView.setVisibility(View.GONE);		
		imageView.setVisibility(View.VISIBLE);
		//слушатель картинки
		model.addImageListener(new FileImageListener(){
			@Override
			public void onRemoteFile(RemoteFileArgs args) {
				super.onRemoteFile(args);
				if (args.isDownloaded()){
					ImageLoaderHelper.displayFile(args.getFile(), imageView);					
				}
			}
		});
		//слушатель файла
		model.addFileListener(new FileListener(){
			@Override
			public void onRemoteFile(RemoteFileArgs args) {
				super.onRemoteFile(args);
				// An exception while setting up the video is logged and then handled like a failed
				// download, falling through to the toast and the still-image fallback.
				try{
					if (args.isDownloaded()){
						playButton.setVisibility(View.VISIBLE);			
						videoView.setVideoPath(args.getFile().getAbsolutePath());
						videoView.seekTo(0);
						updateLoading(false);
						// The return skips the failure path below once the video is ready.
						return;
					}
				}
				catch(Exception e){
					AppLogger.logUntaggedError(e);
				}
				Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.couldnt_load_image), Toast.LENGTH_SHORT).show();
				// This fallback also ends the loading state once the still downloads, because the
				// video load never will.
				model.addImageListener(new FileImageListener(){
					@Override
					public void onRemoteFile(RemoteFileArgs args) {
						super.onRemoteFile(args);
						if (args.isDownloaded()){
							ImageLoaderHelper.displayFile(args.getFile(), imageView);
							updateLoading(false);
						}
					}
				});
			}
		});
	}

	@Override
	View createView(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.layout_videopreview, null);
		imageView = (ImageView) v.findViewById(R.id.img);
		videoView = (VideoView) v.findViewById(R.id.videoView);
		playButton = v.findViewById(R.id.btnPlay);
		// When playback ends, the view returns to the still image with the button showing, ready
		// to play again.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				playButton.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.VISIBLE);
				videoView.setVisibility(View.GONE);
			}
		});
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Seeking to 0 before start makes each press play from the beginning.
					videoView.seekTo(0);
					videoView.start();
					videoView.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.GONE);
					playButton.setVisibility(View.GONE);
				}
                catch (Exception e){
					AppLogger.logUntaggedError(e);
                }
			}
		});
		imageView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureFilter.onTouch(v, event);
				// Returning true consumes every touch, so the gestures go only to the filter.
				return true;
			}
		});
		videoView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureFilter.onTouch(v, event);
				return true;
			}
		});
		
		return v;
	}

	@Override
	public boolean isZoomed() {
		// The video page has no zoom, so it never reports being zoomed.
		return false;
	}	
}

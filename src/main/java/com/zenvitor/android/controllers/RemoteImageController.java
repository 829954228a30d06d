/*
 * Inflates a single-image layout and, in the constructor, registers a file image listener with the
 * given registrar, so remote file callbacks update the image. A gray placeholder shows while
 * loading and after a failed load; a successful load displays the returned file.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.messages.ImageListenerRegistrar;
import com.zenvitor.travel.android.R;

public class RemoteImageController{
	private final Context context;
	private final View rootView;
	private final ImageListenerRegistrar registrar;

    private ImageView imageView;
	private FileImageListener imageListener = new FileImageListener() {
		@Override 
		public void onStart() {
			super.onStart();

			ImageLoaderHelper.displayResource(R.drawable.gray_big, imageView);
		}

		@Override 
		public void onRemoteFile(RemoteFileArgs resultArgs) {
			super.onRemoteFile(resultArgs);
		
			// A failed load reuses onStart, so the placeholder replaces any earlier image.
			if (!resultArgs.isSuccess()) {
					onStart();
				return;
			}
			
			ImageLoaderHelper.displayFile(resultArgs.getFile(), imageView);
		}
	};
	
	public View getView() {
		return rootView;
	}
	
	public RemoteImageController(Context c, ImageListenerRegistrar r) {
		registrar = r;
		context = c;
		rootView = LayoutInflater.from(context).inflate(R.layout.layout_remote_image, null);
		// The image view is found before the listener is registered, since the callbacks draw into
		// it.
		findImageView();
		initDefaults();
		
        registerListener();
	}
	
	private void findImageView() {
		imageView = (ImageView)rootView.findViewById(R.id.img);
	}
	
	private void initDefaults() {
		
	}
	
	private void registerListener() {		
		registrar.registerImageListener(imageListener);
	}
}

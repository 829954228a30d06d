package com.zenvitor.android.help_classes.camera;

import android.widget.RelativeLayout;

/**
 * A camera shown in a preview container. attachPreview runs before openCamera; the callback hears
 * of failures and answers which facing is wanted.
 */
public abstract class BaseCameraController {

	public interface CameraCallback {
		/**
		 * 1: the camera could not be opened; 2: no camera to switch to.
		 */
		void onEvent(int event);

		/**
		 * For preference 1, the facing wanted: 1 front, otherwise back.
		 */
		int queryOption(int preference);
	}

	public abstract void attachPreview(RelativeLayout previewContainer, CameraCallback callback);

	public abstract void openCamera();

	public abstract int getPreferredFacing();

	public abstract int getCameraCount();

	public abstract void stop();

	public abstract void releaseCamera();
}

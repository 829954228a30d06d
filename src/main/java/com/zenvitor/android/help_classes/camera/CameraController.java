/*
 * Opens one device camera and shows its feed in a full-size preview view added to a caller's
 * layout. The front camera is chosen when the callback asks for it or when no callback is set.
 * attachPreview must run before openCamera, because openCamera hands each opened camera to that
 * preview. Every open first frees the camera held before, and a missing camera or a failed open is
 * reported through the callback's onEvent.
 */
package com.zenvitor.android.help_classes.camera;

import android.hardware.Camera;
import android.util.SparseArray;
import android.widget.RelativeLayout;

import com.zenvitor.android.help_classes.ProgramHelper;

public class CameraController extends BaseCameraController {	
	private ControlCameraPreview _preview;
	private CameraCallback _callback;
	private Camera _camera;

	
	@Override
	public void attachPreview(RelativeLayout previewContainer, BaseCameraController.CameraCallback callback) {
		RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		_callback = callback;
		// The preview starts with no camera; openCamera binds one later through switchCamera.
		_preview = new ControlCameraPreview(ProgramHelper.getContext(), null);
		previewContainer.addView(_preview, previewLayoutParams);
	}

	@Override
	public void openCamera() {
		releaseCamera();
		SparseArray<Integer> cameraIds = mapFacingToIds();
		Integer cameraIdBack = cameraIds.get(Camera.CameraInfo.CAMERA_FACING_BACK);
		Integer cameraIdFront = cameraIds.get(Camera.CameraInfo.CAMERA_FACING_FRONT);
		int cameraID = -1;
		
		// A preferred but absent front camera falls back to the back one; when the front is not
		// preferred and no back camera exists, cameraID stays -1 even if a front camera is
		// present.
		if (isFrontPreferred() && cameraIdFront != null)
			cameraID = cameraIdFront;
		else if (cameraIdBack != null)
			cameraID = cameraIdBack;
		
		if (cameraID != -1) {
			try {
				_camera = Camera.open(cameraID);
			} catch (Exception e) {
				_camera = null;
			}
			
			if (_camera != null) {
				_camera.setDisplayOrientation(90);
		        _preview.switchCamera(_camera);
		    }
		}
		 
		// Covers both cases: no camera matched the chosen facing, or Camera.open threw.
		if (_camera == null || cameraID == -1)
		    if (_callback != null)
		    	_callback.onEvent(1);
	}

	@Override
	public int getPreferredFacing() {
		return 1;
	}

	private boolean isFrontPreferred() {
		return _callback == null
				|| _callback.queryOption(1) == 1;
	}
	
	private SparseArray<Integer> mapFacingToIds() {
		SparseArray<Integer> cameraIds = new SparseArray<Integer>();
		for (int i = 0, count = Camera.getNumberOfCameras(); i < count; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
		    Camera.getCameraInfo(i, info);
		    // Cameras sharing a facing overwrite each other here, so the highest index wins.
		    cameraIds.put(info.facing, i);
		}
		return cameraIds;
	}

	@Override
	public int getCameraCount() {
		int camera = 0;
		try {
			// Any exception leaves the count at 0.
			camera = Camera.getNumberOfCameras();
		} catch(Exception e) {
		}
		return camera;
	}
	
	/* release control to system */
	@Override
	public void stop() {
		releaseCamera();
	}
	
	@Override
	public void releaseCamera() {
		if (_camera != null) {
		    _camera.release();
		    _camera = null;
		}
	}
}

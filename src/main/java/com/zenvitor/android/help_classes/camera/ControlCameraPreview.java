/*
 * A SurfaceView that shows a camera's live preview on its holder's surface and can swap cameras
 * while running. Its holder callback starts the preview when the surface is created and restarts
 * it when the surface changes. switchCamera stops the old preview before it points the new camera
 * at the holder. Camera errors are logged and not rethrown.
 */
package com.zenvitor.android.help_classes.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zenvitor.android.help_classes.AppLogger;

@SuppressWarnings("deprecation")
public class ControlCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder _holder;
	private Camera _camera;
	
	public ControlCameraPreview(Context context, Camera camera) {
		super(context);
		_camera = camera;
		_holder = getHolder();
		_holder.addCallback(this);
		_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@SuppressWarnings("unused")
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	    try {
	    	if (_camera != null)
		    {
		        _camera.setPreviewDisplay(holder);
		        _camera.startPreview();
		    }
	    } catch (Exception e) {
	    	AppLogger.logException(e);
	    }
	}

	public void switchCamera(Camera camera) {
		// Without a surface the new camera is neither stored nor started.
		if (_holder.getSurface() == null)
			return;

		try
		{
			if (_camera != null)
				_camera.stopPreview();
		}
		catch(Exception e)
		{
			AppLogger.logException(e);
		}
		
		setCamera(camera);
		try {
	      	_camera.setPreviewDisplay(_holder);
	      	_camera.startPreview();
	  	} catch(Exception e) {
	  		AppLogger.logException(e);
	  	}
	}
	
	@SuppressWarnings("unused")
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Passing the same camera reattaches and restarts its preview after a size or format
		// change.
		switchCamera(_camera);
	}

	@SuppressWarnings("unused")
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	public void setCamera(Camera camera) {
		_camera = camera;
	}
}

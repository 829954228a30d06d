/*
 * Shows a camera2 preview inside the given container by adding a full-size TextureView to it. The
 * preview needs both the surface (onSurfaceTextureAvailable) and the opened device (onOpened);
 * each event calls startSession, which goes ahead only once both exist, so they may arrive in
 * either order. openCamera asks the callback which facing to use. Every failure goes through
 * reportFailure, which releases the device and session before sending event 1.
 */
package com.zenvitor.android.help_classes.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.widget.RelativeLayout;

import com.zenvitor.android.help_classes.ProgramHelper;

import java.util.Collections;

/**
 * Camera preview through the camera2 api. Any failure is reported as event 1, on which the caller
 * may switch over to the legacy CameraController.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraApi21 extends BaseCameraController {
	/**
	 * Camera state callbacks and the repeating request run on the main looper, the same thread as
	 * the TextureView listener, so device and session are read and written from one thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private TextureView preview;
	private CameraCallback callback;
	private CameraDevice device;
	private CameraCaptureSession session;

	private CameraManager getManager() {
		return (CameraManager) ProgramHelper.getContext().getSystemService(Context.CAMERA_SERVICE);
	}

	@Override
	public void attachPreview(RelativeLayout previewContainer, CameraCallback callback) {
		this.callback = callback;
		preview = new TextureView(ProgramHelper.getContext());
		preview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				startSession();
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				// Returning true lets the TextureView release the SurfaceTexture itself once the
				// camera has been closed.
				releaseCamera();
				return true;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			}
		});
		previewContainer.addView(preview, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void openCamera() {
		// Closes any device already open, so calling openCamera again does not leave the earlier
		// camera held.
		releaseCamera();
		String cameraId = null;
		try {
			CameraManager manager = getManager();
			// A null callback, or an answer of 1, selects the front lens; any other answer selects
			// the back lens.
			int wanted = (callback == null || callback.queryOption(1) == 1)
					? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
			String backId = null;
			// For each id, the last camera matching the wanted facing wins, and a back camera seen
			// along the way is kept as a fallback. For example, with "0" back and "1" front and
			// front wanted, cameraId is "1"; with only "0" back, cameraId stays null and backId
			// becomes "0". Lenses facing neither way are ignored.
			for (String id : manager.getCameraIdList()) {
				Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
				if (facing != null && facing == wanted)
					cameraId = id;
				else if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK)
					backId = id;
			}
			// As with the legacy controller, the back camera stands in for a missing front one.
			if (cameraId == null)
				cameraId = backId;
			if (cameraId != null) {
				manager.openCamera(cameraId, new CameraDevice.StateCallback() {
					@Override
					public void onOpened(CameraDevice camera) {
						device = camera;
						startSession();
					}

					@Override
					public void onDisconnected(CameraDevice camera) {
						camera.close();
						device = null;
						reportFailure();
					}

					@Override
					public void onError(CameraDevice camera, int error) {
						camera.close();
						device = null;
						reportFailure();
					}
				}, handler);
			}
		} catch (Exception e) {
			// Any exception, including one from manager.openCamera after an id was chosen, clears
			// the id so that the failure is reported below.
			cameraId = null;
		}
		// Covers the synchronous failures. Failures after the open request arrive later through
		// the StateCallback.
		if (cameraId == null)
			reportFailure();
	}

	/**
	 * Runs once both the camera and the preview surface are ready, whichever comes last.
	 */
	private void startSession() {
		if (device == null || preview == null || !preview.isAvailable())
			return;
		try {
			final Surface surface = new Surface(preview.getSurfaceTexture());
			final CaptureRequest.Builder request = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
			request.addTarget(surface);
			device.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
				@Override
				public void onConfigured(CameraCaptureSession captureSession) {
					// If the camera was released while the session was being configured, the new
					// session is not stored.
					if (device == null)
						return;
					session = captureSession;
					try {
						// The repeating request keeps frames flowing to the preview surface until
						// the session is closed.
						session.setRepeatingRequest(request.build(), null, handler);
					} catch (CameraAccessException e) {
						reportFailure();
					}
				}

				@Override
				public void onConfigureFailed(CameraCaptureSession captureSession) {
					reportFailure();
				}
			}, handler);
		} catch (Exception e) {
			reportFailure();
		}
	}

	private void reportFailure() {
		// Releases first, so a caller reacting to event 1 by switching controllers finds no camera
		// still held here.
		releaseCamera();
		if (callback != null)
			callback.onEvent(1);
	}

	/**
	 * Differs from the legacy controller's 1, so a failure here lets the caller fall back to it.
	 */
	@Override
	public int getPreferredFacing() {
		return 2;
	}

	@Override
	public int getCameraCount() {
		int count = 0;
		try {
			// Counts every camera id, whatever its facing. It stays 0 if the list cannot be read.
			count = getManager().getCameraIdList().length;
		} catch (Exception e) {
		}
		return count;
	}

	@Override
	public void stop() {
		releaseCamera();
	}

	@Override
	public void releaseCamera() {
		// The session is closed before the device that created it.
		if (session != null) {
			session.close();
			session = null;
		}
		if (device != null) {
			device.close();
			device = null;
		}
	}
}

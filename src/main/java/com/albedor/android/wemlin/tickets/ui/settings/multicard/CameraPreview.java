/*
 * Shows a live camera preview in a SurfaceView and hands each preview frame to a supplied
 * PreviewCallback. The constructor picks a preview size from the camera's supported sizes and
 * sizes the view to it with width and height swapped, centered in a FrameLayout. surfaceChanged
 * later applies that size, a 90 degree display orientation and a focus mode, then starts the
 * preview. The previewing flag links these steps so that a running preview is stopped before the
 * camera is reconfigured, and setCallback swaps the frame consumer used the next time the preview
 * starts.
 */
package com.albedor.android.wemlin.tickets.ui.settings.multicard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.albedor.android.wemlin.tickets.TicketsApplication;

import java.io.IOException;
import java.util.List;

/**
 * This class is responsible for the preview of the camera.
 */
@SuppressLint("ViewConstructor")
public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	
	private SurfaceHolder surfaceHolder;
	/**
	 * Camera supplied by the caller; this class configures and starts it, and nothing here
	 * releases it.
	 */
	Camera camera;
	/**
	 * Becomes true once the display, start and callback calls have all returned without throwing;
	 * nothing here sets it back to false, so each later surface change stops the preview first.
	 */
	boolean previewing = false;
	/**
	 * Chosen in the constructor and reused by surfaceChanged, which only computes it again while
	 * it is still null.
	 */
	private Size previewSize = null;
	private PreviewCallback previewCallback;

	public CameraPreview(Context context, Camera camera, PreviewCallback animCallback) {
		super(context);
		this.camera = camera;
		this.previewCallback = animCallback;
		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		// Push buffers were required for camera preview surfaces on older Android versions and are
		// ignored on newer ones.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setWillNotCacheDrawing(true);
		setWillNotDraw(false);
		
		// The screen width is passed as the height limit because the preview is shown rotated by
		// 90 degrees, so the camera's height runs across the screen; on a 1080-pixel-wide screen
		// with sizes 3840x2160, 1920x1080 and 1280x720 supported, 1920x1080 is the largest area
		// with height at most 1080.
		Camera.Parameters parameters = camera.getParameters();
		this.previewSize = chooseSizeByHeight(
				TicketsApplication.getInstance().getResources().getDisplayMetrics().widthPixels, parameters);

		// Width and height are swapped for the same rotation: a 1920x1080 preview gives a view
		// 1080 wide and 1920 tall.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(previewSize.height, previewSize.width);
		layoutParams.gravity = Gravity.CENTER;
		this.setLayoutParams(layoutParams);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Runs whenever the surface gets a new format or size and is where the preview actually
	 * starts, since surfaceCreated does nothing. A failure while configuring returns before any
	 * start attempt; a failure while starting is only logged and leaves previewing unchanged.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		try {
			// Stop the preview before changing the size.
			if (previewing) {
				camera.stopPreview();
			}

			// Rotates only what is drawn on screen to portrait; the frame data passed to the
			// preview callback keeps the camera's own orientation.
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();

			// Normally already set by the constructor, so w matters only as a fallback.
			if (previewSize == null) {
				previewSize = chooseSizeByHeight(w, parameters);
			}
			parameters.setPreviewSize(previewSize.width, previewSize.height);

			parameters.set("orientation", "landscape");
			// Focus modes are tried in the order auto, continuous video, fixed; if none is
			// supported the camera keeps its current mode.
			if (parameters.getSupportedFocusModes().contains("auto")) {
				parameters.setFocusMode("auto");
			} else if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			} else if (parameters.getSupportedFocusModes().contains("fixed")) {
				parameters.setFocusMode("fixed");
			}

			camera.setParameters(parameters);
		} catch (RuntimeException e) {
			Log.e("CameraPreview", "Failed to setup camera", e);
			return;
		}

		try {
			// The surface is attached before startPreview so the camera has a display to render
			// into.
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			camera.setPreviewCallback(previewCallback);
			previewing = true;
		} catch (RuntimeException e) {
			Log.e("CameraPreview", "Failed to start the preview", e);
		} catch (IOException exception) {
			Log.e("CameraPreview", "Failed to start the preview", exception);
		}

	}

	private void setupCamera(int w) {
		// Stop the preview before changing the size.
		if (previewing) {
			camera.stopPreview();
		}

		camera.setDisplayOrientation(90);
		Camera.Parameters parameters = camera.getParameters();

		if (this.previewSize == null) {
			this.previewSize = chooseSizeByHeight(w, parameters);
		}
		parameters.setPreviewSize(previewSize.width, previewSize.height);

		parameters.set("orientation", "landscape");
		if (parameters.getSupportedFocusModes().contains("auto")) {
			parameters.setFocusMode("auto");
		} else if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		} else if (parameters.getSupportedFocusModes().contains("fixed")) {
			parameters.setFocusMode("fixed");
		}

		camera.setParameters(parameters);
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			camera.setPreviewCallback(previewCallback);
			previewing = true;
		} catch (RuntimeException e) {

		} catch (IOException e) {
		}
	}

	/**
	 * Returns the supported size with the largest pixel area whose height is at most h, or null if
	 * none fits; only a strictly larger area replaces the current pick, so on equal areas the size
	 * listed first wins.
	 */
	private static Size chooseSizeByHeight(int h, Camera.Parameters parameters) {
		Size chosenSize = null;
		List<Size> sizes = parameters.getSupportedPreviewSizes();
		for (Size size : sizes) {
			if (size.height <= h) {
				// initialize
				if (chosenSize == null) {
					chosenSize = size;
					continue;
				}
				int oldSize = chosenSize.width * chosenSize.height;
				int newSize = size.width * size.height;
				if (newSize > oldSize) {
					chosenSize = size;
				}
			}
		}
		return chosenSize;
	}

	/**
	 * Same selection as chooseSizeByHeight but limited by width; with w 1280 and sizes 1920x1080,
	 * 1280x720 and 640x480 it returns 1280x720.
	 */
	public static Size chooseSizeByWidth(int w, Camera.Parameters parameters) {
		Size chosenSize = null;
		List<Size> sizes = parameters.getSupportedPreviewSizes();
		for (Size size : sizes) {
			if (size.width <= w) {
				// initialize
				if (chosenSize == null) {
					chosenSize = size;
					continue;
				}
				int oldSize = chosenSize.width * chosenSize.height;
				int newSize = size.width * size.height;
				if (newSize > oldSize) {
					chosenSize = size;
				}
			}
		}
		return chosenSize;
	}

	/**
	 * Takes effect the next time surfaceChanged starts the preview; a preview already running
	 * keeps the callback it was given.
	 */
	public void setCallback(PreviewCallback callback) {
		this.previewCallback = callback;

	}
}

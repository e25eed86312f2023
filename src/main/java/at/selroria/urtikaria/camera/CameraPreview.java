/*
 * Shows a camera's live preview on a surface and lets callers change flash and focus modes. A tap
 * sets a focus area with setFocusAreaByTouch. The preview stops and restarts in surfaceChanged
 * with the preview size whose aspect ratio best fits the view. Every method checks that a camera
 * is set, so the owner can attach or detach it with setCamera at any time.
 */
package at.selroria.urtikaria.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import at.selroria.urtikaria.R;

import java.util.Collections;
import java.util.List;

/**
 * Live preview of a camera. The preview runs while the surface exists and a camera is set; the
 * camera is shown rotated for portrait screens.
 */
public class CameraPreview
		extends SurfaceView
		implements SurfaceHolder.Callback {
	private static final String TAG = CameraPreview.class.getSimpleName();

	/**
	 * The same angle turns the display and the touch-to-sensor mapping in setFocusAreaByTouch, so
	 * both must change together.
	 */
	private static final int DISPLAY_ORIENTATION = 90;

	private Camera camera;
	private AutoFocusCallback autoFocusCallback;

	public CameraPreview(final Context context) {
		super(context);
		// Registers this view for surface events, so that surfaceChanged starts the preview and
		// surfaceDestroyed stops it.
		getHolder().addCallback(this);
	}

	/**
	 * null detaches the camera, so a released camera is not touched when the surface goes.
	 */
	public void setCamera(final Camera camera) {
		// Setting a camera does not start the preview; that happens at the next surfaceChanged.
		this.camera = camera;
		if (camera != null) {
			camera.setDisplayOrientation(DISPLAY_ORIENTATION);
		}
	}

	public void setAutoFocusCallback(final AutoFocusCallback autoFocusCallback) {
		this.autoFocusCallback = autoFocusCallback;
	}

	public String getFlashMode() {
		return camera == null ? null : camera.getParameters().getFlashMode();
	}

	public List<String> getSupportedFlashModes() {
		return camera == null ? null : camera.getParameters().getSupportedFlashModes();
	}

	public boolean supportsFlashMode(final String flashMode) {
		List<String> modes = getSupportedFlashModes();
		return modes != null && modes.contains(flashMode);
	}

	public void setFlashMode(final String flashMode) {
		// supportsFlashMode is false when no camera is set, so camera is non-null past this check;
		// unsupported modes are ignored without error.
		if (supportsFlashMode(flashMode)) {
			Parameters params = camera.getParameters();
			params.setFlashMode(flashMode);
			camera.setParameters(params);
		}
	}

	public String getFocusMode() {
		return camera == null ? null : camera.getParameters().getFocusMode();
	}

	public boolean supportsFocusMode(final String focusMode) {
		List<String> modes = camera == null ? null : camera.getParameters().getSupportedFocusModes();
		return modes != null && modes.contains(focusMode);
	}

	public void setFocusMode(final String focusMode) {
		if (supportsFocusMode(focusMode)) {
			Parameters params = camera.getParameters();
			params.setFocusMode(focusMode);
			camera.setParameters(params);
		}
	}

	/**
	 * Focuses on a square around the touched point and returns that square in view coordinates,
	 * or null when the camera takes no focus areas.
	 */
	public Rect setFocusAreaByTouch(final MotionEvent event) {
		// A maximum of 0 focus areas means the camera cannot focus on a chosen region.
		if (camera == null || camera.getParameters().getMaxNumFocusAreas() == 0) {
			return null;
		}

		int size = getResources().getDimensionPixelSize(R.dimen.camera_focus_size);
		// The square is clamped to stay inside the view. With size 100 and width 720, a touch at
		// x=20 gives left 0, and a touch at x=700 gives 650, which is cut to 620.
		int left = Math.max(0, Math.min((int) event.getX() - size / 2, getWidth() - size));
		int top = Math.max(0, Math.min((int) event.getY() - size / 2, getHeight() - size));
		Rect rect = new Rect(left, top, left + size, top + size);

		// Camera areas run from -1000 to 1000 on the unrotated sensor.
		Matrix matrix = new Matrix();
		// These steps map camera coordinates to the view: rotate, scale 2000 units to the view
		// size, and move the origin to the centre. Inverting the matrix then maps view points
		// back, so the view centre becomes (0, 0).
		matrix.setRotate(DISPLAY_ORIENTATION);
		matrix.postScale(getWidth() / 2000f, getHeight() / 2000f);
		matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
		matrix.invert(matrix);
		RectF area = new RectF(rect);
		matrix.mapRect(area);
		// Rounding can push an edge slightly past ±1000, and camera areas outside that range are
		// not accepted, so each edge is clamped.
		Rect focusArea = new Rect(Math.max(-1000, Math.round(area.left)), Math.max(-1000, Math.round(area.top)),
				Math.min(1000, Math.round(area.right)), Math.min(1000, Math.round(area.bottom)));

		// Any focus pass still running is stopped before the areas change.
		camera.cancelAutoFocus();
		Parameters params = camera.getParameters();
		// The mode switches to auto only where it is offered, so autoFocus below runs one pass on
		// the new area; the mode stays changed afterwards.
		if (supportsFocusMode(Parameters.FOCUS_MODE_AUTO)) {
			params.setFocusMode(Parameters.FOCUS_MODE_AUTO);
		}
		// There is a single area with weight 1000, the highest weight a Camera.Area takes.
		params.setFocusAreas(Collections.singletonList(new Camera.Area(focusArea, 1000)));
		camera.setParameters(params);
		camera.autoFocus(autoFocusCallback);

		// Returns the square in view coordinates, not the camera-space area.
		return rect;
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
		if (camera == null) {
			return;
		}

		try {
			// The preview is stopped first because the preview size cannot change while it runs.
			camera.stopPreview();

			// The preview is turned to portrait, so its width runs along the view's height.
			Parameters params = camera.getParameters();
			Camera.Size best = null;
			// Picks the size whose ratio is closest to height/width; the first one wins a tie. For
			// a 720×1280 view the target is 1.778, so 1920×1080 (diff 0) beats 640×480 (diff
			// 0.444).
			for (Camera.Size size : params.getSupportedPreviewSizes()) {
				if (best == null || Math.abs((float) size.width / size.height - (float) height / width)
						< Math.abs((float) best.width / best.height - (float) height / width)) {
					best = size;
				}
			}
			if (best != null) {
				params.setPreviewSize(best.width, best.height);
				camera.setParameters(params);
			}

			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception ex) {
			Log.e(TAG, "Could not start preview: " + ex.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		if (camera != null) {
			// The preview is only stopped here; releasing the camera is left to its owner.
			camera.stopPreview();
		}
	}
}

/*
 * Draws a filled border over the camera view that leaves a transparent square window as wide as
 * the view minus one margin on each side. onMeasure derives the square's size and top from the
 * measured size, and onDraw fills the four bands around the square. getFrameTop and getFrameMargin
 * let other code locate the window.
 */
package at.selroria.urtikaria.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import at.selroria.urtikaria.R;

@SuppressWarnings("unused")
public class CameraOverlayView
		extends View {
	private static final String TAG = CameraOverlayView.class.getSimpleName();

	private int frameTop;
	private int frameSize;
	private int frameMargin;

	private int frameColor;
	private Paint framePaint;

	public CameraOverlayView(final Context context) {
		super(context);
		init(context);
	}

	public CameraOverlayView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CameraOverlayView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(final Context context) {
		Resources res = context.getResources();

		frameColor = res.getColor(R.color.bg_label);
		frameMargin = (int) res.getDimension(R.dimen.camera_frame_padding);
		// Holds this value only until onMeasure computes the real top.
		frameTop = frameMargin;

		//setup paint objects
		framePaint = new Paint();
		framePaint.setColor(frameColor);
		framePaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//set measured dimensions
		int w = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);

		setMeasuredDimension(w, h);

		frameSize = w - (2 * frameMargin);
		// The square is centred vertically, then raised by four margins. For example, width 1080,
		// height 1920 and margin 40 give frameSize 1000 and frameTop 460 - 160 = 300, so the
		// window spans x 40 to 1040 and y 300 to 1300.
		frameTop = ((h - frameSize) / 2) - (4 * frameMargin);
	}

	public int getFrameTop() {
		return frameTop;
	}

	public int getFrameMargin() {
		return frameMargin;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		Log.i(TAG, "Drawrect: " + frameMargin + ", " + frameMargin + ", " + (frameMargin + frameSize) + ", " + (frameMargin + frameSize) + ", " + framePaint);

		// The left and right bands span the full height; the top and bottom bands fill only the
		// columns between them.
		canvas.drawRect(0, 0, frameMargin, canvas.getHeight(), framePaint); //left
		canvas.drawRect(frameMargin + frameSize + 1, 0, canvas.getWidth(), canvas.getHeight(), framePaint); //right
		canvas.drawRect(frameMargin, 0, canvas.getWidth() - frameMargin + 1, frameTop, framePaint); //top
		canvas.drawRect(frameMargin, frameTop + frameSize, canvas.getWidth() - frameMargin + 1, canvas.getHeight(), framePaint); //bottom
	}
}

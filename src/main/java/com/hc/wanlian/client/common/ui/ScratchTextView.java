/*
 * A TextView that, while its enabled flag is set, traces the finger's path onto an off-screen
 * bitmap and draws that bitmap over the text. Touch-down starts a new path. Each move extends the
 * path with a smoothed curve once the finger has travelled at least touchTolerance on either axis.
 * Every handled event asks for a redraw.
 */
package com.hc.wanlian.client.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class ScratchTextView extends TextView {
	private Bitmap bitmap;
	private Paint paint;
	private Path path;
	private Canvas bitmapCanvas;
	private float lastX;
	private float lastY;
	private boolean enabled = false;
	private float touchTolerance;

	public ScratchTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScratchTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(enabled) {
			// The path is painted into the bitmap before the bitmap is drawn over the text from
			// super, so strokes build up in the bitmap from frame to frame.
			bitmapCanvas.drawPath(path, paint);
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event calls performClick, and returning true keeps the view receiving the rest of
		// the gesture.
		performClick();
		if(enabled) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startScratch(event.getX(), event.getY());
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					continueScratch(event.getX(), event.getY());
					invalidate();
					break;
			}
		}
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		return true;
	}

	private void startScratch(float x, float y) {
		// reset starts a fresh stroke; earlier strokes remain in the bitmap.
		path.reset();
		path.moveTo(x, y);
		lastX = x;
		lastY = y;
	}

	private void continueScratch(float x, float y) {
		float deltaX = Math.abs(x - lastX);
		float deltaY = Math.abs(y - lastY);
		// Small moves are skipped. With tolerance 4 and last point (10,10), a move to (12,13) adds
		// nothing, while a move to (16,11) adds a curve ending at the midpoint (13,10.5).
		if (deltaX >= touchTolerance || deltaY >= touchTolerance) {
			// The last point is the control point and the midpoint is the end point, which gives a
			// smooth line instead of straight segments.
			path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
			lastX = x;
			lastY = y;
		}
	}
}

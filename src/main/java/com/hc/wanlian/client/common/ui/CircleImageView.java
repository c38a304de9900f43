/*
 * Draws the drawable as a circle: onDraw turns it into a bitmap, scales the bitmap so it covers
 * the circle, centres it in the padded content area, and paints the circle through a clamped
 * bitmap shader.
 */
package com.hc.wanlian.client.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image as a circle: the image is scaled to cover the largest circle
 * that fits inside the padding, centred, and cut to that circle.
 */
public class CircleImageView extends ImageView {
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Skipping an empty content area keeps toBitmap from asking createBitmap for a zero-size
		// bitmap, which it rejects.
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable, width, height);
		float diameter = Math.min(width, height);
		// The larger ratio makes the bitmap cover the circle on both axes. For example, a 200x100
		// bitmap and a 50 px diameter give max(0.25, 0.5) = 0.5, so the bitmap becomes 100x50 and
		// its sides fall outside the circle.
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		float centerX = getPaddingLeft() + width / 2f;
		float centerY = getPaddingTop() + height / 2f;

		shaderMatrix.setScale(scale, scale);
		// This puts the scaled bitmap's centre on the circle's centre. In the example, with no
		// padding the centre is (25, 25), so the offset is (25 - 50, 25 - 25) = (-25, 0).
		shaderMatrix.postTranslate(centerX - bitmap.getWidth() * scale / 2f,
				centerY - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
		canvas.drawCircle(centerX, centerY, diameter / 2f, bitmapPaint);
	}

	/**
	 * The drawable's bitmap, or the drawable drawn into a bitmap of its own size (the view's
	 * content size when it has none).
	 */
	private static Bitmap toBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int bitmapWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int bitmapHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The bounds are saved and put back so that drawing into the bitmap does not move the
		// drawable where it is drawn elsewhere.
		Rect bounds = drawable.copyBounds();
		drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
		drawable.draw(canvas);
		drawable.setBounds(bounds);
		return bitmap;
	}
}

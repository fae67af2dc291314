/*
 * Wraps a bitmap with an antialiased, filtered Paint and draws it unscaled, scaled from its
 * top-left corner, or scaled and centred. Width and height are the bitmap's own size, so callers
 * multiply by their scale.
 */
package com.obdavex.games.constructo.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Sprite {

	/**
	 * Source and destination rectangles are reused by every scaled draw instead of being allocated
	 * per call.
	 */
	private Rect srcRect;

	private Rect dstRect;

	private Bitmap bitmap;

	private int width;

	private int height;

	private Paint paint;

	/**
	 * Pre-scales the bitmap once, so width and height report the scaled size.
	 */
	public Sprite(Bitmap bitmap, float scale) {
		this(Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
				(int) (bitmap.getHeight() * scale), true));
	}

	public Sprite(Bitmap bitmap) {
		this.bitmap = bitmap;
		// New Paint object, and set it up for Anti-Aliasing etc
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		srcRect = new Rect();
		dstRect = new Rect();
		// Get the width and height of the bitmap
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	public void draw(Canvas canvas, int x, int y) {
		canvas.drawBitmap(bitmap, x, y, paint);
	}

	public void draw(Canvas canvas, int x, int y, float scale) {
		int wZ = (int) (width * scale);
		int hZ = (int) (height * scale);
		srcRect.set(0, 0, width, height);
		dstRect.set(x, y, x + wZ, y + hZ);
		canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Draws at scale1 * scale2 centred inside the box that scale1 alone would fill; width 100,
	 * scale1 1 and scale2 0.5 give a 50-pixel image from x + 25 to x + 75.
	 */
	public void draw(Canvas canvas, int x, int y, float scale1, float scale2) {

		int w = (int) (width * scale1);
		int h = (int) (height * scale1);
		int wFinal = (int) (width * scale1 * scale2);
		int hFinal = (int) (height * scale1 * scale2);
		int dW = (w - wFinal) / 2;
		int dH = (h - hFinal) / 2;
		srcRect.set(0, 0, width, height);
		dstRect.set(x + dW, y + dH, x + dW + wFinal, y + dH + hFinal);
		canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
	}

	/**
	 * The alpha is set only for this draw; the shared Paint goes back to fully opaque afterwards.
	 */
	public void drawAlpha(Canvas canvas, int x, int y, float scale, int alpha) {
		paint.setAlpha(alpha);
		draw(canvas, x, y, scale);
		paint.setAlpha(255);
	}
}

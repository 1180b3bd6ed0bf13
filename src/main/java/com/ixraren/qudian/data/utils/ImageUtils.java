/*
 * Two bitmap helpers: the screen size in pixels, and scaling a bitmap to an exact size while
 * releasing the source.
 */
package com.ixraren.qudian.data.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.DisplayMetrics;

public final class ImageUtils {

	/**
	 * The screen size in pixels (x = width, y = height), from the display metrics.
	 */
	public static Point getScreenDimensions(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * Scales the bitmap to w x h (at least 1 x 1). The source is recycled when a new bitmap is
	 * made, so pass a bitmap nobody else uses.
	 */
	public static Bitmap compressImage(Bitmap bitmap, double w, double h) {
		// Fractional sizes are truncated, so 99.9 gives 99, and anything below 1 becomes 1, since
		// createScaledBitmap rejects a zero size.
		Bitmap result = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) w),
				Math.max(1, (int) h), true);
		// createScaledBitmap can return the source itself when the size already matches; recycling
		// it then would destroy the result.
		if (result != bitmap) {
			bitmap.recycle();
		}
		return result;
	}
}

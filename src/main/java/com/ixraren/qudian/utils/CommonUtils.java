/*
 * Small static helpers for toasts, URL hosts and dp-to-pixel conversion, each taking the Context
 * it needs.
 */
package com.ixraren.qudian.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

public final class CommonUtils {

	public static void showToast(Context context, String msg) {
		// Shown for the short duration; the message text is passed through unchanged.
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The host of the URL, e.g. "v.youku.com"; null for a null URL or one without a host.
	 */
	public static String getUriHost(String url) {
		if (url == null) {
			return null;
		}
		return Uri.parse(url).getHost();
	}

	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, so 5, and
		// 10 dp gives 15.
		return (int) (dp * density + 0.5f);
	}
}

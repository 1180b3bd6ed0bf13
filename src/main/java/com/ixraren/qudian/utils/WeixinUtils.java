/*
 * Shares a video page to the WX app through its SDK. init registers the app id and caches the
 * screen size in static fields. shareVideo later uses that size to look up a cached thumbnail, so
 * init has to run first or the lookups use 0 by 0. share only shows the chooser list and passes
 * the selection to the caller's listener. In shareVideo, oversized thumbnails are shrunk by
 * compressBitmap, and the app icon is used when none fits.
 */
package com.ixraren.qudian.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.ixraren.qudian.R;
import com.ixraren.qudian.data.controls.imageview.CacheManager;
import com.ixraren.qudian.data.utils.ImageUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.tencent.mm.sdk.platformtools.Util;

public final class WeixinUtils {

	/**
	 * Timeline sharing is refused when the installed app reports a supported API level below this
	 * value.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	private static int mWidth, mHeight;

	/**
	 * Thumbnail byte limit of 262144 bytes.
	 */
	private static final int IMAGE_MAX_BYTES = 256 * 1024;

	public static void init(Context context) {
		IWXAPI api = WXAPIFactory.createWXAPI(context,
				Constants.WX_APP_ID, false);
		api.registerApp(Constants.WX_APP_ID);
		Point point = ImageUtils.getScreenDimensions(context);
		mWidth = point.x;
		mHeight = point.y;
	}

	public static void share(Context context,
			DialogUtils.OnAlertSelectId onSelect) {
		String[] shares = context.getResources().getStringArray(
				R.array.video_detail_share);
		DialogUtils.showAlert(context, null, shares, null, onSelect);
	}

	public static void shareVideo(Context context, IWXAPI api, int shareType,
			String visionId, String visionTitle, String visionDescript,
			String imagePath) {
		// Checks run in order: app installed, API supported, then timeline support only when the
		// scene is timeline. Each failure shows a toast and sends nothing.
		if (!api.isWXAppInstalled()) {
			CommonUtils
					.showToast(context,
							context.getString(R.string.vision_detail_weixinunstall));
		} else if (!api.isWXAppSupportAPI()) {
			CommonUtils.showToast(context, context.getString(R.string.vision_detail_weixinlowversion));
		} else if (shareType == SendMessageToWX.Req.WXSceneTimeline
				&& api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
			CommonUtils
					.showToast(context,
							context.getString(R.string.vision_detail_weixintimeline));
		} else {
			WXVideoObject video = new WXVideoObject();
			video.videoUrl = VisionUtils.formatVisionUrl(visionId);
			WXMediaMessage msg = new WXMediaMessage(video);
			// 标题和描述按字符长度截断
			if (visionTitle.length() <= 120) {
				msg.title = visionTitle;
			} else {
				msg.title = visionTitle.substring(0, 120);
			}
			if (visionDescript.length() <= 250) {
				msg.description = visionDescript;
			} else {
				msg.description = visionDescript.substring(0, 250);
			}
			CacheManager manager = CacheManager
					.getInstance(context, 3, 12.5f);
			Bitmap thumb = manager.getCachedOnMemory(imagePath, mWidth, mHeight);
			if (thumb == null)
				thumb = manager.getCachedOnDisk(imagePath, mWidth, mHeight);
			// A too-large thumbnail is compressed from a mutable copy, so the cached bitmap object
			// is not passed on to compression.
			if (thumb != null && thumb.getByteCount() > IMAGE_MAX_BYTES) {
				Bitmap bmp = thumb.copy(thumb.getConfig(), true);
				thumb = compressBitmap(bmp);
			}
			// fall back to the app icon when no usable thumbnail is available
			if (thumb == null || thumb.isRecycled()
					|| thumb.getByteCount() > IMAGE_MAX_BYTES) {
				thumb = BitmapFactory
						.decodeResource(context.getResources(),
								R.drawable.ic_launcher);
			}
			msg.thumbData = Util.bmpToByteArray(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("video");
			req.message = msg;
			req.scene = shareType;
			api.sendReq(req);
		}
	}

	private static String buildTransaction(final String type) {
		// Tags the request with the type followed by the current millisecond count, e.g. "video"
		// plus that number.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private static Bitmap compressBitmap(Bitmap bitmap) {
		// Integer division happens before the double conversion, e.g. 1048576 bytes gives
		// 1048576*8/262144 = 32. Each side is then divided by sqrt(32) ≈ 5.66, cutting the pixel
		// count about 32 times, so a 1000-pixel width becomes about 177.
		double comSize = bitmap.getByteCount() * 8 / IMAGE_MAX_BYTES;
		double scale = Math.sqrt(comSize);
		double w = bitmap.getWidth() / scale;
		double h = bitmap.getHeight() / scale;
		return ImageUtils.compressImage(bitmap, w, h);
	}
}

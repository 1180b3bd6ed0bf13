// A plain stand-in for the WeChat (Weixin) open SDK, written for running this app here, with only
// the members the app calls.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class WXAPIFactory {

	/** The WeChat app's package. */
	public static final String WECHAT_PACKAGE = "com.tencent.mm";

	/** The lowest WeChat versionCode this stand-in counts as supported. */
	public static final int MIN_SUPPORTED_API = 0x21000000;

	/** Broadcast action sent to WeChat by registerApp. */
	public static final String ACTION_REGISTER = "com.tencent.mm.sdk.openapi.REGISTER_APP";

	/** Activity action started in WeChat by sendReq. */
	public static final String ACTION_SEND = "com.tencent.mm.sdk.openapi.SEND_MESSAGE";

	/** Extras of both intents (EXTRA_APP_ID) and of the send intent (the others). */
	public static final String EXTRA_APP_ID = "appId";
	public static final String EXTRA_TRANSACTION = "transaction";
	public static final String EXTRA_SCENE = "scene";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DESCRIPTION = "description";
	public static final String EXTRA_VIDEO_URL = "videoUrl";
	public static final String EXTRA_THUMB_DATA = "thumbData";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * checkSignature is accepted and ignored.
	 */
	public static IWXAPI createWXAPI(Context context, String appId,
			boolean checkSignature) {
		return new WXApi(context, appId);
	}

	private static final class WXApi implements IWXAPI {

		private final Context context;
		private String appId;

		WXApi(Context context, String appId) {
			Context app = context.getApplicationContext();
			this.context = app != null ? app : context;
			this.appId = appId;
		}

		private PackageInfo wechat() {
			try {
				return context.getPackageManager().getPackageInfo(
						WECHAT_PACKAGE, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			if (!isWXAppInstalled()) {
				return false;
			}
			Intent intent = new Intent(ACTION_REGISTER);
			intent.setPackage(WECHAT_PACKAGE);
			intent.putExtra(EXTRA_APP_ID, appId);
			context.sendBroadcast(intent);
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return wechat() != null;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return isWXAppInstalled()
					&& getWXAppSupportAPI() >= MIN_SUPPORTED_API;
		}

		@Override
		public int getWXAppSupportAPI() {
			PackageInfo info = wechat();
			return info == null ? 0 : info.versionCode;
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			// Copies the request's fields into plain extras and starts WeChat without checking the
			// request, so a null message or an oversized thumbData still goes out; the SDK's
			// sendReq checks the request's arguments first and returns false when they fail.
			Intent intent = new Intent(ACTION_SEND);
			intent.setPackage(WECHAT_PACKAGE);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(EXTRA_APP_ID, appId);
			intent.putExtra(EXTRA_TRANSACTION, req.transaction);
			intent.putExtra(EXTRA_SCENE, req.scene);
			WXMediaMessage message = req.message;
			if (message != null) {
				intent.putExtra(EXTRA_TITLE, message.title);
				intent.putExtra(EXTRA_DESCRIPTION, message.description);
				intent.putExtra(EXTRA_THUMB_DATA, message.thumbData);
				if (message.mediaObject != null) {
					intent.putExtra(EXTRA_VIDEO_URL, message.mediaObject.videoUrl);
				}
			}
			try {
				context.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				return false;
			}
		}
	}
}

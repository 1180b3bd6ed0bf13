// A plain stand-in for the WeChat (Weixin) open SDK, written for running this app here, with only
// the members the app calls.
package com.tencent.mm.sdk.openapi;

/**
 * sendReq accepts only a SendMessageToWX.Req here, while the SDK's IWXAPI accepts any BaseReq.
 */
public interface IWXAPI {

	/**
	 * Records the app id and announces it to WeChat; false when WeChat is not installed.
	 */
	boolean registerApp(String appId);

	/**
	 * True when the WeChat package (com.tencent.mm) is installed.
	 */
	boolean isWXAppInstalled();

	/**
	 * True when WeChat is installed and getWXAppSupportAPI() is at least
	 * WXAPIFactory.MIN_SUPPORTED_API.
	 */
	boolean isWXAppSupportAPI();

	/**
	 * The installed WeChat's versionCode, 0 when not installed.
	 */
	int getWXAppSupportAPI();

	/**
	 * Hands the request to the WeChat app; true when its activity was started.
	 */
	boolean sendReq(SendMessageToWX.Req req);
}

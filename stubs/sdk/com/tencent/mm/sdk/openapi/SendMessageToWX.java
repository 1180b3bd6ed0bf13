// A plain stand-in for the WeChat (Weixin) open SDK, written for running this app here, with only
// the members the app calls.
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

	/**
	 * Extends no BaseReq here, unlike the SDK's Req.
	 */
	public static class Req {
		/** Share to a chat. */
		public static final int WXSceneSession = 0;
		/** Share to the Moments timeline. */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}

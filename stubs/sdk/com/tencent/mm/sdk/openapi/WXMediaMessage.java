// A plain stand-in for the WeChat (Weixin) open SDK, written for running this app here, with only
// the members the app calls.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;
	/**
	 * Typed WXVideoObject here, where the SDK uses IMediaObject.
	 */
	public WXVideoObject mediaObject;

	public WXMediaMessage(WXVideoObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}

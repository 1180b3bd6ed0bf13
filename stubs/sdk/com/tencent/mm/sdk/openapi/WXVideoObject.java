// A plain stand-in for the WeChat (Weixin) open SDK, written for running this app here, with only
// the members the app calls.
package com.tencent.mm.sdk.openapi;

/**
 * Implements no IMediaObject here, unlike the SDK.
 */
public class WXVideoObject {

	public String videoUrl;
}

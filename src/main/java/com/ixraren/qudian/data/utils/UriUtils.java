/*
 * Collects the request base addresses and the platform and version values that every factory puts
 * into its arguments. Each base is built once at class load by inserting getHttpHost's value as
 * the second host label. Every base ends in a slash, so factories append names such as "show.api"
 * directly.
 */
package com.ixraren.qudian.data.utils;

public final class UriUtils {
	
	private static final boolean isInternal = false;
	public static final String AccountVisionHost = String.format("http://user.%s.ixraren.com/v1/account/", getHttpHost());
	public static final String GuideVisionHost = String.format("http://guide.%s.ixraren.com/v1/guide/", getHttpHost());
	public static final String ConfigVisionHost = String.format("http://config.%s.ixraren.com/v1/config/", getHttpHost());
	public static final String VideoVisionHost = String.format("http://video.%s.ixraren.com/v1/video/", getHttpHost());
	public static final String PlayVisionHost = String.format("http://play.%s.ixraren.com/v1/play/", getHttpHost());
	public static final String FeedVisionHost = String.format("http://feed.%s.ixraren.com/v1/feed/", getHttpHost());
	public static final String RecommendVisionHost = String.format("http://recommend.%s.ixraren.com/v1/recommend/",getHttpHost());
	public static final String UserVisionHost = String.format("http://user.%s.ixraren.com/v1/user/",getHttpHost());
	public static final String FriendshipVisionHost = String.format("http://user.%s.ixraren.com/v1/friendship/",getHttpHost());
	public static final String PushVisionHost = String.format("http://push.%s.ixraren.com/v1/account/", getHttpHost());

	private static String getHttpHost() {
		return "vision";
	}
	
	/**
	 * Sent as the platform and version arguments on every request these factories build.
	 */
	public static final String Platform = "aphone";
	public static final String Version = "1.0";
}

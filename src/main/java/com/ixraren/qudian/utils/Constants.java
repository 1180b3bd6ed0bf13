/*
 * Holds the video page host and WX app id shared by the utilities.
 */
package com.ixraren.qudian.utils;

public final class Constants {
	public static final String visionHost = "http://www.video-site.example/video/";
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";

}

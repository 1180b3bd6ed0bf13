/*
 * Sends a like for a video with params[0] as video_id, params[1] as uid and params[2] as access
 * token, and parses the reply for its result flag only.
 */
package com.ixraren.qudian.data.video;

import com.ixraren.qudian.data.utils.UriUtils;

public class VideoLikeFactory extends OnlyResultFactoryBase {

	@Override
	protected String CreateUri(Object... params) {
		return String
				.format("%slike.api?platform=%s&version=%s&video_id=%s&uid=%s&access_token=%s",
						UriUtils.VideoVisionHost, UriUtils.Platform, UriUtils.Version, params[0], params[1], params[2]);
	}

}

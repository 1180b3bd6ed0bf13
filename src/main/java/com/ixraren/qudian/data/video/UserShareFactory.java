/*
 * Builds a user's shared videos request. The uid here comes from params[2], not params[4] as in
 * the home and connection requests, and params[5] is the token.
 */
package com.ixraren.qudian.data.video;

import com.ixraren.qudian.data.utils.UriUtils;

public class UserShareFactory extends VideoFactoryBase {

	@Override
	protected String CreateUri(Object... params) {
		return String
				.format("%suser_shares.api?platform=%s&version=%s&since_id=%s&max_id=%s&uid=%s&access_token=%s&count=30",
						UriUtils.VideoVisionHost, UriUtils.Platform,UriUtils.Version, params[0], params[1], params[2], params[5]);
	}

}

/*
 * Builds the connection video request from params[0] since_id, params[1] max_id, params[3] type,
 * params[4] uid and params[5] access token; params[2] is not used.
 */
package com.ixraren.qudian.data.video;

import com.ixraren.qudian.data.utils.UriUtils;

public class ConnectionVideoFactory extends VideoFactoryBase {

	@Override
	protected String CreateUri(Object... params) {
		return String
				.format("%sconnection.api?platform=%s&version=%s&since_id=%s&max_id=%s&type=%s&uid=%s&access_token=%s&count=30",
						UriUtils.VideoVisionHost, UriUtils.Platform,UriUtils.Version, params[0], params[1], params[3], params[4], params[5]);
	}

}

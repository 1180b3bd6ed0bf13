/*
 * Builds the popular video request from params[0] since_id, params[1] max_id and params[5] access
 * token; unlike the home request, it sends no uid.
 */
package com.ixraren.qudian.data.video;

import com.ixraren.qudian.data.utils.UriUtils;

//首页 特色 视频信息
public class PopularVideoFactory extends VideoFactoryBase {

	@Override
	protected String CreateUri(Object... params) {
		return String.format(
				"%spopular.api?platform=%s&version=%s&since_id=%s&max_id=%s&access_token=%s&count=30",
				UriUtils.VideoVisionHost, UriUtils.Platform,UriUtils.Version, params[0], params[1], params[5]);
	}

}

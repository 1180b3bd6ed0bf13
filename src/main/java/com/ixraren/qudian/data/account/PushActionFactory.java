/*
 * Builds the push action URI with uid in params[0] and access token in params[1], then one
 * actions[] item for each later param.
 */
package com.ixraren.qudian.data.account;

import com.ixraren.qudian.data.utils.UriUtils;
import com.ixraren.qudian.data.video.OnlyResultFactoryBase;

public class PushActionFactory extends OnlyResultFactoryBase{
	@Override
	protected String CreateUri(Object... params) {
		StringBuffer sb = new StringBuffer();
		
		sb.append(String.format("%saction.api?platform=%s&version=%s&uid=%s&access_token=%s",
				UriUtils.PushVisionHost, "aphone", "1.0",  params[0],  params[1]));
		
		int count = params.length;
		// Starts at 2 because the first two params are already used; for params (7, "t", "a", "b")
		// the tail is "&actions[]=a&actions[]=b", and with just two params no actions are added.
		for(int i = 2; i < count; ++i)
			sb.append(String.format("&actions[]=%s", params[i]));
		
		return sb.toString();
	} 
}

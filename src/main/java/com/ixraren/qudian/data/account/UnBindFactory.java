/*
 * Builds the unbind request URI on the account host from fixed platform and version, with
 * params[0] as access token and params[1] as type.
 */
package com.ixraren.qudian.data.account;

import com.ixraren.qudian.data.utils.UriUtils;
import com.ixraren.qudian.data.video.OnlyResultFactoryBase;

public class UnBindFactory extends OnlyResultFactoryBase {
	@Override
	protected String CreateUri(Object... params) {
		return String.format("%sunbind.api?platform=%s&version=%s&access_token=%s&type=%s",
				UriUtils.AccountVisionHost, "aphone", "1.0", params[0], params[1]);
	}
}

/*
 * Builds the change_connection URI on the account host with fixed platform and version, filling
 * uid, access_token, type and action from params[0] through params[3] in that order.
 */
package com.ixraren.qudian.data.account;

import com.ixraren.qudian.data.utils.UriUtils;
import com.ixraren.qudian.data.video.OnlyResultFactoryBase;

public class ChangeConnectionFactory extends OnlyResultFactoryBase {
	@Override
	protected String CreateUri(Object... params) {
		return String.format("%schange_connection.api?platform=%s&version=%s&uid=%s&access_token=%s&type=%s&action=%s",
				UriUtils.AccountVisionHost, "aphone", "1.0", params[0], params[1],  params[2],  params[3]);
	}
}

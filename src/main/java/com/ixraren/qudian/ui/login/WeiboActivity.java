/*
 * Gives SocialBaseActivity the Weibo settings: menu type SINA, the Weibo auth title, and a
 * connect.api URL with type=weibo plus the stored credentials.
 */
package com.ixraren.qudian.ui.login;

import com.ixraren.qudian.R;
import com.ixraren.qudian.data.account.AccessTokenFactory;
import com.ixraren.qudian.data.account.UserIdFactory;
import com.ixraren.qudian.data.config.MenuInfo;
import com.ixraren.qudian.data.utils.UriUtils;
import com.ixraren.qudian.ui.base.SocialBaseActivity;

public class WeiboActivity extends SocialBaseActivity {
	@Override
	protected MenuInfo.MenuType getMenuType() {
		return MenuInfo.MenuType.SINA;
	}

	@Override
	protected String getSocailUrl() {

		// The user id and token are read on each call, so the URL reflects the account stored at
		// that moment. If a getValue call returns null, %s writes the text null.
		String url = String
				.format("%sconnect.api?type=weibo&platform=%s&version=%s&uid=%s&access_token=%s",
						UriUtils.AccountVisionHost, "aphone", "1.0", UserIdFactory
								.getInstace().getValue(WeiboActivity.this),
						AccessTokenFactory.getInstace().getValue(
								WeiboActivity.this));
		return url;
	}

	@Override
	protected int getHeadTitleResId() {
		return R.string.vision_login_weibo_auth;
	}
}

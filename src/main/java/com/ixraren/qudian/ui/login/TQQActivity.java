/*
 * Supplies SocialBaseActivity with the Tencent settings: menu type TENCENT, the auth screen title,
 * and a connect.api URL built from the account host and the stored user id and access token.
 */
package com.ixraren.qudian.ui.login;

import com.ixraren.qudian.R;
import com.ixraren.qudian.data.account.AccessTokenFactory;
import com.ixraren.qudian.data.account.UserIdFactory;
import com.ixraren.qudian.data.config.MenuInfo;
import com.ixraren.qudian.data.utils.UriUtils;
import com.ixraren.qudian.ui.base.SocialBaseActivity;

public class TQQActivity extends SocialBaseActivity {

	@Override
	protected MenuInfo.MenuType getMenuType() {
		return MenuInfo.MenuType.TENCENT;
	}

	@Override
	protected String getSocailUrl() {

		// For host H, uid U and token T this yields
		// Hconnect.api?type=tqq&platform=aphone&version=1.0&uid=U&access_token=T.
		return String.format(
				"%sconnect.api?type=tqq&platform=%s&version=%s&uid=%s&access_token=%s",
				UriUtils.AccountVisionHost, "aphone", "1.0",
				UserIdFactory.getInstace().getValue(this),
				AccessTokenFactory.getInstace().getValue(this));
	}

	@Override
	protected int getHeadTitleResId() {
		return R.string.vision_login_tqq_auth;
	}

}

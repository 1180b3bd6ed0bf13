/*
 * Gathers app-level helpers: a login check against the stored user id and access token, and menu
 * titles per menu type. It also shows confirmation dialogs that either open the login screen or
 * quit the app. The rest convert a full user into a smaller user object and build the video page
 * address from Constants.visionHost.
 */
package com.ixraren.qudian.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.ixraren.qudian.R;
import com.ixraren.qudian.data.account.AccessTokenFactory;
import com.ixraren.qudian.data.account.UserIdFactory;
import com.ixraren.qudian.data.config.MenuInfo;
import com.ixraren.qudian.data.user.MiniUserInfo;
import com.ixraren.qudian.data.user.UserInfo;
import com.ixraren.qudian.ui.base.BaseActivity;
import com.ixraren.qudian.ui.login.LoginActivity;

public final class VisionUtils {

	/**
	 * Logged in only when both the stored user id and the access token are non-empty; if either is
	 * missing the result is false.
	 */
	public static boolean isUserLogined(Context context) {
		if (TextUtils.isEmpty(UserIdFactory.getInstace().getValue(context))
				|| TextUtils.isEmpty(AccessTokenFactory.getInstace().getValue(
						context))) {
			return false;
		}
		return true;
	}

	public static String createMenuInfotoString(Context context,
			MenuInfo.MenuType menuType) {
		String result;
		switch (menuType) {
		case QUDIAN:
			result = context.getString(R.string.title_activity_master);
			break;
		case POPULAR:
			result = context.getString(R.string.vision_menu_popular);
			break;
		case SINA:
			result = context.getString(R.string.vision_login_weibo);
			break;
		case TENCENT:
			result = context.getString(R.string.vision_login_tqq);
			break;
		case LOGIN:
			result = context.getString(R.string.vision_menu_login);
			break;
		// Menu types without a case here get an empty title.
		default:
			result = "";
		}
		return result;
	}

	public static void loginQudian(final Activity context) {
		DialogUtils.showDialogConfirm(context, context
				.getString(R.string.vision_menu_login), context
				.getString(R.string.vision_must_login),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On confirm, opens the login screen and then finishes the calling
						// activity.
						context.startActivity(new Intent(context,
								LoginActivity.class));
						context.finish();
					}
				});
	}
	public static void quitApp(Context context) {
		DialogUtils.showDialogConfirm(context, context
				.getString(R.string.vision_confirm), context
				.getString(R.string.vision_quit_app),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On confirm, BaseActivity.popAll() is called first, and System.exit(0)
						// then ends the process.
						BaseActivity.popAll();
						System.exit(0);
					}
				});
	}
	public static MiniUserInfo toMiniUser(UserInfo uInfo) {
		// Copies id, avatar, name, followed_by, following and user name into a new object; uInfo
		// must be non-null.
		MiniUserInfo mUserInfo = new MiniUserInfo();
		mUserInfo.setId(uInfo.getId());
		mUserInfo.setAvatar(uInfo.getAvatar());
		mUserInfo.setName(uInfo.getName());
		mUserInfo.setFollowed_by(uInfo.getFollowed_by());
		mUserInfo.setFollowing(uInfo.getFollowing());
		mUserInfo.setUserName(uInfo.getUserName());
		return mUserInfo;
	}

	// 拼接视频页访问地址
	public static String formatVisionUrl(String visionId) {
		// Appends the id to Constants.visionHost with no separator or encoding, e.g. id "42"
		// yields the host followed by "42".
		return String.format("%s%s", Constants.visionHost, visionId);
	}
}

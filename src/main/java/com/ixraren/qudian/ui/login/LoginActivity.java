/*
 * Shows the login layout and routes both buttons through one listener that opens the matching
 * sign-in activity. As a BaseActivity, it also joins the shared activity list.
 */
package com.ixraren.qudian.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixraren.qudian.R;
import com.ixraren.qudian.ui.base.BaseActivity;

/**
 * The login screen: one button per sign-in, Weibo and Tencent Weibo.
 */
public class LoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// The listener field is already assigned here, because field initializers run before
		// onCreate is called.
		findViewById(R.id.vision_login_weibo_button).setOnClickListener(loginClickListener);
		findViewById(R.id.vision_login_tqq_button).setOnClickListener(loginClickListener);
	}

	private final View.OnClickListener loginClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any id other than the first button opens TQQActivity.
			Class<?> social = v.getId() == R.id.vision_login_weibo_button ? WeiboActivity.class
					: TQQActivity.class;
			startActivity(new Intent(LoginActivity.this, social));
		}
	};
}

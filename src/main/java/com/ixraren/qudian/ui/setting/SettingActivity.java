/*
 * Settings screen that shows a logged-in user on/off switches for the Weibo and Tencent
 * connections, and shows login buttons in other cases, along with follow, quit and version items.
 * Connection states come from a UserInfo in the launching intent. Toggling a switch sends an
 * enable or disable request through one shared ChangeConnectionFactory, and the follow item sends
 * a PushActionFactory request. Both requests report to RequestHttpHandler, whose flags choose the
 * toast and decide whether VisionActivity.isLoadMenu is set. Confirming quit erases the stored
 * user id and access token and opens LoginActivity.
 */
package com.ixraren.qudian.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.ixraren.qudian.R;
import com.ixraren.qudian.data.HttpErrorInfo;
import com.ixraren.qudian.data.HttpEventHandler;
import com.ixraren.qudian.data.account.AccessTokenFactory;
import com.ixraren.qudian.data.account.ChangeConnectionFactory;
import com.ixraren.qudian.data.account.PushActionFactory;
import com.ixraren.qudian.data.account.UserIdFactory;
import com.ixraren.qudian.data.config.MenuInfo;
import com.ixraren.qudian.data.user.ConnectionInfo;
import com.ixraren.qudian.data.user.UserInfo;
import com.ixraren.qudian.data.video.OnlyResultInfo;
import com.ixraren.qudian.ui.base.BackBaseActivity;
import com.ixraren.qudian.ui.login.LoginActivity;
import com.ixraren.qudian.ui.login.TQQActivity;
import com.ixraren.qudian.ui.login.WeiboActivity;
import com.ixraren.qudian.ui.vision.VisionActivity;
import com.ixraren.qudian.utils.CommonUtils;
import com.ixraren.qudian.utils.DialogUtils;
import com.ixraren.qudian.utils.VisionUtils;

public class SettingActivity extends BackBaseActivity {
	private Switch weiboSwitch;
	private Switch tqqSwitch;
	private Button weiboBtn;
	private Button tqqBtn;
	private Button quitBtn;
	private ProgressBar progressBar;
	/**
	 * This factory is created once in onCreate and reused for every switch toggle.
	 */
	private ChangeConnectionFactory changeFactory;

	@Override
	protected int getContentResId() {
		return R.layout.activity_setting;
	}

	@Override
	protected int getHeadTitleResId() {
		return R.string.vision_setting;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		weiboBtn = (Button) findViewById(R.id.vision_setting_weibo_login);
		weiboSwitch = (Switch) findViewById(R.id.vision_setting_weibo_switch);

		tqqBtn = (Button) findViewById(R.id.vision_setting_tqq_login);
		tqqSwitch = (Switch) findViewById(R.id.vision_setting_tqq_switch);

		weiboBtn.setOnClickListener(loginClickListener);
		tqqBtn.setOnClickListener(loginClickListener);

		quitBtn = (Button) findViewById(R.id.vision_setting_quit);
		quitBtn.setOnClickListener(quitClickListener);

		TextView attentionText = (TextView) findViewById(R.id.vision_seting_attention);
		attentionText.setOnClickListener(attentionClickListener);
		TextView versionText = (TextView) findViewById(R.id.vision_setting_version);
		versionText.setText("1.0");
		progressBar = (ProgressBar) findViewById(R.id.vision_setting_progressbar);

		changeFactory = new ChangeConnectionFactory();
		// The flags (true, false) mean that a successful change marks the menu for reloading and
		// the toast uses the generic request texts.
		changeFactory.setHttpEventHandler(new RequestHttpHandler(true, false));

		initView();
	}

	private void initView() {
		// The switch layout is used only when the user is logged in and the intent carries a
		// UserInfo with a connections list. Every other case falls through to the login-button
		// layout below.
		if (VisionUtils.isUserLogined(this)) {

			UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra(
					"com.ixraren.qudian.settingactivity");
			if (userInfo != null && userInfo.getConnections() != null) {
				// Each connection with status OK or DISABLED replaces its login button with a
				// switch set to on or off. Other statuses or types leave that platform's views as
				// the layout defines them.
				for (ConnectionInfo connectionInfo : userInfo.getConnections()) {
					if (connectionInfo.getType() == ConnectionInfo.ConnectionType.WEIBO) {
						if (connectionInfo.getStatus() == ConnectionInfo.ConnectionStatus.OK) {
							weiboSwitch.setVisibility(View.VISIBLE);
							weiboSwitch.setChecked(true);
							weiboBtn.setVisibility(View.GONE);
						} else if (connectionInfo.getStatus() == ConnectionInfo.ConnectionStatus.DISABLED) {
							weiboSwitch.setVisibility(View.VISIBLE);
							weiboSwitch.setChecked(false);
							weiboBtn.setVisibility(View.GONE);
						}
					} else if (connectionInfo.getType() == ConnectionInfo.ConnectionType.TENCENT) {
						if (connectionInfo.getStatus() == ConnectionInfo.ConnectionStatus.OK) {
							tqqSwitch.setVisibility(View.VISIBLE);
							tqqSwitch.setChecked(true);
							tqqBtn.setVisibility(View.GONE);
						} else if (connectionInfo.getStatus() == ConnectionInfo.ConnectionStatus.DISABLED) {
							tqqSwitch.setVisibility(View.VISIBLE);
							tqqSwitch.setChecked(false);
							tqqBtn.setVisibility(View.GONE);
						}
					}
				}
				// The listeners are attached only after the loop's setChecked calls, so restoring
				// the saved states does not send change requests.
				weiboSwitch.setOnCheckedChangeListener(switchChangedListener);
				tqqSwitch.setOnCheckedChangeListener(switchChangedListener);
				return;
			}
		}

		// When the user is not logged in or there is no connection data, both login buttons are
		// shown and the switches and quit button are hidden.
		weiboBtn.setVisibility(View.VISIBLE);
		tqqBtn.setVisibility(View.VISIBLE);
		weiboSwitch.setVisibility(View.GONE);
		tqqSwitch.setVisibility(View.GONE);
		quitBtn.setVisibility(View.GONE);
	}

	private final View.OnClickListener loginClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only weiboBtn and tqqBtn use this listener, so any other view here is tqqBtn.
			if (v == weiboBtn) {
				Intent intent = new Intent(SettingActivity.this,
						WeiboActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(SettingActivity.this,
						TQQActivity.class);
				startActivity(intent);
			}
		}
	};
	private final CompoundButton.OnCheckedChangeListener switchChangedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			progressBar.setVisibility(View.VISIBLE);

			// Any switch other than tqqSwitch counts as the Weibo one. The enum's toString is sent
			// as the connection type.
			MenuInfo.MenuType menuType = MenuInfo.MenuType.SINA;

			if (buttonView == tqqSwitch) {
				menuType = MenuInfo.MenuType.TENCENT;
			}

			// The new checked state picks the action: checking sends "enable" and unchecking sends
			// "disable".
			String action = "disable";
			if (isChecked) {
				action = "enable";
			}
			changeFactory.DownloaDatas(UserIdFactory.getInstace().getValue(
					SettingActivity.this), AccessTokenFactory.getInstace()
					.getValue(SettingActivity.this), menuType.toString(), action);
		}
	};

	private final View.OnClickListener attentionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A logged-out user is sent to the login flow instead, since the request needs the
			// stored id and token.
			if (VisionUtils.isUserLogined(SettingActivity.this)) {
				progressBar.setVisibility(View.VISIBLE);
				// A new factory is made for each click. The flags (false, true) report the reply
				// as a follow result and leave the menu flag unchanged.
				PushActionFactory pushFactory = new PushActionFactory();
				pushFactory.setHttpEventHandler(new RequestHttpHandler(false, true));
				pushFactory.DownloaDatas(UserIdFactory.getInstace().getValue(
						SettingActivity.this), AccessTokenFactory.getInstace()
						.getValue(SettingActivity.this), "follow_qudian",
						"follow_weibo", "follow_tqq");
			} else {
				VisionUtils.loginQudian(SettingActivity.this);
			}
		}
	};

	private final View.OnClickListener quitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DialogUtils.showDialogConfirm(SettingActivity.this,
					getString(R.string.vision_confirm),
					getString(R.string.vision_setting_confirmquit),
					comfirmQuitClickListener);
		}
	};

	private final DialogInterface.OnClickListener comfirmQuitClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Both stored credentials are removed before LoginActivity starts.
			UserIdFactory.getInstace().Remove(SettingActivity.this);
			AccessTokenFactory.getInstace().Remove(SettingActivity.this);

			Intent intent = new Intent(SettingActivity.this,
					LoginActivity.class);
			startActivity(intent);
		}
	};

	private class RequestHttpHandler extends HttpEventHandler<OnlyResultInfo> {

		/**
		 * isLoadMenu is copied into VisionActivity.isLoadMenu after a successful non-follow
		 * request. isAttention selects the follow-specific success text.
		 */
		private boolean isLoadMenu;
		private boolean isAttention;

		public RequestHttpHandler(boolean isLoadMenu, boolean isAttention) {
			this.isLoadMenu = isLoadMenu;
			this.isAttention = isAttention;
		}

		@Override
		public void HttpSucessHandler(OnlyResultInfo result) {
			// The progress bar is hidden on both success and failure, which ends the spinner that
			// each request started.
			progressBar.setVisibility(View.GONE);
			String msg;
			if (isAttention) {
				// A follow whose result is false is reported as a failure.
				msg = getString(result.isResult() ? R.string.vision_setting_attention_sucess
						: R.string.vision_request_fail);
			} else {
				// For a connection change, the shared menu flag is updated only when the server
				// reports success.
				if (result.isResult()) {
					VisionActivity.isLoadMenu = isLoadMenu;
					msg = getString(R.string.vision_request_sucess);
				} else {
					msg = getString(R.string.vision_request_fail);
				}
			}

			CommonUtils.showToast(SettingActivity.this, msg);
		}

		@Override
		public void HttpFailHandler(HttpErrorInfo errorInfo) {
			progressBar.setVisibility(View.GONE);
			String msg;

			// Any failure, whether a follow or not, ends in the same request-fail toast.
			if (isAttention) {
				msg = getString(R.string.vision_request_fail);
			} else {
				msg = getString(R.string.vision_request_fail);
			}

			CommonUtils.showToast(SettingActivity.this, msg);
		}
	}
}

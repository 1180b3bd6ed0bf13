package com.ixraren.qudian.ui.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.ixraren.qudian.R;
import com.ixraren.qudian.VisionTestCase;
import com.ixraren.qudian.data.HttpErrorInfo;
import com.ixraren.qudian.data.HttpEventHandler;
import com.ixraren.qudian.data.account.AccessTokenFactory;
import com.ixraren.qudian.data.account.UserIdFactory;
import com.ixraren.qudian.data.user.ConnectionInfo;
import com.ixraren.qudian.data.user.ShowUserFactory;
import com.ixraren.qudian.data.user.UserInfo;
import com.ixraren.qudian.stub.VisionServer;
import com.ixraren.qudian.ui.login.LoginActivity;
import com.ixraren.qudian.ui.login.TQQActivity;
import com.ixraren.qudian.ui.login.WeiboActivity;
import com.ixraren.qudian.ui.vision.VisionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests SettingActivity, which takes a UserInfo extra that is null when logged out. Logged in, it
 * shows one switch per connection, checked when that connection is OK, plus a quit button.
 * Toggling a switch sends change_connection. Success sets VisionActivity.isLoadMenu and shows a
 * toast; failure shows a toast and leaves the flag alone. The attention button sends one action
 * request, and quit, once confirmed, clears the stored uid and token and opens LoginActivity.
 * Logged out, the switches and quit are hidden and the login rows start the sign-in screens. show
 * reads the server's state independently of the screen.
 */
public class SettingActivityTest extends VisionTestCase {

	/** The stored user as user/show answers it. */
	private UserInfo show() throws Exception {
		// A one-element array lets the anonymous handler pass its result out to this method.
		UserInfo[] out = new UserInfo[1];
		ShowUserFactory f = new ShowUserFactory();
		f.setHttpEventHandler(new HttpEventHandler<UserInfo>() {
			public void HttpSucessHandler(UserInfo r) {
				out[0] = r;
			}

			public void HttpFailHandler(HttpErrorInfo e) {
				// A failure fails the test here. Otherwise waitFor would only time out later with
				// a less useful message.
				fail(e.getMsg());
			}
		});
		f.DownloaDatas(UserIdFactory.getInstace().getValue(app), AccessTokenFactory.getInstace().getValue(app));
		waitFor(() -> out[0] != null);
		return out[0];
	}

	private static String statuses(UserInfo u) {
		String s = "";
		for (ConnectionInfo c : u.getConnections()) {
			// Builds type=status pairs, each followed by a space, for example "WEIBO=DISABLED
			// TENCENT=OK ".
			s += c.getType() + "=" + c.getStatus() + " ";
		}
		return s;
	}

	private SettingActivity open(UserInfo u) {
		// This is the extra key the screen reads. u may be null, which gives the logged-out
		// layout.
		Intent i = new Intent(app, SettingActivity.class).putExtra("com.ixraren.qudian.settingactivity", u);
		return Robolectric.buildActivity(SettingActivity.class, i).setup().get();
	}

	private static int shown(SettingActivity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private static String started(SettingActivity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static void confirm() {
		// Idles the looper after the click so work posted by the dialog's handler runs before the
		// test asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void switchesChangeTheConnections() throws Exception {
		login();
		SettingActivity a = open(show());
		Switch weibo = (Switch) a.findViewById(R.id.vision_setting_weibo_switch);
		Switch tqq = (Switch) a.findViewById(R.id.vision_setting_tqq_switch);
		assertTrue(weibo.isShown() && weibo.isChecked());
		assertTrue(tqq.isShown() && !tqq.isChecked());
		assertEquals(View.GONE, shown(a, R.id.vision_setting_weibo_login));
		assertEquals(View.GONE, shown(a, R.id.vision_setting_tqq_login));
		assertEquals("1.0", ((TextView) a.findViewById(R.id.vision_setting_version)).getText().toString());
		// Setting the switches from the user's data while opening must not send any change
		// request.
		assertEquals(0, server.count("change_connection"));

		// isLoadMenu is static and shared between tests, so it is reset first. Waiting for it to
		// turn true shows the tqq change succeeded.
		VisionActivity.isLoadMenu = false;
		tqq.performClick();
		waitFor(() -> VisionActivity.isLoadMenu);
		assertEquals(app.getString(R.string.vision_request_sucess), ShadowToast.getTextOfLatestToast());
		weibo.performClick();
		waitFor(() -> server.count("change_connection") == 2);
		settle();
		// tqq was off, so its click enables it. weibo was on, so its click disables it.
		assertEquals(1, server.count("uid=1001&access_token=demo-token-1001&type=tqq&action=enable"));
		assertEquals(1, server.count("type=weibo&action=disable"));
		assertEquals("WEIBO=DISABLED TENCENT=OK ", statuses(show()));
	}

	@Test
	public void failedSwitchChangeToastsAndKeepsTheMenu() throws Exception {
		login();
		UserInfo demo = show();
		// a user without that connection: the server refuses the change
		login(VisionServer.OTHER_UID, VisionServer.OTHER_TOKEN);
		SettingActivity a = open(demo);
		VisionActivity.isLoadMenu = false;
		a.findViewById(R.id.vision_setting_weibo_switch).performClick();
		// Waits both for the request to be counted and for the progress bar to be hidden again,
		// which happens once the answer is handled.
		waitFor(() -> !a.findViewById(R.id.vision_setting_progressbar).isShown() && server.count("change_connection") == 1);
		assertEquals(app.getString(R.string.vision_request_fail), ShadowToast.getTextOfLatestToast());
		// A failed change never sets the flag, so the menu is not reloaded.
		assertFalse(VisionActivity.isLoadMenu);
	}

	@Test
	public void followAndLogout() throws Exception {
		login();
		SettingActivity a = open(show());
		a.findViewById(R.id.vision_seting_attention).performClick();
		// The toast comes only after the answer, hence waiting on both the request and the toast
		// count.
		waitFor(() -> server.count("push.vision.ixraren.com /v1/account/action.api") == 1 && ShadowToast.shownToastCount() == 1);
		assertEquals(app.getString(R.string.vision_setting_attention_sucess), ShadowToast.getTextOfLatestToast());
		// All three follow actions travel in one request with the stored user's credentials.
		assertEquals(1, server.count("uid=1001&access_token=demo-token-1001&actions[]=follow_qudian&actions[]=follow_weibo&actions[]=follow_tqq"));
		// Changing only the stored token shows the button reads the login anew on each click.
		login(VisionServer.DEMO_UID, "stale"); // the server refuses this one
		a.findViewById(R.id.vision_seting_attention).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(app.getString(R.string.vision_request_fail), ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.vision_setting_quit).performClick();
		// Quit only takes effect once the dialog's positive button is pressed.
		confirm();
		assertEquals("", UserIdFactory.getInstace().getValue(app));
		assertEquals("", AccessTokenFactory.getInstace().getValue(app));
		assertEquals(LoginActivity.class.getName(), started(a));
	}

	@Test
	public void loggedOutOffersConnectAndLogin() throws Exception {
		// A null user gives the logged-out layout.
		SettingActivity a = open(null);
		assertEquals(View.GONE, shown(a, R.id.vision_setting_weibo_switch));
		assertEquals(View.GONE, shown(a, R.id.vision_setting_tqq_switch));
		assertEquals(View.GONE, shown(a, R.id.vision_setting_quit));
		a.findViewById(R.id.vision_setting_weibo_login).performClick();
		assertEquals(WeiboActivity.class.getName(), started(a));
		a.findViewById(R.id.vision_setting_tqq_login).performClick();
		assertEquals(TQQActivity.class.getName(), started(a));

		// Logged out, attention does not send anything. It shows a dialog whose positive button
		// opens LoginActivity and finishes the settings screen.
		a.findViewById(R.id.vision_seting_attention).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		confirm();
		assertEquals(LoginActivity.class.getName(), started(a));
		assertTrue(a.isFinishing());
		settle();
		// The wait lets any late action request arrive, so zero here proves none was sent.
		assertEquals(0, server.count("action.api"));
	}
}

/*
 * Drives the sign-in screens end to end. LoginActivity's buttons start WeiboActivity or
 * TQQActivity, whose WebView loads the server's connect page. signIn fetches that page itself with
 * redirects off and hands the Location to the WebView client, as a real WebView would. The client
 * then either stores uid and token and starts the next screen, or shows a toast and keeps the
 * stored user. The cases are an existing user, a new one, a stale token, an account owned by
 * someone else, and malformed callbacks.
 */
package com.ixraren.qudian.ui.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.ixraren.qudian.R;
import com.ixraren.qudian.VisionTestCase;
import com.ixraren.qudian.data.account.AccessTokenFactory;
import com.ixraren.qudian.data.account.UserIdFactory;
import com.ixraren.qudian.stub.VisionServer;
import com.ixraren.qudian.ui.vision.VisionActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginFlowTest extends VisionTestCase {

	/** Opens the sign-in screen, plays the WebView: follows the connect page's redirect to the app. */
	private Activity signIn(Intent intent, String type) throws Exception {
		// Any type other than "weibo" opens TQQActivity.
		Class<? extends Activity> c = type.equals("weibo") ? WeiboActivity.class : TQQActivity.class;
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		WebView web = (WebView) a.findViewById(R.id.vision_login_weibo_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// The connect URL must carry the type as its first query parameter. The remaining
		// parameters are not checked.
		assertTrue(url, url.startsWith("http://user.vision.ixraren.com/v1/account/connect.api?type=" + type + "&"));
		HttpURLConnection h = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are turned off so the 302 and its Location header can be read. The Location is
		// the callback the WebView would be sent to.
		h.setInstanceFollowRedirects(false);
		assertEquals(302, h.getResponseCode());
		String location = h.getHeaderField("Location");
		h.disconnect();
		// The client must claim the callback URL itself, and the sign-in screen finishes whichever
		// way the callback went.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location));
		assertTrue(a.isFinishing());
		return a;
	}

	private Intent intent(Class<?> c) {
		return new Intent(app, c);
	}

	private String uid() {
		return UserIdFactory.getInstace().getValue(app);
	}

	@Test
	public void weiboSignInStoresTheUserAndOpensVision() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.vision_login_tqq_button).performClick();
		assertEquals(TQQActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		login.findViewById(R.id.vision_login_weibo_button).performClick();
		Intent weibo = shadowOf(login).getNextStartedActivity();
		assertEquals(WeiboActivity.class.getName(), weibo.getComponent().getClassName());

		Activity a = signIn(weibo, "weibo");
		assertEquals(VisionServer.DEMO_UID, uid());
		assertEquals(VisionServer.DEMO_TOKEN, AccessTokenFactory.getInstace().getValue(app));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(VisionActivity.class.getName(), next.getComponent().getClassName());
		// LoginActivity stays open until VisionActivity is set up. Setting it up finishes the
		// login screen, and the assertion below depends on that order.
		assertFalse(login.isFinishing());
		Robolectric.buildActivity(VisionActivity.class, next).setup();
		assertTrue("login screen left on the stack", login.isFinishing());
	}

	@Test
	public void newTqqUserGoesToChoices() throws Exception {
		Activity a = signIn(intent(TQQActivity.class), "tqq");
		// The tqq account answers with a different user, and that user is sent to ChoicesActivity
		// instead of VisionActivity.
		assertEquals("2001", uid());
		assertEquals("token-2001", AccessTokenFactory.getInstace().getValue(app));
		assertEquals(ChoicesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusedSignInsToastAndKeepTheStoredUser() throws Exception {
		// a stale token: the service answers error=<encoded text>
		login(VisionServer.OTHER_UID, "stale");
		// The server's error text becomes the toast, and no next screen is started.
		Activity a = signIn(intent(WeiboActivity.class), "weibo");
		assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// the weibo account belongs to the demo user, not to the one stored
		login(VisionServer.OTHER_UID, VisionServer.OTHER_TOKEN);
		a = signIn(intent(WeiboActivity.class), "weibo");
		assertEquals(app.getString(R.string.vision_login_logined), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// The stored uid stays the other user's, although the account answered for the demo user.
		assertEquals(VisionServer.OTHER_UID, uid());

		// callbacks with another user's token, with an empty value, with no entries: the stored
		// token stays, and the last two show the general failure
		String[][] callbacks = { { "access_token=t&user_id=" + VisionServer.DEMO_UID, app.getString(R.string.vision_login_logined) },
				{ "error=", app.getString(R.string.vision_login_fail) }, { "", app.getString(R.string.vision_login_fail) } };
		// Each callback is fed straight to a fresh WeiboActivity as the fragment of the oob URL,
		// with no server call.
		for (String[] callback : callbacks) {
			a = Robolectric.buildActivity(WeiboActivity.class).setup().get();
			WebView web = (WebView) a.findViewById(R.id.vision_login_weibo_webview);
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
					"http://user.vision.ixraren.com/v1/account/oob.api#" + callback[0]));
			assertEquals(callback[1], ShadowToast.getTextOfLatestToast());
			// The stored token survives every malformed or foreign callback.
			assertEquals(VisionServer.OTHER_TOKEN, AccessTokenFactory.getInstace().getValue(app));
		}
	}
}

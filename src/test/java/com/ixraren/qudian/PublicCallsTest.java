/*
 * Robolectric tests that drive factories, UI helpers and activities against a stub server. Factory
 * calls go through HttpFactoryBaseTest.call, which gives back the parsed result or the error text.
 * server.count reports how many requests reached a host and path, so tests can check caching and
 * request totals. State shared with the app, such as the image cache and the static activity list,
 * is either kept apart with unique URLs or checked directly.
 */
package com.ixraren.qudian;

import static com.ixraren.qudian.data.HttpFactoryBaseTest.call;
import static com.ixraren.qudian.stub.VisionServer.DEMO_TOKEN;
import static com.ixraren.qudian.stub.VisionServer.DEMO_UID;
import static com.ixraren.qudian.stub.VisionServer.OTHER_TOKEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixraren.qudian.data.account.BindFactory;
import com.ixraren.qudian.data.account.UnBindFactory;
import com.ixraren.qudian.data.config.CatalogFactory;
import com.ixraren.qudian.data.config.CatalogInfo;
import com.ixraren.qudian.data.controls.AsyncImageView;
import com.ixraren.qudian.data.user.MiniUserInfo;
import com.ixraren.qudian.data.user.RecommendUserFactory;
import com.ixraren.qudian.ui.data.ShareInfo;
import com.ixraren.qudian.ui.login.LoginActivity;
import com.ixraren.qudian.ui.vision.ShareAdapter;
import com.ixraren.qudian.utils.DateTimeUtils;
import com.ixraren.qudian.utils.VisionUtils;

import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PublicCallsTest extends VisionTestCase {

	@Test
	public void bindAndUnbind() throws Exception {
		// The expected results come from the stub server's data for the other account.
		assertTrue(call(new BindFactory(), OTHER_TOKEN, "tqq").result.isResult());
		// the weibo sign-in account belongs to the demo user
		assertFalse(call(new BindFactory(), OTHER_TOKEN, "weibo").result.isResult());
		assertTrue(call(new UnBindFactory(), OTHER_TOKEN, "tqq").result.isResult());
		// Unbinding a second time gives false, because the first unbind already removed the link.
		assertFalse(call(new UnBindFactory(), OTHER_TOKEN, "tqq").result.isResult());
		// A bad token gets a non-2xx answer with an error body, so the call reports that text
		// instead of a result.
		assertEquals("请先登录", call(new UnBindFactory(), "bad-token", "weibo").error);
		// All five calls above go to the account path, so the count shows none was skipped or
		// repeated.
		assertEquals(5, server.count("user.vision.ixraren.com /v1/account/"));
	}

	@Test
	public void catalogsAndRecommendedUsers() throws Exception {
		// The catalog call takes no parameters; the test checks the size and the first and last
		// entries.
		ArrayList<CatalogInfo> cats = call(new CatalogFactory()).result;
		assertEquals(7, cats.size());
		assertEquals(1, cats.get(0).getId());
		assertEquals("搞笑", cats.get(0).getName());
		assertEquals("http://img.vision.ixraren.com/menu-catalog-1.png", cats.get(0).getImage());
		assertEquals(7, cats.get(6).getId());

		List<String> ids = new ArrayList<String>();
		for (MiniUserInfo u : call(new RecommendUserFactory(), DEMO_UID, DEMO_TOKEN).result) {
			ids.add(u.getId());
		}
		// everyone the demo user doesn't follow yet
		assertEquals("[1006, 1007, 1008, 1009, 1010, 1011, 1012]", ids.toString());
	}

	@Test
	public void shareAdapterListsThreeTargets() {
		ShareAdapter adapter = new ShareAdapter(app);
		assertEquals(3, adapter.getCount());
		int[] names = { R.string.vision_detail_shareweixin, R.string.vision_detail_shareweixintimeline,
				R.string.vision_detail_sharequick };
		// The third target reuses WEIXIN with a label of its own.
		ShareInfo.ShareType[] types = { ShareInfo.ShareType.WEIXIN, ShareInfo.ShareType.WEIXINTIMELINE,
				ShareInfo.ShareType.WEIXIN };
		for (int i = 0; i < 3; i++) {
			ShareInfo info = (ShareInfo) adapter.getItem(i);
			assertEquals(types[i], info.getShareType());
			assertEquals(app.getString(names[i]), info.getShareName());
			// Each row is a TextView showing the target's name.
			TextView row = (TextView) adapter.getView(i, null, new FrameLayout(app));
			assertEquals(info.getShareName(), row.getText().toString());
		}
	}

	@Test
	@SuppressWarnings("removal")
	public void quitAppFinishesEveryActivityAndExits() throws Exception {
		// setup runs each activity through onCreate, so both join BaseActivity's list.
		LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
		LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
		VisionUtils.quitApp(second);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.vision_quit_app), shadowOf(dialog).getMessage().toString());
		// Showing the dialog finishes nothing yet.
		assertFalse(first.isFinishing());

		// System.exit would end the test JVM: a security manager turns it into an exception
		final int[] status = { -1 };
		SecurityManager guard = new SecurityManager() {
			// Every other permission is allowed, so the test keeps running with the manager
			// installed.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				// Records the code, then throws so that System.exit returns control to the test.
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		};
		System.setSecurityManager(guard);
		try {
			// idle runs whatever was posted to the main looper, so the exit has to happen inside
			// this try.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Reached only if no exit was attempted.
			fail("no exit");
		} catch (SecurityException expected) {
		} finally {
			// Removed in finally, so later tests run without the guard.
			System.setSecurityManager(null);
		}
		// Exit status 0, and both activities were finished as well.
		assertEquals(0, status[0]);
		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
	}

	@Test
	public void nowDateTimeIsNow() throws Exception {
		String now = DateTimeUtils.getNowDateTime();
		// The format yyyy-MM-dd HH:mm:ss is checked first by pattern, then by parsing.
		assertTrue(now, now.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		long t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(now).getTime();
		// Parses in the default time zone and must land within 5 seconds of the test's clock.
		assertTrue(now, Math.abs(System.currentTimeMillis() - t) < 5000);
	}

	@Test
	public void asyncImageViewLoadsThroughTheCacheOrFromResources() throws Exception {
		// nanoTime makes the name unique, so neither the memory cache nor the disk cache can
		// already hold it.
		String name = "/t4-unique-" + System.nanoTime() + ".png", url = "http://img.vision.ixraren.com" + name;
		AsyncImageView first = new AsyncImageView(app);
		first.setImageUrl(url);
		waitFor(() -> bitmap(first) != null);
		assertEquals(64, bitmap(first).getWidth());
		assertEquals(48, bitmap(first).getHeight());

		AsyncImageView second = new AsyncImageView(app);
		// A second view for the same URL is served from a cache, so the server sees one request in
		// all.
		second.setImageUrl(url);
		waitFor(() -> bitmap(second) != null);
		assertEquals(64, bitmap(second).getWidth());
		assertEquals(1, server.count("img.vision.ixraren.com " + name));

		AsyncImageView res = new AsyncImageView(app);
		// A string of digits is taken as a resource id and set at once, with no worker task.
		res.setImageUrl("" + R.drawable.icon_login);
		assertEquals(R.drawable.icon_login, shadowOf(res.getDrawable()).getCreatedFromResId());
		assertNull(res.getBitmapWorkerTask());
	}

	private static Bitmap bitmap(AsyncImageView view) {
		// Null until a bitmap is set, which keeps waitFor polling.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}
}

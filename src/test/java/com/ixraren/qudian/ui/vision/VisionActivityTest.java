/*
 * Drives the video feed screen end to end under Robolectric against the stub VisionServer. Each
 * test builds the activity and waits until the feed and both side-menu lists have adapters with
 * data. It then taps rows, drags views or calls the activity's listeners directly, and checks both
 * the rows shown and the query strings the server recorded. The helpers convert between data rows
 * and adapter positions, which are shifted by one because position 0 is skipped as a header.
 */
package com.ixraren.qudian.ui.vision;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.JsonReader;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixraren.qudian.R;
import com.ixraren.qudian.VisionTestCase;
import com.ixraren.qudian.data.config.MenuInfo;
import com.ixraren.qudian.data.config.MenuInfo.MenuType;
import com.ixraren.qudian.data.controls.AsyncImageView;
import com.ixraren.qudian.data.user.UserInfo;
import com.ixraren.qudian.data.video.VideoInfo;
import com.ixraren.qudian.stub.VisionServer;
import com.ixraren.qudian.ui.login.LoginActivity;
import com.ixraren.qudian.ui.setting.SettingActivity;
import com.ixraren.qudian.utils.DateTimeUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class VisionActivityTest extends VisionTestCase {
	/**
	 * Only open() assigns these, so a test that never calls it must not use the helpers that read
	 * them.
	 */
	private VisionActivity a;
	private PullToRefreshListView ptr;
	private ListView feed, users, catalogs;

	private void open() throws Exception {
		// setup() runs the full create, start and resume cycle; the feed and the two menus then
		// load independently, so all three are awaited together.
		a = Robolectric.buildActivity(VisionActivity.class).setup().get();
		ptr = (PullToRefreshListView) a.findViewById(R.id.vision_content_list);
		feed = ptr.getRefreshableView();
		users = (ListView) a.findViewById(R.id.vision_menu_userList);
		catalogs = (ListView) a.findViewById(R.id.vision_menu_catalogList);
		waitFor(() -> rows() > 0 && users.getAdapter() != null && catalogs.getAdapter() != null);
	}

	private int rows() {
		// Counts only data rows, leaving out the header and footer views the pull-to-refresh list
		// adds, and returns 0 until an adapter exists so waitFor can poll it safely.
		return feed.getAdapter() == null ? 0 : feed.getAdapter().getCount() - feed.getHeaderViewsCount() - feed.getFooterViewsCount();
	}

	private VideoInfo video(int row) {
		// Data row 0 sits at adapter position 1, behind the header.
		return (VideoInfo) feed.getItemAtPosition(row + 1);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private String title() {
		return text(a.getWindow().getDecorView(), R.id.vision_head_title);
	}

	/**
	 * Starts at position 1 to skip the header, and maps MenuInfo rows to their names so catalog
	 * lists compare as plain strings while user rows compare as MenuType values.
	 */
	private List<Object> items(ListView l) {
		List<Object> out = new ArrayList<>();
		for (int i = 1; i < l.getCount(); i++) {
			Object o = l.getItemAtPosition(i);
			out.add(o instanceof MenuInfo ? ((MenuInfo) o).getName() : o);
		}
		return out;
	}

	private void tap(ListView l, Object item) {
		// indexOf gives -1 when the item is absent, so pos becomes 0 and the assertion fails with
		// the item's name instead of clicking the header.
		int pos = items(l).indexOf(item) + 1;
		assertTrue(item + " missing", pos > 0);
		l.performItemClick(null, pos, l.getItemIdAtPosition(pos));
	}

	private String last(String part) {
		// Scans every recorded request and keeps the last match, so this returns the newest
		// request containing part, or null if there is none.
		String found = null;
		for (String r : server.requests()) {
			found = r.contains(part) ? r : found;
		}
		return found;
	}

	/** Switches the feed from the menu and waits for the new list's request. */
	private String switchTo(ListView l, Object item, String api) throws Exception {
		// Counting first tells the new request apart from earlier ones to the same path, and
		// waiting on rows() as well makes sure the replaced adapter already holds data.
		int before = server.count(api);
		tap(l, item);
		waitFor(() -> server.count(api) > before && rows() > 0);
		return last(api);
	}

	private static void drag(View v, float x0, float y0, float x1, float y1) {
		// Sends down, then 20 evenly spaced moves 10 ms apart, then up at 300 ms; from (100,50) to
		// (100,450), each move advances y by 20 px.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 20; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 20, y0 + (y1 - y0) * i / 20, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	@Test
	public void loggedOutStartShowsPopularRowsLoginRowAndPublicMenus() throws Exception {
		open();
		assertEquals("热门", title());
		// The first load has no cursor on either side, so both ids are 0.
		assertTrue(last("/video/popular.api").contains("since_id=0&max_id=0"));
		assertEquals(30, rows());
		VideoInfo v = video(0);
		// Position 1 builds the row for video(0).
		View row = feed.getAdapter().getView(1, null, feed);
		// A feed shared through a connection has no user, so the sharer falls back to the
		// connection's name.
		String sharer = v.getFeed().getUser() != null ? v.getFeed().getUser().getName()
				: v.getFeed().getConnection().getName();
		String from = text(row, R.id.vision_content_feed_from);
		assertTrue(from, from.startsWith(sharer + " ") && from.contains("分享自"));
		assertTrue(v.getShared_count() > 0 && v.getLiked_count() > 0 && v.getPlay_count() > 0);
		assertEquals(v.getShared_count() + "|" + v.getLiked_count() + "|" + v.getPlay_count() + "次播放|"
				+ DateTimeUtils.getVideoDuration(v.getDuration()), text(row, R.id.vision_content_share_count) + "|"
				+ text(row, R.id.vision_content_liked_count) + "|" + text(row, R.id.vision_content_play_count) + "|"
				+ text(row, R.id.vision_content_total_time));
		AsyncImageView cover = (AsyncImageView) row.findViewById(R.id.vision_content_video_image);
		// The cover loads asynchronously, so the test waits for a real bitmap before reading the
		// URL its worker task fetched.
		waitFor(() -> cover.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cover.getDrawable()).getBitmap() != null);
		assertEquals("http://" + VisionServer.IMG_HOST + "/cover-" + v.getId() + ".png", cover.getBitmapWorkerTask().url);

		assertEquals(List.of(MenuType.LOGIN), items(users));
		assertEquals(List.of("热门", "趣点精选", "搞笑", "音乐", "体育", "游戏", "科技", "动漫"), items(catalogs));

		tap(users, MenuType.LOGIN);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Opening login also finishes this screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void failedLoadsToastContentAndMenuFailures() throws Exception {
		// With the server stopped before the build, the feed load and the menu load both fail, and
		// each shows its own toast.
		server.stop();
		a = Robolectric.buildActivity(VisionActivity.class).setup().get();
		String content = a.getString(R.string.vision_content_fail), menu = a.getString(R.string.vision_menu_fail);
		waitFor(() -> ShadowToast.showedToast(content) && ShadowToast.showedToast(menu));
	}

	@Test
	public void pullAsksNewerFromFirstCursorAndListEndAppendsOlderPage() throws Exception {
		open();
		// Cursors of the first and last rows of the initial 30-row page.
		String first = video(0).getCursor_id(), lastCursor = video(29).getCursor_id();
		// Posting a share through the stub gives the feed exactly one newer video, id 3050.
		http("http://feed.vision.ixraren.com/v1/feed/create.api", "uid=" + VisionServer.DEMO_UID + "&access_token="
				+ VisionServer.DEMO_TOKEN + "&video_id=3050&text=");

		// A 400 px downward drag near the top triggers pull-to-refresh, which asks only for items
		// newer than the first cursor.
		drag(ptr, 100, 50, 100, 450);
		waitFor(() -> rows() == 31);
		assertTrue(last("/popular.api").contains("since_id=" + first + "&max_id=0"));
		assertEquals("3050", video(0).getId());

		feed.setSelection(feed.getCount() - 2);
		// Idling lets the list lay out at the new selection before the scroll-idle callback is
		// delivered by hand so the last-item listener fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(feed.getLastVisiblePosition() >= feed.getCount() - 2);
		ptr.onScrollStateChanged(feed, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows() == 61);
		assertTrue(last("/popular.api").contains("since_id=0&max_id=" + lastCursor));
		// After the pull, index 30 still holds the old last row, and the appended page starts
		// below it with older cursors.
		assertEquals(lastCursor, video(30).getCursor_id());
		assertTrue(Long.parseLong(video(31).getCursor_id()) < Long.parseLong(lastCursor));
	}

	// A load asked while another runs is dropped, and the running one keeps its end of the list.
	@Test
	@SuppressWarnings("unchecked")
	public void loadAskedWhileAnotherRunsKeepsTheRunningDirection() throws Exception {
		open();
		String first = video(0).getCursor_id(), lastCursor = video(29).getCursor_id();
		// Both listeners are read from the activity's private fields, so loads in either direction
		// can be requested back to back without gestures.
		OnRefreshListener<ListView> pull = (OnRefreshListener<ListView>) field(a, "dragListViewRefreshListener");
		OnLastItemVisibleListener end = (OnLastItemVisibleListener) field(a, "dragListViewLastItemListener");
		end.onLastItemVisible();
		pull.onRefresh(ptr);
		// End-of-list asked first, so only the older page is appended (30 + 30 rows) and the top
		// cursor stays unchanged.
		waitFor(() -> rows() == 60);
		assertEquals(first, video(0).getCursor_id());
		assertTrue(Long.parseLong(video(30).getCursor_id()) < Long.parseLong(lastCursor));

		http("http://feed.vision.ixraren.com/v1/feed/create.api", "uid=" + VisionServer.DEMO_UID + "&access_token="
				+ VisionServer.DEMO_TOKEN + "&video_id=3050&text=");
		pull.onRefresh(ptr);
		end.onLastItemVisible();
		waitFor(() -> rows() == 61);
		assertEquals("3050", video(0).getId());
		// Three popular requests in all (initial, older, newer): each load dropped while another
		// ran never reached the server.
		assertEquals(3, server.count("/popular.api"));
	}

	// Rows from 2 on stand for the OK connections in their order, whatever stands between them;
	// a recycled feed row shows only its own video's liked friends.
	@Test
	public void menuRowsFollowOkConnectionsAndRecycledRowsTheirFriends() throws Exception {
		// renren is listed first but disabled; weibo and tqq are ok.
		UserInfo u = new UserInfo().createUserInfo(new JsonReader(new StringReader("{\"id\":\"1\",\"connections\":["
				+ "{\"type\":\"renren\",\"status\":\"disabled\"},{\"type\":\"weibo\",\"status\":\"ok\"},"
				+ "{\"type\":\"tqq\",\"status\":\"ok\"}]}")));
		UserInfoAdapter menu = new UserInfoAdapter(app, u);
		// Rows 0 and 1 come first, then one row for each ok connection, so the disabled renren
		// gets none and the count is 4.
		assertEquals(4, menu.getCount());
		assertEquals(List.of(MenuType.SINA, MenuType.TENCENT), List.of(menu.getItem(2), menu.getItem(3)));
		assertEquals(app.getString(R.string.vision_login_tqq), text(menu.getView(3, null, null), R.id.vision_menu_catalog));

		login();
		open();
		int many = -1, few = -1;
		for (int i = 0; i < rows(); i++) {
			int n = video(i).getLiked_friends().size();
			// many ends as the first row with several liked friends; few ends as the last row with
			// exactly one.
			many = n > 1 && many < 0 ? i : many;
			few = n == 1 ? i : few;
		}
		assertTrue(many >= 0 && few >= 0);
		View row = feed.getAdapter().getView(many + 1, null, feed);
		// Rebinding the same view to the one-friend video must hide the extra friend slots left
		// visible by the first bind.
		feed.getAdapter().getView(few + 1, row, feed);
		ViewGroup slots = (ViewGroup) row.findViewById(R.id.vision_content_liked_friends_imageslayout);
		int shown = 0;
		for (int i = 0; i < slots.getChildCount(); i++) {
			shown += slots.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, shown);
	}

	@Test
	public void catalogAndSharedEntriesSwitchFeedAndTitle() throws Exception {
		open();
		String req = switchTo(catalogs, "搞笑", "/video/catalog.api");
		// 搞笑 maps to catalog_id 1, and the stub serves 11 rows for it.
		assertTrue(req, req.contains("since_id=0&max_id=0") && req.contains("catalog_id=1&"));
		assertEquals("搞笑", title());
		assertEquals(11, rows());

		req = switchTo(catalogs, "趣点精选", "/video/user_shares.api");
		// 趣点精选 loads the shares of the editor account rather than a catalog.
		assertTrue(req, req.contains("uid=" + VisionServer.EDITOR_UID + "&"));
		assertEquals("趣点精选", title());
		assertEquals("趣点精选", video(0).getFeed().getUser().getName());
	}

	@Test
	public void loggedInMenuUserRowsSwitchFeedsReloadAndOpenSettings() throws Exception {
		login();
		open();
		assertEquals("趣点", title());
		// A logged-in start loads the home feed once instead of popular.
		assertEquals(1, server.count("/video/home.api"));
		assertEquals(List.of(MenuType.PERSONAL, MenuType.QUDIAN, MenuType.SINA), items(users));
		assertEquals(10, items(catalogs).size());
		assertTrue(items(catalogs).containsAll(List.of("好友分享", "猜你喜欢")));

		String req = switchTo(users, MenuType.SINA, "/video/connection.api");
		assertTrue(req, req.contains("type=weibo&uid=" + VisionServer.DEMO_UID + "&access_token="
				+ VisionServer.DEMO_TOKEN));
		assertEquals("新浪微博", title());
		switchTo(users, MenuType.QUDIAN, "/video/home.api");
		assertEquals("趣点", title());

		View menuScroll = a.findViewById(R.id.vision_menu_scrollview);
		// Pulling the menu down reloads both the menu config and the user, taking each request
		// count from 1 to 2.
		drag(menuScroll, 100, 50, 100, 450);
		waitFor(() -> server.count("/config/get.api?type=prettymenu") == 2 && server.count("/user/show.api") == 2
				&& catalogs.getAdapter() != null && users.getAdapter() != null);

		a.findViewById(R.id.vision_menu_setting).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), i.getComponent().getClassName());
		// Settings receives the logged-in user as a serializable extra under this key.
		UserInfo u = (UserInfo) i.getSerializableExtra("com.ixraren.qudian.settingactivity");
		assertEquals(VisionServer.DEMO_UID, u.getId());
		assertEquals(2, u.getConnections().size());
	}

	@Test
	public void sideMenuTogglesByHeadImageAndHorizontalSwipe() throws Exception {
		open();
		SlidingMenu sm = a.getSlidingMenu();
		View head = a.findViewById(R.id.vision_head_image);
		head.performClick();
		assertTrue(sm.isMenuShowing());
		head.performClick();
		assertFalse(sm.isMenuShowing());

		int w = sm.getWidth();
		assertTrue(w > 100);
		// A left-to-right swipe across nearly the full width opens the menu; the 10 px vertical
		// drift keeps the gesture horizontal.
		drag(sm, 20, 200, w - 20, 210);
		assertTrue(sm.isMenuShowing());
		drag(sm, w - 5, 200, 5, 210);
		assertFalse(sm.isMenuShowing());
	}
}

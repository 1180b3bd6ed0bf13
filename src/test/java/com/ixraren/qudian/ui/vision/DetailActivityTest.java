/*
 * Tests DetailActivity as reached from the home screen. open builds VisionActivity, waits for its
 * video rows and its menu's user list, and taps the first video that a predicate accepts. It then
 * sets up DetailActivity from the started intent, with VisionActivity.selectedVideo holding the
 * tapped video. The detail list holds a header view, the video's shared feeds five per page, then
 * a loading footer, and reaching the end through onScroll fetches the next page. The tests cover
 * paging and retry, logged-out prompts, like and unlike, sending and quick sharing, and WeChat
 * sharing by installed version. They also cover play links resolved through a hidden WebView,
 * player controls and errors, full screen, volume keys and the orientation sensor.
 */
package com.ixraren.qudian.ui.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixraren.qudian.R;
import com.ixraren.qudian.VisionTestCase;
import com.ixraren.qudian.data.feed.FeedInfo;
import com.ixraren.qudian.data.video.VideoInfo;
import com.ixraren.qudian.stub.VisionServer;
import com.ixraren.qudian.ui.login.LoginActivity;
import com.ixraren.qudian.utils.Constants;
import com.ixraren.qudian.utils.VisionUtils;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class DetailActivityTest extends VisionTestCase {
	/**
	 * The demo user's query parameters, in the order the app sends them, so server.count
	 * substrings match exactly.
	 */
	private static final String AUTH = "uid=1001&access_token=" + VisionServer.DEMO_TOKEN;

	/**
	 * Kept so the last test can drive the screen through pause, stop and destroy.
	 */
	private ActivityController<DetailActivity> detail;

	/** Opens the home screen, waits for its rows and taps the first video that pick accepts. */
	private DetailActivity open(Predicate<VideoInfo> pick) throws Exception {
		VisionActivity home = Robolectric.buildActivity(VisionActivity.class).setup().get();
		ListView rows = ((PullToRefreshListView) home.findViewById(R.id.vision_content_list)).getRefreshableView();
		ListView users = home.findViewById(R.id.vision_menu_userList);
		waitFor(() -> rows.getCount() > 3 && users.getAdapter() != null);
		// The search starts at position 1 and has no upper bound. pick must accept a loaded row,
		// or getItemAtPosition fails past the end.
		int pos = 1;
		while (!pick.test((VideoInfo) rows.getItemAtPosition(pos))) {
			pos++;
		}
		// Passes a null view: the home screen's click handler works from the position alone.
		rows.performItemClick(null, pos, pos);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		detail = Robolectric.buildActivity(DetailActivity.class, intent).setup();
		return detail.get();
	}

	private static void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static View head(DetailActivity d) {
		ListView list = d.findViewById(R.id.vision_detail_list);
		// Position 0 is the header. Feeds start at position 1, which is why feedText adds one.
		return list.getAdapter().getView(0, null, list);
	}

	private static String feedText(DetailActivity d, int i) {
		ListView list = d.findViewById(R.id.vision_detail_list);
		return ((FeedInfo) list.getItemAtPosition(i + 1)).getText();
	}

	private static int likeIcon(DetailActivity d) {
		ImageView like = head(d).findViewById(R.id.vision_detail_likedImage);
		// getCreatedFromResId tells which drawable resource the like icon shows: detail_like or
		// detail_liked.
		return shadowOf(like.getDrawable()).getCreatedFromResId();
	}

	private static void shareItem(DetailActivity d, int item) {
		d.findViewById(R.id.vision_detail_submit_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The share dialog always has three items. Items 0 and 1 are the WeChat scenes, and item 2
		// is the quick share.
		assertEquals(3, shadowOf(dialog).getItems().length);
		shadowOf(dialog).clickOnItem(item);
	}

	private void wechat(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = WXAPIFactory.WECHAT_PACKAGE;
		info.versionCode = versionCode;
		// Installing the same package name again replaces the previous versionCode.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private static void rotate(DetailActivity d, int orientation) {
		Configuration c = new Configuration(d.getResources().getConfiguration());
		c.orientation = orientation;
		// Calls onConfigurationChanged directly, as the system would after a real rotation.
		d.onConfigurationChanged(c);
	}

	// The header (logged in: the feed's text, author and time), liked avatars and count,
	// shared count, the shared feeds, and paging at the list end.
	@Test
	public void detailShowsTheVideoAndPagesItsShares() throws Exception {
		login();
		// Video 3004 starts with 4 shares, so 8 more give 12, with t8 newest.
		for (int i = 1; i <= 8; i++) { // video 3004: 4 seeded shares + 8
			http("http://feed.vision.ixraren.com/v1/feed/create.api", AUTH + "&video_id=3004&text=t" + i);
		}
		// Accepting any video opens the first row, which the next line shows is 3004.
		DetailActivity d = open(v -> true);
		assertEquals("3004", VisionActivity.selectedVideo.getId());
		View head = head(d);
		assertEquals("t8", text(head, R.id.vision_detail_description));
		assertEquals("小演", text(head, R.id.vision_detail_list_head_name));
		assertFalse(text(head, R.id.vision_detail_list_head_time).isEmpty());
		assertEquals(View.VISIBLE, head.findViewById(R.id.vision_detail_list_head_layout).getVisibility());
		// The liked count is shown as the number followed by 人, with one avatar per liked user.
		assertEquals("3人", text(head, R.id.vision_detail_list_head_likedcount));
		assertEquals(3, ((ViewGroup) head.findViewById(R.id.vision_detail_list_head_likedImage_layout)).getChildCount());
		assertEquals("12人", text(head, R.id.vision_detail_list_head_sharedcount));
		ListView list = d.findViewById(R.id.vision_detail_list);
		// 7 rows: 1 header, 5 feeds of the first page, 1 footer. Feeds are newest first, so the
		// page runs from t8 down to t4.
		assertEquals(7, list.getCount()); // header + 5 shares + footer
		assertEquals("t8", feedText(d, 0));
		assertEquals("t4", feedText(d, 4));

		// first=0, visible=7, total=7 means the last row is visible, which asks for page 2. The
		// second call arrives while that page is still loading and sends nothing, as the count of
		// 1 below shows.
		d.onScroll(list, 0, 7, 7);
		d.onScroll(list, 0, 7, 7); // while page 2 is loading
		// 12 = 7 + 5 new feeds, starting with t3.
		waitFor(() -> list.getCount() == 12);
		assertEquals(1, server.count("by_video.api"));
		assertEquals("t3", feedText(d, 5));
		// Here 5 + 7 reaches the total of 12, so page 3 is asked for. It holds the last 2 of the
		// 12 shares, which gives 14 rows.
		d.onScroll(list, 5, 7, 12);
		waitFor(() -> list.getCount() == 14);
		// Pages are numbered from 1 and requested with count=5. Each page was asked for exactly
		// once.
		assertEquals(1, server.count("by_video.api?platform=aphone&version=1.0&video_id=3004&page=2&count=5"));
		assertEquals(1, server.count("by_video.api?platform=aphone&version=1.0&video_id=3004&page=3&count=5"));
	}

	// A page that failed to load is asked for again at the next end of the list, not skipped.
	@Test
	public void failedPageIsAskedAgain() throws Exception {
		// One new share makes 5, so the first page is full and reaching the footer asks for page
		// 2.
		http("http://feed.vision.ixraren.com/v1/feed/create.api", AUTH + "&video_id=3004&text=t"); // 5 shares
		DetailActivity d = open(v -> true);
		ListView list = d.findViewById(R.id.vision_detail_list);
		String port = System.getProperty("http.proxyPort");
		// Port 1 makes every request fail to connect, so nothing reaches the server.
		System.setProperty("http.proxyPort", "1"); // the network is down
		View loading = d.findViewById(R.id.vision_loadding_foot_progressbar);
		d.onScroll(list, 0, 7, 7);
		// The footer's progress bar is shown while a page loads and hidden again when it fails.
		assertEquals(View.VISIBLE, loading.getVisibility());
		waitFor(() -> loading.getVisibility() == View.GONE);
		System.setProperty("http.proxyPort", port);
		d.onScroll(list, 0, 7, 7);
		// Settling lets any stray request arrive. Exactly one page-2 request is then counted, from
		// the retry, because the failed attempt never reached the server.
		settle();
		assertEquals(1, server.count("video_id=3004&page=2&"));
	}

	// Logged out (popular): the title stands in for an empty description, no author row; liking,
	// sending and the quick share ask to log in, and confirming opens LoginActivity.
	@Test
	public void loggedOutShowsTheTitleAndAsksToLogIn() throws Exception {
		// Picks a video with an empty description, so the header has to show the title instead.
		DetailActivity d = open(v -> v.getDescription().isEmpty());
		View head = head(d);
		assertEquals(VisionActivity.selectedVideo.getTitle(), text(head, R.id.vision_detail_description));
		assertEquals(View.GONE, head.findViewById(R.id.vision_detail_list_head_layout).getVisibility());
		String ask = app.getString(R.string.vision_must_login);
		head.findViewById(R.id.vision_detail_likedImage).performClick();
		assertEquals(ask, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The negative button just dismisses the dialog; nothing is sent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		d.findViewById(R.id.vision_detail_send_button).performClick();
		assertEquals(ask, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shareItem(d, 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ask, shadowOf(dialog).getMessage());
		// The positive button opens LoginActivity and finishes the detail screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		assertTrue(d.isFinishing());
		// None of the three prompts sent a like or a create request.
		assertEquals(0, server.count("like.api") + server.count("create.api"));
	}

	// Like (icon, toast, count +1, own avatar), unlike, and a false result.
	@Test
	public void likeAndUnlike() throws Exception {
		login();
		// Picks a video the demo user has not liked, so the first click is a like.
		DetailActivity d = open(v -> !v.isLiked_by());
		VideoInfo video = VisionActivity.selectedVideo;
		int n = video.getLiked_count();
		View head = head(d);
		View like = head.findViewById(R.id.vision_detail_likedImage);
		ViewGroup avatars = head.findViewById(R.id.vision_detail_list_head_likedImage_layout);
		int shown = avatars.getChildCount();
		assertEquals(R.drawable.detail_like, likeIcon(d));

		like.performClick();
		// The one like request counted below shows the second click sent nothing.
		like.performClick(); // ignored while the first one is loading
		// The icon flips at once, before the server has answered.
		assertEquals(R.drawable.detail_liked, likeIcon(d));
		waitToast(app.getString(R.string.vision_detail_liked));
		assertEquals(1, server.count("/video/like.api?platform=aphone&version=1.0&video_id=" + video.getId() + "&" + AUTH));
		// Count and avatars both grow by one: the demo user's own avatar is added.
		assertEquals((n + 1) + "人", text(head, R.id.vision_detail_list_head_likedcount));
		assertEquals(shown + 1, avatars.getChildCount());

		like.performClick();
		assertEquals(R.drawable.detail_like, likeIcon(d));
		waitToast(app.getString(R.string.vision_detail_unliked));
		assertEquals(1, server.count("/video/unlike.api"));
		assertEquals(n + "人", text(head, R.id.vision_detail_list_head_likedcount));
		assertEquals(shown, avatars.getChildCount());

		// liked meanwhile elsewhere: the server answers false
		http("http://video.vision.ixraren.com/v1/video/like.api?video_id=" + video.getId() + "&" + AUTH, null);
		like.performClick();
		// A false result restores the icon and leaves the count at n.
		waitToast(app.getString(R.string.vision_detail_likedfail));
		assertEquals(R.drawable.detail_like, likeIcon(d));
		assertEquals(n + "人", text(head, R.id.vision_detail_list_head_likedcount));

		// liked before the screen opened, and by another user since: the own avatar goes
		String other = "video_id=" + video.getId() + "&uid=" + VisionServer.OTHER_UID + "&access_token=" + VisionServer.OTHER_TOKEN;
		// Unliking first lets the following like count again and places the other user first in
		// liked_users.
		http("http://video.vision.ixraren.com/v1/video/unlike.api?" + other, null);
		http("http://video.vision.ixraren.com/v1/video/like.api?" + other, null);
		d = open(v -> v.getId().equals(video.getId()));
		VideoInfo liked = VisionActivity.selectedVideo;
		avatars = head(d).findViewById(R.id.vision_detail_list_head_likedImage_layout);
		int before = avatars.getChildCount();
		assertEquals(VisionServer.OTHER_UID, liked.getLiked_users().get(0).getId());
		// The video opens liked by the demo user, so this click unlikes it. Only the demo user's
		// avatar is removed, while the other user stays first.
		head(d).findViewById(R.id.vision_detail_likedImage).performClick();
		waitToast(app.getString(R.string.vision_detail_unliked));
		assertEquals(VisionServer.OTHER_UID, liked.getLiked_users().get(0).getId());
		assertFalse(liked.getLiked_users().stream().anyMatch(u -> u.getId().equals(VisionServer.DEMO_UID)));
		assertEquals(before - 1, avatars.getChildCount());
	}

	// A comment is sent and goes on top; the server's error is shown; the quick share.
	@Test
	public void shareWithTextErrorAndQuickShare() throws Exception {
		login();
		DetailActivity d = open(v -> true);
		// The shared count before sharing, to compare with after each send.
		int n = VisionActivity.selectedVideo.getShared_count();
		View head = head(d);
		ListView list = d.findViewById(R.id.vision_detail_list);
		int rows = list.getCount();
		EditText edit = d.findViewById(R.id.vision_detail_submit_text);
		assertTrue(edit.requestFocus());
		// The send button is visible once the text field has focus.
		assertEquals(View.VISIBLE, d.findViewById(R.id.vision_detail_send_button).getVisibility());
		edit.setText("好看 & 好玩");
		d.findViewById(R.id.vision_detail_send_button).performClick();
		waitToast(app.getString(R.string.vision_detail_share));
		// The text is form-encoded the way URLEncoder does it in UTF-8, and other fields follow it
		// after an ampersand.
		assertEquals(1, server.count("/feed/create.api platform=aphone&version=1.0&" + AUTH + "&video_id="
				+ VisionActivity.selectedVideo.getId() + "&text=" + URLEncoder.encode("好看 & 好玩", "UTF-8") + "&"));
		// The new feed goes on top of the list, just below the header.
		assertEquals("好看 & 好玩", feedText(d, 0));
		assertEquals(rows + 1, list.getCount());
		assertEquals((n + 1) + "人", text(head, R.id.vision_detail_list_head_sharedcount));
		// A successful send clears the field.
		assertEquals("", edit.getText().toString());

		edit.setText("长".repeat(141));
		d.findViewById(R.id.vision_detail_send_button).performClick();
		// 141 characters, one over the limit the toast names. The toast appears and nothing is
		// added to the list.
		waitToast("分享内容不能超过140字");
		assertEquals(rows + 1, list.getCount());

		edit.setText("");
		// The quick share sends an empty text, and the feed shows up on top with that empty text.
		shareItem(d, 2);
		waitFor(() -> list.getCount() == rows + 2);
		assertEquals(1, server.count("&text=&ref_feed_id="));
		assertEquals("", feedText(d, 0));
		assertEquals((n + 2) + "人", text(head, R.id.vision_detail_list_head_sharedcount));
	}

	// The app registers with an installed WeChat at start; the share dialog's
	// WeChat items without WeChat, with a recent one and an old one.
	@Test
	public void shareToWechat() throws Exception {
		// This versionCode is accepted for both WeChat items.
		wechat(0x21020001);
		DetailActivity d = open(v -> true);
		VideoInfo video = VisionActivity.selectedVideo;
		// With WeChat installed, opening the app sends the register broadcast carrying the app id.
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> WXAPIFactory.ACTION_REGISTER.equals(i.getAction())
				&& Constants.WX_APP_ID.equals(i.getStringExtra(WXAPIFactory.EXTRA_APP_ID))));
		shadowOf(app.getPackageManager()).removePackage(WXAPIFactory.WECHAT_PACKAGE);
		shareItem(d, 0);
		// With the package removed, the share item only toasts.
		assertEquals(app.getString(R.string.vision_detail_weixinunstall), ShadowToast.getTextOfLatestToast());

		wechat(0x21020001);
		for (int scene = 0; scene < 2; scene++) {
			shareItem(d, scene);
			Intent sent = shadowOf(app).getNextStartedActivity();
			assertEquals(WXAPIFactory.ACTION_SEND, sent.getAction());
			assertEquals(WXAPIFactory.WECHAT_PACKAGE, sent.getPackage());
			// The scene extra equals the dialog item's index, 0 or 1.
			assertEquals(scene, sent.getIntExtra(WXAPIFactory.EXTRA_SCENE, -1));
			assertEquals(VisionUtils.formatVisionUrl(video.getId()), sent.getStringExtra(WXAPIFactory.EXTRA_VIDEO_URL));
			assertEquals(video.getTitle(), sent.getStringExtra(WXAPIFactory.EXTRA_TITLE));
			// A thumbnail is always attached, as a non-empty byte array.
			assertTrue(sent.getByteArrayExtra(WXAPIFactory.EXTRA_THUMB_DATA).length > 0);
		}

		// A lower version is refused for item 1 with its own toast. An even lower one is refused
		// for item 0 too.
		wechat(0x21010000);
		shareItem(d, 1);
		assertEquals(app.getString(R.string.vision_detail_weixintimeline), ShadowToast.getTextOfLatestToast());
		wechat(0x20000000);
		shareItem(d, 0);
		assertEquals(app.getString(R.string.vision_detail_weixinlowversion), ShadowToast.getTextOfLatestToast());
		// Both refusals started nothing; the two sent intents were already taken in the loop.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	// A video without a playlink is resolved from its page by PlayLinkGeterAsync, played
	// and reported; then its controls, full screen and errors; opened again, the reported link
	// plays directly.
	@Test
	public void playResolvesReportsAndControls() throws Exception {
		DetailActivity d = open(v -> Integer.parseInt(v.getId()) % 3 == 0); // no playlink
		String page = VisionActivity.selectedVideo.getWeb_url();
		// The play link is asked of play/get with the page URL, URL-encoded.
		assertEquals(1, server.count("/play/get.api?platform=aphone&version=1.0&web_url=" + URLEncoder.encode(page, "UTF-8")));
		// linkGeter and its webView are private and read by reflection. The webView is created
		// later, so the test waits for it.
		Object geter = field(d, "linkGeter");
		waitFor(() -> field(geter, "webView") != null);
		WebView web = (WebView) field(geter, "webView");
		assertEquals(page, shadowOf(web).getLastLoadedUrl());

		// the WebView's part: the page loads and the injected script prompts the <video> src
		Matcher m = Pattern.compile("<video src=\"([^\"]+)\"").matcher(http(page, null));
		assertTrue(m.find());
		String media = m.group(1);
		shadowOf(web).getWebViewClient().onPageFinished(web, page);
		shadowOf(Looper.getMainLooper()).runOneTask(); // only the page-finished message
		Thread.sleep(100); // the polling timer has fired: its script waits for the main thread
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// The script is delivered by loading a javascript: URL into the same WebView.
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
		// Calls onJsPrompt with the media URL as the message, as the script's prompt would. The
		// JsPromptResult's listener does nothing.
		shadowOf(web).getWebChromeClient().onJsPrompt(web, page, "stub", media, new JsPromptResult(r -> {
		}));
		VideoView video = d.findViewById(R.id.vision_detail_videoplay);
		ShadowVideoView player = shadowOf(video);
		// The resolved link is played and reported once through play/submit.
		waitFor(() -> media.equals(player.getVideoPath()) && server.count("/play/submit.api") == 1);

		// Once prepared, the control bar appears, with the toggle unchecked while playing.
		player.getOnPreparedListener().onPrepared(null);
		ToggleButton toggle = d.findViewById(R.id.toggle_play_pause);
		assertEquals(View.VISIBLE, d.findViewById(R.id.relative_controlbar).getVisibility());
		assertEquals(View.VISIBLE, toggle.getVisibility());
		assertFalse(toggle.isChecked());
		// Checked means paused, and a second click resumes.
		toggle.performClick();
		assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
		assertTrue(toggle.isChecked());
		toggle.performClick();
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		assertFalse(toggle.isChecked());

		d.findViewById(R.id.full_screen).performClick();
		// Full screen only requests landscape. The rotation itself is simulated next, and that is
		// what hides the list.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, d.getRequestedOrientation());
		rotate(d, Configuration.ORIENTATION_LANDSCAPE);
		assertEquals(View.GONE, d.findViewById(R.id.vision_detail_list).getVisibility());
		// Back in full screen returns to portrait and does not finish the screen.
		d.onBackPressed();
		assertFalse(d.isFinishing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, d.getRequestedOrientation());
		rotate(d, Configuration.ORIENTATION_PORTRAIT);
		assertEquals(View.VISIBLE, d.findViewById(R.id.vision_detail_list).getVisibility());

		// A server-died error toasts a failure, shows the play image again and hides the control
		// bar.
		player.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		waitToast(app.getString(R.string.vision_detail_playfail));
		assertEquals(View.VISIBLE, d.findViewById(R.id.vision_detail_play_image).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.relative_controlbar).getVisibility());
		// an unknown error resolves the link again from the page
		assertTrue(player.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		assertEquals(page, shadowOf((WebView) field(geter, "webView")).getLastLoadedUrl());
		// once only: the same error again fails the play
		assertFalse(player.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		assertEquals(View.VISIBLE, d.findViewById(R.id.vision_detail_play_image).getVisibility());

		// opened again: play/get now answers the reported link, played directly, not reported
		DetailActivity again = Robolectric.buildActivity(DetailActivity.class, d.getIntent()).setup().get();
		ShadowVideoView player2 = shadowOf((VideoView) again.findViewById(R.id.vision_detail_videoplay));
		waitFor(() -> media.equals(player2.getVideoPath()));
		settle();
		// Played directly, the link is not submitted again, so the count stays 1.
		assertEquals(1, server.count("/play/submit.api"));
	}

	// In full screen the volume keys move the music stream by one step; the sensor's
	// landscape is undone by a portrait reading near 0 degrees; leaving the screen stops the sensor.
	@Test
	public void volumeKeysAndSensorRotation() throws Exception {
		SensorManager sensors = app.getSystemService(SensorManager.class);
		// An accelerometer has to exist for the helper to register its one listener when the
		// screen opens.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		DetailActivity d = open(v -> true);
		assertEquals(1, shadowOf(sensors).getListeners().size());
		DetailActivity.OrientationDetectHelper sensor = (DetailActivity.OrientationDetectHelper) field(d,
				"orientationDetectHelper");
		// A reading of 270 degrees requests landscape.
		sensor.onOrientationChanged(270);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, d.getRequestedOrientation());
		rotate(d, Configuration.ORIENTATION_LANDSCAPE);
		AudioManager audio = app.getSystemService(AudioManager.class);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The key is consumed and raises STREAM_MUSIC by exactly one step.
		assertTrue(d.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume + 2, 0); // by the system meanwhile
		// Volume down steps from the current level, not from one the screen remembered: volume + 2
		// becomes volume + 1.
		d.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// A reading of 10 degrees counts as near 0, so it requests portrait.
		sensor.onOrientationChanged(10);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, d.getRequestedOrientation());
		// Leaving the screen through destroy unregisters the sensor listener.
		detail.pause().stop().destroy();
		assertEquals(0, shadowOf(sensors).getListeners().size());
	}
}

/*
 * Tests the request path of HttpFactoryBase against the test server. A factory is given a handler,
 * DownloaDatas sends the request off the main thread, and the parsed result or the error is handed
 * to the handler on the main looper. Rec records the outcome and the thread, and call wires a Rec
 * in and waits for its first callback. The tests check GET and form-POST encoding, and that server
 * error text reaches the handler. They check that cancel drops answers to requests sent before it
 * and that a null handler is accepted. They also check that stored login, connection and like
 * state change as the factories' answers report.
 */
package com.ixraren.qudian.data;

import static com.ixraren.qudian.stub.VisionServer.DEMO_TOKEN;
import static com.ixraren.qudian.stub.VisionServer.DEMO_UID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.ixraren.qudian.VisionTestCase;
import com.ixraren.qudian.data.account.AccessTokenFactory;
import com.ixraren.qudian.data.account.ChangeConnectionFactory;
import com.ixraren.qudian.data.account.UserIdFactory;
import com.ixraren.qudian.data.config.MenuInfo.MenuType;
import com.ixraren.qudian.data.feed.CreateFeedFactory;
import com.ixraren.qudian.data.feed.FeedInfo;
import com.ixraren.qudian.data.user.ConnectionInfo.ConnectionStatus;
import com.ixraren.qudian.data.user.CreateBatchFactory;
import com.ixraren.qudian.data.user.ShowUserFactory;
import com.ixraren.qudian.data.user.UserInfo;
import com.ixraren.qudian.data.video.PopularVideoFactory;
import com.ixraren.qudian.data.video.VideoInfo;
import com.ixraren.qudian.data.video.VideoLikeFactory;
import com.ixraren.qudian.utils.VisionUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class HttpFactoryBaseTest extends VisionTestCase {

	/** Records what a factory hands on, and whether every call came on the main thread. */
	public static class Rec<T> extends HttpEventHandler<T> {
		public T result;
		public String error;
		public int calls;
		/**
		 * Starts true and is ANDed on every callback, so a single callback off the main thread
		 * leaves it false for good.
		 */
		public boolean onMain = true;

		@Override
		public void HttpSucessHandler(T r) {
			result = r;
			done();
		}

		@Override
		public void HttpFailHandler(HttpErrorInfo e) {
			error = e.getMsg();
			done();
		}

		private void done() {
			calls++;
			onMain &= Looper.myLooper() == Looper.getMainLooper();
		}
	}

	/** Sends the request as the screens do and waits for its answer. */
	public static <T> Rec<T> call(HttpFactoryBase<T> f, Object... params) throws Exception {
		Rec<T> r = new Rec<T>();
		f.setHttpEventHandler(r);
		f.DownloaDatas(params);
		// Only the first callback is awaited. Any later one still updates r after call has
		// returned.
		waitFor(() -> r.calls > 0);
		return r;
	}

	private static Object[] popular(String token) {
		// The token goes last. The first test passes an empty one, and the state test passes the
		// stored token so that the liked flag reflects that user.
		return new Object[] { "0", "0", "", "popular", DEMO_UID, token };
	}

	@Test
	public void factoryGetsParsedAnswerOnMainThread() throws Exception {
		Rec<ArrayList<VideoInfo>> r = call(new PopularVideoFactory(), popular(""));
		assertTrue(r.onMain);
		assertNull(r.error);
		assertEquals(30, r.result.size());
		assertTrue(r.result.get(0).getCursor_id().length() > 0);
		// no form: a GET with the query only
		assertTrue(server.requests().get(0).matches("video\\.vision\\.ixraren\\.com /v1/video/popular\\.api\\?\\S+"));
	}

	@Test
	public void postSendsFormAndErrorCarriesServerText() throws Exception {
		// The text mixes an ampersand, spaces and non-ASCII characters to show the form is UTF-8
		// URL-encoded. A space becomes +, & becomes %26, and share_to[] becomes share_to%5B%5D.
		Rec<FeedInfo> feed = call(new CreateFeedFactory(), DEMO_UID, DEMO_TOKEN, "3001", "好看 & 转发", "0", "weibo");
		assertEquals("好看 & 转发", feed.result.getText());
		assertEquals("feed.vision.ixraren.com /v1/feed/create.api platform=aphone&version=1.0&uid=1001"
				+ "&access_token=demo-token-1001&video_id=3001&text=%E5%A5%BD%E7%9C%8B+%26+%E8%BD%AC%E5%8F%91"
				+ "&ref_feed_id=0&share_to%5B%5D=weibo", server.requests().get(0));

		// A refused token yields no result, and the message of HttpErrorInfo is the server's own
		// text.
		Rec<UserInfo> bad = call(new ShowUserFactory(), DEMO_UID, "wrong-token");
		assertTrue(bad.onMain);
		assertNull(bad.result);
		assertEquals("请先登录", bad.error);
	}

	@Test
	public void cancelSilencesEarlierRequestsAndNullHandlerIsAllowed() throws Exception {
		ShowUserFactory show = new ShowUserFactory();
		Rec<UserInfo> r = new Rec<UserInfo>();
		show.setHttpEventHandler(r);
		show.DownloaDatas(DEMO_UID, DEMO_TOKEN);
		// Cancel comes after the first send. Both requests still reach the server, as the count of
		// 2 shows, but only the second one's answer may reach the handler.
		show.cancel();
		show.DownloaDatas(DEMO_UID, DEMO_TOKEN);
		waitFor(() -> r.calls > 0 && server.count("/user/show.api") == 2);
		// Leaves time for the first answer to arrive, so calls staying at 1 proves that answer was
		// dropped rather than late.
		settle();
		assertEquals(1, r.calls);

		// ChooseActivity sends the batch without a handler
		new CreateBatchFactory().DownloaDatas(DEMO_UID, DEMO_TOKEN, new ArrayList<String>(Arrays.asList("1006", "1007")));
		waitFor(() -> server.count("create_batch.api") == 1);
		settle();
		// Following rises from 5 to 7, once for each of the two uids in the batch.
		assertEquals(5 + 2, call(new ShowUserFactory(), DEMO_UID, DEMO_TOKEN).result.getFollowing());
	}

	@Test
	public void storedLoginAndAnswersFollowTheState() throws Exception {
		assertFalse(VisionUtils.isUserLogined(app));
		login();
		assertTrue(VisionUtils.isUserLogined(app));
		// Both values read back exactly as login wrote them.
		String uid = UserIdFactory.getInstace().getValue(app), token = AccessTokenFactory.getInstace().getValue(app);
		assertEquals(DEMO_UID, uid);
		assertEquals(DEMO_TOKEN, token);

		UserInfo me = call(new ShowUserFactory(), uid, token).result;
		assertEquals(DEMO_UID, me.getId());
		assertEquals(ConnectionStatus.OK, me.getConnections().get(0).getStatus());
		assertEquals(ConnectionStatus.DISABLED, me.getConnections().get(1).getStatus());
		// Uses MenuType.SINA's string as the connection type. Disabling it flips the first
		// connection from OK to DISABLED on the next show.
		assertTrue(call(new ChangeConnectionFactory(), uid, token, MenuType.SINA.toString(), "disable").result.isResult());
		me = call(new ShowUserFactory(), uid, token).result;
		assertEquals(ConnectionStatus.DISABLED, me.getConnections().get(0).getStatus());

		VideoInfo v = call(new PopularVideoFactory(), popular(token)).result.get(0);
		assertFalse(v.isLiked_by());
		assertTrue(call(new VideoLikeFactory(), v.getId(), uid, token).result.isResult());
		VideoInfo after = call(new PopularVideoFactory(), popular(token)).result.get(0);
		assertEquals(v.getId(), after.getId());
		assertTrue(after.isLiked_by());
		// One like moves the same first video from not liked to liked, and raises its count by
		// exactly one.
		assertEquals(v.getLiked_count() + 1, after.getLiked_count());

		AccessTokenFactory.getInstace().Remove(app);
		// After Remove, getValue gives an empty string. Losing only the token is already enough
		// for isUserLogined to report false.
		assertEquals("", AccessTokenFactory.getInstace().getValue(app));
		assertFalse(VisionUtils.isUserLogined(app));
		UserIdFactory.getInstace().Remove(app);
		assertEquals("", UserIdFactory.getInstace().getValue(app));
	}
}

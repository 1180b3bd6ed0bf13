/*
 * VisionServer: a small working replacement of the app's "Vision" API server (the
 * *.vision.ixraren.com hosts of data/utils/UriUtils.java), for running the app here.
 *
 * The app reaches it through the JVM's proxy settings (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port>), so every request arrives with an absolute URI and the app's own host
 * name in the Host header; the server dispatches on host + path. All data lives in memory, seeded
 * in code by each start(): users, social accounts, menus, catalogs, channels and 72 videos with
 * their shares (feeds) and likes. Every answer is computed from that state and the request, in the
 * JSON shapes the app's factories parse; an error is a non-2xx status with {"error": "..."}.
 * Besides the API it serves the video pages (web_url, HTML with a <video> tag), the media files
 * (a few bytes) and every image URL (a small generated PNG).
 *
 * Sign-in (account/connect.api): one fixed social account per type signs in.
 *   weibo -> WEIBO_SIGNIN_UID, owned by the demo user (so it signs in DEMO_UID);
 *   tqq   -> TQQ_SIGNIN_UID, free at start: logged out it creates a new ("rookie") user who then
 *            owns it; logged in as a user without it, it is bound to that user.
 * The demo user also owns a second, DISABLED tqq account (DEMO_TQQ_UID); binding another tqq
 * account to him replaces it (a user holds one account per type).
 *
 * Run: java -cp <classes> com.ixraren.qudian.stub.VisionServer [port]   (default 8080)
 */
package com.ixraren.qudian.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class VisionServer {

	/** The seeded demo user: OK weibo connection, DISABLED tqq connection, follows 1000, 1002-1005. */
	public static final String DEMO_UID = "1001";
	public static final String DEMO_TOKEN = "demo-token-1001";
	/** Another seeded user with no social connection, following nobody. */
	public static final String OTHER_UID = "1012";
	public static final String OTHER_TOKEN = "token-1012";
	/** The editors' account: the "shared" menu entry lists its shares (36 videos). */
	public static final String EDITOR_UID = "1000";
	/** Social accounts that connect.api signs in with (see the top comment). */
	public static final String WEIBO_SIGNIN_UID = "1900000001";
	public static final String TQQ_SIGNIN_UID = "newbie_tqq";
	public static final String DEMO_TQQ_UID = "demo_tqq";
	public static final int VIDEO_COUNT = 72;

	public static final String PAGE_HOST = "v.vision.ixraren.com";
	public static final String MEDIA_HOST = "media.vision.ixraren.com";
	public static final String IMG_HOST = "img.vision.ixraren.com";
	private static final String OOB = "http://user.vision.ixraren.com/v1/account/oob.api";

	// ---------------------------------------------------------------- state

	private static final class User {
		String id, name, username, avatar, token;
		boolean star;
		final Set<String> following = new LinkedHashSet<>();
		final Set<String> actions = new LinkedHashSet<>();
	}

	private static final class Social {
		String type, uid, name, screenName, avatar, status, owner;
	}

	private static final class Feed {
		long id, time;
		String text, ref;
		User user;
		Social conn;
	}

	private static final class Video {
		String id, title, desc, webUrl, author, from, playlink;
		double duration;
		int catalog, plays;
		final List<Feed> feeds = new ArrayList<>(); // oldest first
		final Set<String> likes = new LinkedHashSet<>(); // user ids, oldest first
	}

	private static final class Channel {
		String id, title, photo;
		final List<String> stars = new ArrayList<>();
	}

	/** A failed call: HTTP status and the text sent as {"error": ...}. */
	private static final class Err extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Err(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private final Map<String, User> users = new LinkedHashMap<>();
	private final List<Social> socials = new ArrayList<>();
	private final Map<String, Social> signIn = new HashMap<>();
	private final List<Object> menus = new ArrayList<>(); // prettymenu entries
	private final Map<Integer, String> catalogs = new LinkedHashMap<>();
	private final List<Channel> channels = new ArrayList<>();
	private final List<Video> videos = new ArrayList<>();
	private final Map<String, Video> videoById = new HashMap<>();
	private final Map<String, String> reported = new HashMap<>(); // web_url -> playlink
	private final List<String> log = new ArrayList<>();
	private long nextFeedId = 10001;
	private int nextUserId = 2001;

	private HttpServer server;
	private ExecutorService pool;

	// ---------------------------------------------------------------- public API

	public static VisionServer start(int port) throws IOException {
		VisionServer s = new VisionServer();
		s.seed();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.pool = Executors.newFixedThreadPool(6, r -> {
			Thread t = new Thread(r, "vision-server");
			t.setDaemon(true);
			return t;
		});
		s.server.setExecutor(s.pool);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
		try {
			pool.awaitTermination(2, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Every request in arrival order as "HOST PATH" or "HOST PATH?QUERY" (raw query); a POST with
	 * a body gets " " + the raw form body appended.
	 */
	public synchronized List<String> requests() {
		return new ArrayList<>(log);
	}

	/** How many logged requests contain pathPart. */
	public synchronized int count(String pathPart) {
		return (int) log.stream().filter(r -> r.contains(pathPart)).count();
	}

	public static void main(String[] args) throws IOException {
		VisionServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Vision stand-in server on 127.0.0.1:" + s.port());
		System.out.println("Point a JVM at it with: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port());
		System.out.println("or curl: curl -x http://127.0.0.1:" + s.port()
				+ " 'http://video.vision.ixraren.com/v1/video/popular.api?since_id=0&max_id=0&count=30'");
		System.out.println("Demo user: uid=" + DEMO_UID + " access_token=" + DEMO_TOKEN);
	}

	// ---------------------------------------------------------------- seed

	private void seed() {
		String[][] u = { { "1000", "趣点精选", "qudian" }, { "1001", "小演", "demo" },
				{ "1002", "王小明", "wangxiaoming" }, { "1003", "李雷", "lilei" }, { "1004", "韩梅梅", "hanmeimei" },
				{ "1005", "张伟", "zhangwei" }, { "1006", "刘洋", "liuyang" }, { "1007", "陈静", "chenjing" },
				{ "1008", "杨帆", "yangfan" }, { "1009", "赵磊", "zhaolei" }, { "1010", "黄丽", "huangli" },
				{ "1011", "周杰", "zhoujie" }, { "1012", "吴敏", "wumin" } };
		for (String[] row : u) {
			User x = new User();
			x.id = row[0];
			x.name = row[1];
			x.username = row[2];
			x.avatar = img("avatar-" + row[2]);
			x.token = row[0].equals(DEMO_UID) ? DEMO_TOKEN : "token-" + row[0];
			int n = Integer.parseInt(row[0]);
			x.star = n == 1000 || (n >= 1006 && n <= 1011);
			if (n >= 1002 && n <= 1011) {
				x.following.add(EDITOR_UID);
			}
			users.put(x.id, x);
		}
		follow("1001", "1000", "1002", "1003", "1004", "1005");
		follow("1002", "1001", "1003");
		follow("1003", "1001");
		follow("1004", "1006", "1007");
		follow("1005", "1002");

		Social weibo = social("weibo", WEIBO_SIGNIN_UID, "demo_weibo", "小演的微博", "ok", DEMO_UID);
		social("tqq", DEMO_TQQ_UID, "demo_tqq", "小演的腾讯微博", "disabled", DEMO_UID);
		Social tqq = social("tqq", TQQ_SIGNIN_UID, "newbie_tqq", "腾讯新人", "ok", null);
		signIn.put("weibo", weibo);
		signIn.put("tqq", tqq);
		// friends on the social networks: their shares have a connection and no user
		Social[] friends = { social("weibo", "1900000101", "weibo_mimi", "微博网友咪咪", "ok", null),
				social("tqq", "friend_tqq_1", "tqq_dawei", "腾讯网友大伟", "ok", null),
				social("weibo", "1900000102", "weibo_xiaoyu", "微博网友小鱼", "ok", null),
				social("tqq", "friend_tqq_2", "tqq_aqiang", "腾讯网友阿强", "ok", null) };

		String[] cat = { "搞笑", "音乐", "体育", "游戏", "科技", "动漫", "影视" };
		for (int i = 0; i < cat.length; i++) {
			catalogs.put(i + 1, cat[i]);
		}
		menu("热门", "menu-popular", "popular", "", false, true);
		menu("趣点精选", "menu-editor", "shared", EDITOR_UID, false, true);
		for (int i = 1; i <= 6; i++) {
			menu(catalogs.get(i), "menu-catalog-" + i, "catalog", String.valueOf(i), false, true);
		}
		menu("好友分享", "menu-friends", "shared", "1002", true, true);
		menu("猜你喜欢", "menu-catalog-7", "catalog", "7", true, false);

		String[] ch = { "搞笑", "音乐", "体育", "游戏", "科技", "动漫", "电影", "旅行" };
		for (int i = 0; i < ch.length; i++) {
			Channel c = new Channel();
			c.id = String.valueOf(i + 1);
			c.title = ch[i];
			c.photo = img("channel-" + (i + 1));
			c.stars.add(String.valueOf(1006 + i % 6));
			c.stars.add(String.valueOf(1006 + (i + 2) % 6));
			if (i % 3 == 0) {
				c.stars.add(EDITOR_UID);
			}
			channels.add(c);
		}

		String[][] topics = { { "猫咪的迷惑行为", "街头爆笑恶作剧", "办公室搞笑日常" },
				{ "吉他弹唱《晴天》", "街头钢琴即兴", "合唱团现场版" }, { "绝杀三分球集锦", "马拉松最后一公里", "足球精彩扑救" },
				{ "通关速攻演示", "像素游戏回顾", "电竞决赛名场面" }, { "新手机上手体验", "自制机器人", "三分钟看懂芯片" },
				{ "动画短片《回家》", "手绘分镜过程", "经典动画混剪" }, { "电影预告片合集", "幕后花絮", "老电影修复对比" } };
		String[] authors = { "视频达人", "老王工作室", "小鱼影像", "阿杰", "新闻中心" };
		String[] froms = { "趣点", "优酷", "土豆", "新浪视频", "搜狐视频", "酷6" };
		for (int i = 0; i < VIDEO_COUNT; i++) {
			Video v = new Video();
			v.id = String.valueOf(3001 + i);
			v.catalog = i % 7 + 1;
			v.title = topics[i % 7][(i / 7) % 3] + " #" + (i / 7 + 1);
			v.from = froms[i % 6];
			v.desc = i % 4 == 3 ? "" : "「" + v.title + "」，" + catalogs.get(v.catalog) + "频道的精彩视频，来自" + v.from + "。";
			v.webUrl = "http://" + PAGE_HOST + "/video/" + v.id + ".html";
			v.author = authors[i % 5];
			v.duration = 15 + (i * 97) % 900 + (i % 2 == 0 ? 0 : 0.5);
			v.plays = i % 10 == 9 ? 0 : 10 + (i * 131) % 5000;
			v.playlink = i % 3 == 2 ? null : media(v.id);
			for (int j = 0; j < (i * 7) % 6; j++) {
				v.likes.add(u[(i + j * 3 + 1) % u.length][0]);
			}
			videos.add(v);
			videoById.put(v.id, v);
		}
		// shares, in rounds so that the videos' latest shares interleave; ids grow with time
		String[] texts = { "太好笑了，必须分享", "", "这个一定要看", "循环播放中……", "转给大家看看", "哈哈哈哈", "", "收藏了，周末再看" };
		List<Feed> all = new ArrayList<>();
		for (int r = 0; r < 4; r++) {
			for (int i = 0; i < VIDEO_COUNT; i++) {
				if (r > i % 4) { // video i has i % 4 + 1 shares
					continue;
				}
				int k = i * 3 + r * 7;
				Feed f = new Feed();
				if (r == 0 && i % 2 == 0) {
					f.user = users.get(EDITOR_UID);
				} else if (r == 0 && i % 9 == 4) {
					f.user = users.get(DEMO_UID);
				} else if (k % 4 == 3) {
					f.conn = friends[(i / 4 + r) % friends.length];
				} else {
					f.user = users.get(u[2 + k % 11][0]);
				}
				f.text = texts[k % texts.length];
				f.id = nextFeedId++;
				videos.get(i).feeds.add(f);
				all.add(f);
			}
		}
		long now = System.currentTimeMillis();
		for (int i = 0; i < all.size(); i++) {
			long k = all.size() - i; // 1 = newest: 2 minutes ago ... oldest: several days ago
			all.get(i).time = now - (k * k / 10 + 2 * k) * 60000L;
		}
	}

	private void follow(String who, String... whom) {
		for (String w : whom) {
			users.get(who).following.add(w);
		}
	}

	private Social social(String type, String uid, String name, String screen, String status, String owner) {
		Social s = new Social();
		s.type = type;
		s.uid = uid;
		s.name = name;
		s.screenName = screen;
		s.avatar = img("social-" + uid);
		s.status = status;
		s.owner = owner;
		socials.add(s);
		return s;
	}

	private void menu(String name, String image, String type, String id, boolean login, boolean showfeed) {
		menus.add(obj("name", name, "image", img(image), "type", type, "id", id, "login", login, "showfeed", showfeed));
	}

	private static String img(String name) {
		return "http://" + IMG_HOST + "/" + name + ".png";
	}

	private static String media(String id) {
		return "http://" + MEDIA_HOST + "/" + id + ".mp4";
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null || host.isEmpty()) {
				host = uri.getHost() == null ? "" : uri.getHost();
			}
			host = host.toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
			String path = uri.getPath() == null ? "/" : uri.getPath();
			String query = uri.getRawQuery();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, List<String>> p = new HashMap<>();
			parse(query, p);
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())
					&& (ctype == null || ctype.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded"))) {
				parse(body, p);
			}
			boolean connect = (host + path).equals("user.vision.ixraren.com/v1/account/connect.api");
			boolean oob = (host + path).equals("user.vision.ixraren.com/v1/account/oob.api");
			boolean api = !connect && !oob && !host.equals(IMG_HOST) && !host.equals(MEDIA_HOST) && !host.equals(PAGE_HOST);
			String location = null;
			Object json = null;
			// logged together with what the request changes, so a test that sees it sees the change
			synchronized (this) {
				log.add(host + " " + path + (query != null ? "?" + query : "") + (body.isEmpty() ? "" : " " + body));
				if (connect) {
					location = connect(p);
				} else if (api) {
					json = api(host + path, p);
				}
			}
			if (host.equals(IMG_HOST)) {
				String name = path.replaceFirst("^/", "").replaceFirst("\\.png$", "");
				send(ex, 200, "image/png", png(64, 48, 0x303030 | (name.hashCode() * 0x9E3779B1 >>> 8)));
			} else if (host.equals(MEDIA_HOST) || host.equals(PAGE_HOST)) {
				page(ex, host, path);
			} else if (connect) {
				ex.getResponseHeaders().set("Location", location);
				send(ex, 302, "text/html; charset=utf-8",
						("<html><body><a href=\"" + location + "\">continue</a></body></html>").getBytes(StandardCharsets.UTF_8));
			} else if (oob) {
				send(ex, 200, "text/html; charset=utf-8",
						"<html><body>授权完成</body></html>".getBytes(StandardCharsets.UTF_8));
			} else {
				sendJson(ex, 200, json.toString());
			}
		} catch (Err e) {
			sendJson(ex, e.code, obj("error", e.getMessage()).toString());
		} catch (RuntimeException e) {
			sendJson(ex, 500, obj("error", "服务器错误: " + e).toString());
		} finally {
			ex.close();
		}
	}

	private void page(HttpExchange ex, String host, String path) throws IOException {
		String id = path.replaceFirst("^.*/", "").replaceFirst("\\.(html|mp4)$", "");
		Video v;
		synchronized (this) {
			v = videoById.get(id);
		}
		if (v == null || !(host.equals(MEDIA_HOST) ? path.equals("/" + id + ".mp4") : path.equals("/video/" + id + ".html"))) {
			send(ex, 404, "text/html; charset=utf-8", "<html><body>404 Not Found</body></html>".getBytes(StandardCharsets.UTF_8));
		} else if (host.equals(MEDIA_HOST)) {
			// the start of an MP4 file: an 'ftyp' box, nothing playable
			send(ex, 200, "video/mp4", new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm',
					'p', '4', '2', 'i', 's', 'o', 'm' });
		} else {
			String t = html(v.title);
			String doc = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + t + "</title></head>\n<body><h1>" + t
					+ "</h1>\n<video src=\"" + media(v.id) + "\" controls width=\"640\" height=\"480\"></video>\n<p>"
					+ html(v.desc) + "</p></body></html>\n";
			send(ex, 200, "text/html; charset=utf-8", doc.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void sendJson(HttpExchange ex, int code, String json) throws IOException {
		send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
		if (!head) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	// ---------------------------------------------------------------- API

	private Object api(String key, Map<String, List<String>> p) {
		switch (key) {
		case "config.vision.ixraren.com/v1/config/get.api":
			return config(p1(p, "type"));
		case "video.vision.ixraren.com/v1/video/popular.api":
			return videoList(p, byToken(p), f -> true, v -> true);
		case "video.vision.ixraren.com/v1/video/catalog.api": {
			int c = (int) num(p, "catalog_id", -1);
			if (!catalogs.containsKey(c)) {
				throw new Err(404, "分类不存在");
			}
			return videoList(p, byToken(p), f -> true, v -> v.catalog == c);
		}
		case "video.vision.ixraren.com/v1/video/user_shares.api": {
			User who = users.get(p1(p, "uid"));
			if (who == null) {
				throw new Err(404, "用户不存在");
			}
			return videoList(p, byToken(p), f -> f.user == who, v -> true);
		}
		case "video.vision.ixraren.com/v1/video/home.api": {
			User me = auth(p);
			return videoList(p, me, f -> f.user != null && (f.user == me || me.following.contains(f.user.id)), v -> true);
		}
		case "video.vision.ixraren.com/v1/video/connection.api": {
			User me = auth(p);
			String type = p1(p, "type");
			if (connectionOf(me, type) == null) {
				throw new Err(400, "尚未绑定该社交帐号");
			}
			return videoList(p, me, f -> f.conn != null && f.conn.type.equals(type), v -> true);
		}
		case "video.vision.ixraren.com/v1/video/like.api":
		case "video.vision.ixraren.com/v1/video/unlike.api": {
			User me = auth(p);
			Video v = video(p1(p, "video_id"));
			boolean changed = key.endsWith("/like.api") ? v.likes.add(me.id) : v.likes.remove(me.id);
			return obj("result", changed);
		}
		case "feed.vision.ixraren.com/v1/feed/by_video.api": {
			Video v = video(p1(p, "video_id"));
			int page = (int) Math.max(1, num(p, "page", 1));
			int count = (int) Math.min(100, Math.max(1, num(p, "count", 5)));
			List<Object> out = new ArrayList<>();
			for (int i = v.feeds.size() - 1 - (page - 1) * count; i >= 0 && out.size() < count; i--) {
				out.add(feedJson(v.feeds.get(i), null));
			}
			return obj("feeds", out);
		}
		case "feed.vision.ixraren.com/v1/feed/create.api": {
			User me = auth(p);
			Video v = video(p1(p, "video_id"));
			String text = p1(p, "text");
			if (text.codePointCount(0, text.length()) > 140) {
				throw new Err(400, "分享内容不能超过140字");
			}
			Feed f = new Feed();
			f.id = nextFeedId++;
			f.time = System.currentTimeMillis();
			f.text = text;
			f.ref = p1(p, "ref_feed_id");
			f.user = me;
			v.feeds.add(f);
			return obj("feed", feedJson(f, me));
		}
		case "play.vision.ixraren.com/v1/play/get.api": {
			String url = p1(p, "web_url");
			if (url.isEmpty()) {
				throw new Err(400, "缺少参数 web_url");
			}
			String link = reported.get(url);
			for (Video v : videos) {
				if (link == null && v.webUrl.equals(url)) {
					link = v.playlink;
				}
			}
			boolean known = link != null && !link.isEmpty();
			return obj("play", obj("web_url", url, "playlink", known ? link : "", "get", known ? "direct" : "webview",
					"upload", !known, "direct_popup", 0));
		}
		case "play.vision.ixraren.com/v1/play/submit.api": {
			// UploadLinkFactory URL-encodes both values before they are form-encoded
			String url = dec(p1(p, "web_url")), link = dec(p1(p, "playlink"));
			if (url.isEmpty() || link.isEmpty()) {
				throw new Err(400, "缺少参数 web_url 或 playlink");
			}
			reported.put(url, link);
			return obj("result", true);
		}
		case "guide.vision.ixraren.com/v1/guide/choices.api": {
			auth(p);
			List<Object> out = new ArrayList<>();
			for (Channel c : channels) {
				out.add(obj("id", c.id, "title", c.title, "photo", c.photo));
			}
			return obj("choices", out);
		}
		case "guide.vision.ixraren.com/v1/guide/choose.api": {
			User me = auth(p);
			Set<String> ids = new LinkedHashSet<>();
			for (String id : all(p, "ids[]")) {
				for (Channel c : channels) {
					if (c.id.equals(id)) {
						ids.addAll(c.stars);
					}
				}
			}
			ids.remove(me.id);
			return obj("recommend_users", usersJson(ids, me));
		}
		case "guide.vision.ixraren.com/v1/guide/recommend.api":
		case "recommend.vision.ixraren.com/v1/recommend/users.api": {
			// guide: friends (ordinary users) not followed yet; recommend: everyone not followed yet
			User me = auth(p);
			boolean guide = key.startsWith("guide.");
			List<String> ids = new ArrayList<>();
			for (User x : users.values()) {
				if (x != me && !me.following.contains(x.id) && !(guide && x.star)) {
					ids.add(x.id);
				}
			}
			return obj(guide ? "recommend_users" : "users", usersJson(ids, me));
		}
		case "user.vision.ixraren.com/v1/user/show.api": {
			User me = auth(p);
			List<Object> conns = new ArrayList<>(); // weibo first
			for (String type : new String[] { "weibo", "tqq" }) {
				Social s = connectionOf(me, type);
				if (s != null) {
					conns.add(connJson(s));
				}
			}
			Map<String, Object> u = userMap(me, me);
			u.put("connections", conns);
			return obj("user", new Raw(render(u)));
		}
		case "user.vision.ixraren.com/v1/friendship/create_batch.api": {
			User me = auth(p);
			for (String id : all(p, "uids[]")) {
				if (users.containsKey(id) && !id.equals(me.id)) {
					me.following.add(id);
				}
			}
			return obj("result", true);
		}
		case "push.vision.ixraren.com/v1/account/action.api": {
			User me = auth(p);
			me.actions.addAll(all(p, "actions[]"));
			return obj("result", true);
		}
		case "user.vision.ixraren.com/v1/account/bind.api":
		case "user.vision.ixraren.com/v1/account/unbind.api": {
			User me = byToken(p);
			if (me == null) {
				throw new Err(401, "请先登录");
			}
			String type = type(p);
			if (key.endsWith("/unbind.api")) {
				Social s = connectionOf(me, type);
				if (s != null) {
					s.owner = null;
				}
				return obj("result", s != null);
			}
			Social s = signIn.get(type);
			if (s.owner != null && !s.owner.equals(me.id)) {
				return obj("result", false);
			}
			bind(s, me);
			return obj("result", true);
		}
		case "user.vision.ixraren.com/v1/account/change_connection.api": {
			User me = auth(p);
			Social s = connectionOf(me, type(p));
			String action = p1(p, "action");
			if (s == null) {
				throw new Err(400, "尚未绑定该社交帐号");
			} else if (!action.equals("enable") && !action.equals("disable")) {
				throw new Err(400, "未知操作: " + action);
			}
			s.status = action.equals("enable") ? "ok" : "disabled";
			return obj("result", true);
		}
		default:
			throw new Err(404, "接口不存在: " + key);
		}
	}

	private Object config(String type) {
		List<Object> out = new ArrayList<>();
		if (type.equals("prettymenu")) {
			return obj("config", obj("type", type, "content", obj("menus", menus)));
		} else if (type.equals("catalog")) {
			for (Map.Entry<Integer, String> c : catalogs.entrySet()) {
				out.add(obj("id", c.getKey(), "name", c.getValue(), "image", img("menu-catalog-" + c.getKey())));
			}
			return obj("config", obj("type", type, "content", obj("catalogs", out)));
		}
		throw new Err(400, "未知配置类型: " + type);
	}

	/**
	 * A video list: each video whose shares pass pick appears once, as its newest such share
	 * (cursor_id = that share's id); newest first; since_id / max_id / count paging.
	 */
	private Object videoList(Map<String, List<String>> p, User me, Predicate<Feed> pick, Predicate<Video> filter) {
		long since = num(p, "since_id", 0), max = num(p, "max_id", 0);
		int count = (int) Math.min(100, Math.max(1, num(p, "count", 30)));
		List<Object[]> items = new ArrayList<>();
		for (Video v : videos) {
			if (!filter.test(v)) {
				continue;
			}
			for (int i = v.feeds.size() - 1; i >= 0; i--) {
				Feed f = v.feeds.get(i);
				if (pick.test(f)) {
					if ((since <= 0 || f.id > since) && (max <= 0 || f.id < max)) {
						items.add(new Object[] { v, f });
					}
					break;
				}
			}
		}
		items.sort((a, b) -> Long.compare(((Feed) b[1]).id, ((Feed) a[1]).id));
		List<Object> out = new ArrayList<>();
		for (int i = 0; i < items.size() && i < count; i++) {
			out.add(videoJson((Video) items.get(i)[0], (Feed) items.get(i)[1], me));
		}
		return obj("videos", out);
	}

	private Raw videoJson(Video v, Feed f, User me) {
		List<Object> shared = new ArrayList<>(), likedUsers = new ArrayList<>(), likedFriends = new ArrayList<>();
		Set<String> sharedFriends = new LinkedHashSet<>();
		boolean sharedBy = false;
		for (int i = v.feeds.size() - 1; i >= 0; i--) {
			Feed x = v.feeds.get(i);
			if (shared.size() < 5) {
				shared.add(feedJson(x, me));
			}
			if (me != null && x.user == me) {
				sharedBy = true;
			} else if (me != null && x.user != null && me.following.contains(x.user.id)) {
				sharedFriends.add(x.user.id);
			}
		}
		List<String> likes = new ArrayList<>(v.likes);
		int friends = 0;
		for (int i = likes.size() - 1; i >= 0; i--) { // newest first
			User x = users.get(likes.get(i));
			if (likedUsers.size() < 10) {
				likedUsers.add(userJson(x, me));
			}
			if (me != null && me.following.contains(x.id)) {
				friends++;
				if (likedFriends.size() < 5) {
					likedFriends.add(userJson(x, me));
				}
			}
		}
		return obj("id", v.id, "title", v.title, "description", v.desc, "web_url", v.webUrl, "author", v.author, "from",
				v.from, "duration", v.duration, "image", obj("url", img("cover-" + v.id), "w", 640, "h", 480), "liked_by",
				me != null && v.likes.contains(me.id), "shared_by", sharedBy, "marked_by", false, "play_count", v.plays,
				"shared_count", v.feeds.size(), "shared_friends_count", sharedFriends.size(), "liked_friends_count", friends,
				"liked_count", v.likes.size(), "cursor_id", String.valueOf(f.id), "feed", feedJson(f, me), "first_feed",
				feedJson(v.feeds.get(0), me), "shared_feeds", shared, "liked_users", likedUsers, "liked_friends",
				likedFriends);
	}

	private Raw feedJson(Feed f, User me) {
		SimpleDateFormat fmt = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		fmt.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return obj("id", String.valueOf(f.id), "time", fmt.format(new Date(f.time)), "text", f.text, "user",
				f.user == null ? null : userJson(f.user, me), "connection", f.conn == null ? null : connJson(f.conn));
	}

	private Map<String, Object> userMap(User u, User me) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", u.id);
		m.put("name", u.name);
		m.put("username", u.username);
		m.put("avatar", u.avatar);
		m.put("followed_by", users.values().stream().filter(x -> x.following.contains(u.id)).count());
		m.put("following", u.following.size());
		return m;
	}

	private Raw userJson(User u, User me) {
		return new Raw(render(userMap(u, me)));
	}

	private List<Object> usersJson(Collection<String> ids, User me) {
		List<Object> out = new ArrayList<>();
		for (String id : ids) {
			if (users.containsKey(id)) {
				out.add(userJson(users.get(id), me));
			}
		}
		return out;
	}

	private static Raw connJson(Social s) {
		return obj("type", s.type, "uid", s.uid, "name", s.name, "screen_name", s.screenName, "avatar", s.avatar, "status",
				s.status);
	}

	// ---------------------------------------------------------------- accounts

	/** uid + access_token must name a user, else 401. */
	private User auth(Map<String, List<String>> p) {
		User u = users.get(p1(p, "uid"));
		String token = p1(p, "access_token");
		if (u == null || token.isEmpty() || !u.token.equals(token)) {
			throw new Err(401, "请先登录");
		}
		return u;
	}

	/** The user of access_token, or null (anonymous) for a missing or unknown token. */
	private User byToken(Map<String, List<String>> p) {
		String token = p1(p, "access_token");
		for (User u : users.values()) {
			if (!token.isEmpty() && u.token.equals(token)) {
				return u;
			}
		}
		return null;
	}

	private String type(Map<String, List<String>> p) {
		String type = p1(p, "type");
		if (!type.equals("weibo") && !type.equals("tqq")) {
			throw new Err(400, "不支持的帐号类型: " + type);
		}
		return type;
	}

	private Social connectionOf(User u, String type) {
		for (Social s : socials) {
			if (u.id.equals(s.owner) && s.type.equals(type)) {
				return s;
			}
		}
		return null;
	}

	/** Gives s to u (status ok); an account of the same type u held before is released. */
	private void bind(Social s, User u) {
		Social old = connectionOf(u, s.type);
		if (old != null && old != s) {
			old.owner = null;
		}
		s.owner = u.id;
		s.status = "ok";
	}

	/** account/connect.api: the sign-in service. Answers the oob.api# callback URL to redirect to. */
	private String connect(Map<String, List<String>> p) {
		String type = p1(p, "type"), uid = p1(p, "uid"), token = p1(p, "access_token");
		Social s = signIn.get(type);
		if (s == null) {
			return OOB + "#error=" + enc("不支持的登录类型: " + type);
		}
		User me = null;
		if (!uid.isEmpty() || !token.isEmpty()) {
			me = users.get(uid);
			if (me == null || !me.token.equals(token)) {
				return OOB + "#error=" + enc("登录信息已失效，请重新登录");
			}
		}
		if (me == null) {
			User owner = s.owner == null ? null : users.get(s.owner);
			boolean rookie = owner == null;
			if (rookie) { // first sign-in with this account: a new user owns it
				owner = new User();
				owner.id = String.valueOf(nextUserId++);
				owner.name = s.screenName;
				owner.username = s.name;
				owner.avatar = img("avatar-" + owner.username);
				owner.token = "token-" + owner.id;
				users.put(owner.id, owner);
				bind(s, owner);
			}
			return OOB + "#access_token=" + owner.token + "&user_id=" + owner.id + (rookie ? "&rookie=1" : "");
		}
		if (s.owner == null || s.owner.equals(me.id)) {
			bind(s, me);
			return OOB + "#access_token=" + me.token + "&user_id=" + me.id;
		}
		// the account belongs to someone else: its owner's id (the app then refuses to switch);
		// the caller's own token is kept so the stored uid/token pair stays valid
		return OOB + "#access_token=" + me.token + "&user_id=" + s.owner;
	}

	private Video video(String id) {
		Video v = videoById.get(id);
		if (v == null) {
			throw new Err(404, "视频不存在");
		}
		return v;
	}

	// ---------------------------------------------------------------- parameters

	private static void parse(String s, Map<String, List<String>> m) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String part : s.split("&")) {
			if (part.isEmpty()) {
				continue;
			}
			int eq = part.indexOf('=');
			String k = dec(eq < 0 ? part : part.substring(0, eq)), v = eq < 0 ? "" : dec(part.substring(eq + 1));
			m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
		}
	}

	/**
	 * Tolerant form decoding: '+' is a space, %XX a byte, a bad escape stays as it is; chars up
	 * to 0xFF are taken as raw bytes (a request line read as Latin-1), others as UTF-8.
	 */
	private static String dec(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int hi, lo;
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && i + 2 < s.length() && (hi = Character.digit(s.charAt(i + 1), 16)) >= 0 && (lo = Character.digit(s.charAt(i + 2), 16)) >= 0) {
				out.write(hi * 16 + lo);
				i += 2;
			} else if (c < 0x100) {
				out.write(c);
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The first value of k; missing, and the app's "null" for an unset id or token, give "". */
	private static String p1(Map<String, List<String>> p, String k) {
		List<String> v = p.get(k);
		String s = v == null || v.isEmpty() ? "" : v.get(0).trim();
		return s.equals("null") ? "" : s;
	}

	private static List<String> all(Map<String, List<String>> p, String k) {
		List<String> v = p.get(k);
		return v == null ? new ArrayList<>() : v;
	}

	private static long num(Map<String, List<String>> p, String k, long def) {
		try {
			return Long.parseLong(p1(p, k));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- JSON

	/** Already rendered JSON. */
	private static final class Raw {
		final String s;

		Raw(String s) {
			this.s = s;
		}

		@Override
		public String toString() {
			return s;
		}
	}

	/** A JSON object from key, value, key, value, ... (values: String, Number, Boolean, null, Raw, Collection). */
	private static Raw obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return new Raw(render(m));
	}

	private static String render(Object v) {
		if (v == null) {
			return "null";
		} else if (v instanceof Raw || v instanceof Boolean || v instanceof Integer || v instanceof Long) {
			return v.toString();
		} else if (v instanceof Double) {
			double d = (Double) v;
			return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
		} else if (v instanceof Map) {
			StringBuilder b = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				b.append(b.length() > 1 ? "," : "").append(quote(e.getKey().toString())).append(':').append(render(e.getValue()));
			}
			return b.append('}').toString();
		} else if (v instanceof Collection) {
			StringBuilder b = new StringBuilder("[");
			for (Object o : (Collection<?>) v) {
				b.append(b.length() > 1 ? "," : "").append(render(o));
			}
			return b.append(']').toString();
		}
		return quote(v.toString());
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c == '\n') {
				b.append("\\n");
			} else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}

	// ---------------------------------------------------------------- PNG

	/** A w x h PNG of one colour (rgb 0xRRGGBB), encoded by hand: no java.awt here. */
	private static byte[] png(int w, int h, int rgb) {
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int i = 0; i < raw.length; i++) {
			int x = i % (1 + w * 3); // byte 0 of a row: filter type 0 (none)
			raw[i] = x == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((x - 1) % 3)));
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] z = new byte[raw.length + 64];
		int n = d.deflate(z);
		d.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 }, 0, 8);
		// IHDR: width, height, bit depth 8, colour type 2 (RGB), compression, filter, interlace 0
		chunk(out, "IHDR", new byte[] { (byte) (w >>> 24), (byte) (w >>> 16), (byte) (w >>> 8), (byte) w,
				(byte) (h >>> 24), (byte) (h >>> 16), (byte) (h >>> 8), (byte) h, 8, 2, 0, 0, 0 }, 13);
		chunk(out, "IDAT", z, n);
		chunk(out, "IEND", z, 0);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data, int len) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data, 0, len);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (len >>> 24), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len }, 0, 4);
		out.write(t, 0, 4);
		out.write(data, 0, len);
		out.write(new byte[] { (byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c }, 0, 4);
	}
}

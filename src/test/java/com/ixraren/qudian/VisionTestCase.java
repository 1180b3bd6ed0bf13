/*
 * Base class for the Robolectric tests. Before each test it starts a VisionServer on a free port
 * and sets the JVM's http.proxyHost and http.proxyPort to it, so every plain-HTTP request from the
 * app or the test reaches that server under its usual host name. After each test it finishes any
 * screens still open and stops the server. Subclasses log in by writing the stored uid and token.
 * They call http to seed or read server state directly, and use waitFor or settle to pump the main
 * looper while answers from background threads are delivered.
 */
package com.ixraren.qudian;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixraren.qudian.data.account.AccessTokenFactory;
import com.ixraren.qudian.data.account.UserIdFactory;
import com.ixraren.qudian.stub.VisionServer;
import com.ixraren.qudian.ui.base.BaseActivity;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test gets a fresh stand-in server, reached as the app reaches its own: through the JVM's
 * proxy setting, with no host name changed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VisionTestCase {
	protected VisionServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server choose a free port. The proxy port below is read back from it, so
		// tests never depend on a fixed port.
		server = VisionServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		// Screens opened in one test would otherwise stay on BaseActivity's shared stack into the
		// next test.
		BaseActivity.popAll();
		server.stop();
	}

	protected void login() {
		login(VisionServer.DEMO_UID, VisionServer.DEMO_TOKEN);
	}

	protected void login(String uid, String token) {
		// Writes through the same account factories the app reads, so app code sees this user as
		// logged in without any network call.
		UserIdFactory.getInstace().setValue(app, uid);
		AccessTokenFactory.getInstace().setValue(app, token);
	}

	/**
	 * Asks the stand-in directly, through the proxy (a POST when post is given), for setting up
	 * state or reading what the app would read; returns the answer's body.
	 */
	protected static String http(String url, String post) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (post != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(post.getBytes(UTF_8));
		}
		// A non-200 answer fails the test here instead of returning an error body to the caller.
		assertEquals(200, c.getResponseCode());
		return new String(c.getInputStream().readAllBytes(), UTF_8);
	}

	/** Reads a private field of one of the app's objects. */
	protected static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Runs the main looper until the condition holds: answers arrive from other threads.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is ten seconds. The condition is checked right after each idle, so a
		// condition that already holds returns after one pass without sleeping.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/**
	 * Lets the requests in flight finish and hands their answers on.
	 */
	protected static void settle() throws Exception {
		// Runs 30 rounds of idle plus a 10 ms sleep, about 300 ms, with no condition. Tests use it
		// before asserting that something did not happen, such as a second callback or an extra
		// request.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}

/*
 * Sends the JVM's plain-HTTP traffic through the server via the proxy properties, then pumps the
 * main looper in 20 ms steps until the list adapter has more than two rows (at most 200 rounds of
 * 50 ms), plus one second; finally it stops the server.
 */
package com.ixraren.qudian.stub;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixraren.qudian.R;
import com.ixraren.qudian.data.video.VideoInfo;
import com.ixraren.qudian.ui.vision.VisionActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Plays the Android host's part and nothing more: starts the stand-in server, opens the launcher
 * activity under Robolectric, prints the head title and the rows the home screen shows, and writes
 * a screenshot to target/home.png. Run it with: mvn -B test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void start() throws Exception {
		VisionServer server = VisionServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		try {
			VisionActivity activity = Robolectric.buildActivity(VisionActivity.class).setup().get();
			ListView list = ((PullToRefreshListView) activity.findViewById(R.id.vision_content_list))
					.getRefreshableView();
			for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() <= 2); i++) {
				idle(50);
			}
			idle(1000); // covers and avatars
			System.out.println("== " + ((TextView) activity.findViewById(R.id.vision_head_title)).getText());
			ListAdapter adapter = list.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				Object item = adapter.getItem(i);
				if (item instanceof VideoInfo) {
					VideoInfo video = (VideoInfo) item;
					System.out.println(String.format("%2d. %s | %s | liked %d, shared %d, played %d",
							i, video.getTitle(), video.getFeed() == null || video.getFeed().getUser() == null
									? "" : video.getFeed().getUser().getName(),
							video.getLiked_count(), video.getShared_count(), video.getPlay_count()));
				}
			}
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/home.png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screenshot: " + file.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	private static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}
}

/*
 * Runs the cache lookups and the download on AsyncTask's background thread and sets the bitmap on
 * the UI thread. CacheManager does the storing and decoding; this task only fixes the order of the
 * lookups. The view is held weakly, and a result is applied only if the view still names this task
 * as its current one.
 */
package com.ixraren.qudian.data.controls.imageview;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ixraren.qudian.data.controls.AsyncImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads one image for an AsyncImageView. Params: url (String), CacheManager, width, height
 * (Integer). Looks in memory, then on disk, else downloads; the bytes go to disk, the decoded
 * bitmap to memory.
 */
public class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {

	/**
	 * Connect and read timeouts of 15 s for the image download.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * The URL being loaded; null until doInBackground starts.
	 */
	public String url;

	/**
	 * Weak, so a queued or running task does not keep a discarded view alive.
	 */
	private final WeakReference<AsyncImageView> imageViewRef;

	public BitmapWorkerTask(AsyncImageView imageView) {
		imageViewRef = new WeakReference<AsyncImageView>(imageView);
	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		url = (String) params[0];
		CacheManager cacheMgr = (CacheManager) params[1];
		// These are unboxed, so the caller must pass Integer objects; a null here throws.
		int width = (Integer) params[2];
		int height = (Integer) params[3];

		// A memory hit returns a copy that belongs to the caller, and the memory cache is left
		// unchanged.
		Bitmap bitmap = cacheMgr.getCachedOnMemory(url, width, height);
		if (bitmap == null) {
			bitmap = cacheMgr.getCachedOnDisk(url, width, height);
			// The download is skipped once the task is cancelled, but the disk lookup has already
			// run by then.
			if (bitmap == null && !isCancelled()) {
				byte[] data = download(url);
				if (data != null) {
					// The raw bytes are stored before decoding, so they go to disk whether or not
					// they decode.
					cacheMgr.putOnDisk(url, data);
					bitmap = CacheManager.decode(data, width, height);
				}
			}
			// Reached on a disk or network result, and putOnMemory ignores a null. The same
			// instance is both cached and returned; later memory hits get copies of it.
			cacheMgr.putOnMemory(url, width, height, bitmap);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A cancelled task or a failed load leaves the view's current image as it is.
		if (isCancelled() || bitmap == null) {
			return;
		}
		AsyncImageView imageView = imageViewRef.get();
		// the view may have been given another URL in the meantime
		if (imageView != null && imageView.getBitmapWorkerTask() == this) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * The body of a 2xx answer, or null.
	 */
	private static byte[] download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			int code = connection.getResponseCode();
			// Any status outside 200-299 counts as a failed load.
			if (code < 200 || code >= 300) {
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Read in 8 KB chunks until the end of the stream; the whole image is then held in
				// memory.
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// Connection and read failures, timeouts included, give null, the same as a bad
			// status.
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}

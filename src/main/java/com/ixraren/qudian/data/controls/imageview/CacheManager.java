/*
 * Keeps decoded bitmaps in a byte-sized LruCache and raw image files in a cache subdirectory, both
 * reached through one process-wide instance. Memory lookups hand out copies. Disk lookups read the
 * whole file, refresh its modification time and decode it to the requested size. Each disk write
 * is followed by a trim that deletes the least recently used files until the directory fits its
 * byte limit. Memory keys include the requested size, so one URL can be cached at several sizes,
 * while the disk keeps a single file per URL.
 */
package com.ixraren.qudian.data.controls.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Two-level image cache shared by every AsyncImageView: decoded bitmaps in memory, downloaded
 * bytes on disk (cacheDir/images, one file per URL, named by the URL's MD5).
 */
public final class CacheManager {

	/**
	 * Created lazily under the class lock by getInstance and kept for the life of the process.
	 */
	private static CacheManager instance;

	/**
	 * Keyed by memoryKey; both the capacity and the entry sizes are in bytes.
	 */
	private final LruCache<String, Bitmap> memoryCache;
	private final File diskDir;
	/**
	 * Bytes; trimDisk compares it with the summed file lengths.
	 */
	private final long diskLimit;

	/**
	 * Only the first call creates the instance; later arguments are ignored.
	 * 
	 * @param storage
	 *            disk cache limit in MB; the oldest files are deleted beyond it
	 * @param memoryPercent
	 *            memory cache size in percent of Runtime.maxMemory()
	 */
	public static synchronized CacheManager getInstance(Context context,
			int storage, float memoryPercent) {
		// The class lock keeps two first calls from creating two caches.
		if (instance == null) {
			instance = new CacheManager(context, storage, memoryPercent);
		}
		return instance;
	}

	private CacheManager(Context context, int storage, float memoryPercent) {
		// For example, a 64 MB heap at 12.5 percent gives 8 MB. The result is clamped to
		// 1..Integer.MAX_VALUE because LruCache rejects a size of 0 or less.
		long bytes = (long) (Runtime.getRuntime().maxMemory() * memoryPercent / 100);
		memoryCache = new LruCache<String, Bitmap>((int) Math.max(1,
				Math.min(bytes, Integer.MAX_VALUE))) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counts each entry by its pixel bytes, so eviction follows memory use rather than
				// entry count; for example a 64 x 48 ARGB_8888 bitmap counts as 12288.
				return value.getByteCount();
			}
		};
		diskDir = new File(context.getCacheDir(), "images");
		// For example, storage 20 gives 20971520 bytes; the long literals keep the product from
		// overflowing int.
		diskLimit = storage * 1024L * 1024L;
	}

	/**
	 * Returns a copy of the bitmap kept for this URL and size, or null. The caller owns the copy
	 * and may recycle it (WeixinUtils does).
	 */
	public Bitmap getCachedOnMemory(String url, int w, int h) {
		String key = memoryKey(url, w, h);
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap == null) {
			return null;
		}
		// A cached bitmap that was recycled elsewhere cannot be copied, so it is evicted and
		// treated as a miss.
		if (bitmap.isRecycled()) {
			memoryCache.remove(key);
			return null;
		}
		// A null config is copied as ARGB_8888, and false makes the copy immutable.
		return bitmap.copy(bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888
				: bitmap.getConfig(), false);
	}

	/**
	 * Decodes the stored file of this URL to fit w x h, or returns null.
	 */
	public Bitmap getCachedOnDisk(String url, int w, int h) {
		File file = diskFile(url);
		if (!file.isFile()) {
			return null;
		}
		// The file length is cast to int, and the whole file is read into one array.
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			int read = 0;
			// read may return fewer bytes than asked for, so it loops until the array is full; an
			// early end of file counts as a miss.
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					return null;
				}
				read += n;
			}
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
		// Touching the file marks it as recently used, so trimDisk, which deletes the oldest
		// modification times first, keeps it longer.
		file.setLastModified(System.currentTimeMillis());
		return decode(data, w, h);
	}

	void putOnMemory(String url, int w, int h, Bitmap bitmap) {
		// Null bitmaps from failed loads are never stored.
		if (bitmap != null) {
			memoryCache.put(memoryKey(url, w, h), bitmap);
		}
	}

	/**
	 * Synchronized so two tasks cannot write and trim the directory at the same time; writing the
	 * same URL twice replaces its file.
	 */
	synchronized void putOnDisk(String url, byte[] data) {
		// The directory is created on the first write; the constructor does not create it.
		diskDir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(diskFile(url));
			out.write(data);
		} catch (IOException e) {
			// A partly written file is deleted rather than kept as a cache entry.
			diskFile(url).delete();
			return;
		} finally {
			close(out);
		}
		// The trim runs after every successful write.
		trimDisk();
	}

	/**
	 * Decodes with the largest power-of-two inSampleSize that keeps the image at least w x h (no
	 * subsampling when w or h is not positive). Null when the data is no image.
	 */
	static Bitmap decode(byte[] data, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions into outWidth and outHeight and allocates no
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		if (w > 0 && h > 0) {
			// For example, a 1000 x 800 image asked for at 200 x 150: 500 x 400 fits, 250 x 200
			// fits, 125 x 100 does not, so sample stops at 4 and the image decodes to 250 x 200.
			while (options.outWidth / (sample * 2) >= w
					&& options.outHeight / (sample * 2) >= h) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		// Returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private void trimDisk() {
		File[] files = diskDir.listFiles();
		// listFiles gives null when the directory does not exist or cannot be read.
		if (files == null) {
			return;
		}
		long total = 0;
		for (File file : files) {
			total += file.length();
		}
		// Oldest modification time first; getCachedOnDisk refreshes this time on each hit.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		// Deletes the oldest files until the total fits. The bound files.length - 1 always spares
		// the newest file, so a single file larger than the limit stays. For example, with a 10 MB
		// limit and files of 6, 5 and 4 MB, oldest first, deleting the 6 MB file leaves 9 MB,
		// which fits.
		for (int i = 0; i < files.length - 1 && total > diskLimit; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	private File diskFile(String url) {
		return new File(diskDir, md5(url));
	}

	private static String memoryKey(String url, int w, int h) {
		// For example url#200x150; the same URL at another size is a separate entry.
		return url + "#" + w + "x" + h;
	}

	private static String md5(String text) {
		try {
			// The hex form of the 16-byte digest gives a 32-character name that works as a file
			// name whatever characters the URL contains.
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0-255, so a negative byte still prints as
				// two hex digits, for example -1 as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Fallback name from String.hashCode, used when MD5 or UTF-8 is unavailable; the UTF-8
			// failure arrives as the IOException below.
			return String.valueOf(text.hashCode());
		} catch (IOException e) {
			return String.valueOf(text.hashCode());
		}
	}

	/**
	 * Closes quietly, so a failure to close cannot replace the method's result or its original
	 * exception.
	 */
	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}

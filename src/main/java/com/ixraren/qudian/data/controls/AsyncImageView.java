/*
 * Shows an image loaded from an http address on a background BitmapWorkerTask, or from a numeric
 * resource id given as text. The constructors call init, which fixes a target width and height and
 * gets the shared CacheManager. setImageUrl then chooses the source, cancels any running task
 * whose url differs, and starts a new task with the url, cache and target size. The view keeps
 * only a weak reference to the current task.
 */
package com.ixraren.qudian.data.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.ixraren.qudian.data.controls.imageview.BitmapWorkerTask;
import com.ixraren.qudian.data.controls.imageview.CacheManager;
import com.ixraren.qudian.data.utils.ImageUtils;

import java.lang.ref.WeakReference;

public class AsyncImageView extends ImageView {
	/**
	 * Stays null in edit mode because init skips setup there.
	 */
	public CacheManager mCacheMgr;
	/**
	 * Weak, so holding a task here does not keep it from being collected; getBitmapWorkerTask
	 * returns null once it is gone.
	 */
	private WeakReference<BitmapWorkerTask> mBitmapWorkerRef;
	
	private int mWidth;
	private int mHeight;
	
	private static final int[] ATTRS_DIMEN_ANDROID = {android.R.attr.layout_width, android.R.attr.layout_height};

	public AsyncImageView(Context context) {
		super(context);
		init(context, 3, 12.5f, null);
		
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, 3, 12.5f, attrs);
	}

	private void init(Context context, int storage, float memoryPercent, AttributeSet attrs) {
		if (!isInEditMode()) {
			if (attrs != null) {
				//try get width and height
				TypedArray a = context.obtainStyledAttributes(attrs, ATTRS_DIMEN_ANDROID);
				try {
					// A non-dimension layout value makes this throw, and that case is also stored
					// as -1.
					mWidth = a.getDimensionPixelSize(0, -1);	
				} catch (UnsupportedOperationException uoe) {
					mWidth = -1;
				}
				try {
					mHeight = a.getDimensionPixelSize(1, -1);			
				} catch (UnsupportedOperationException uoe) {
					mHeight = -1;
				}
				// Returns the TypedArray for reuse once both values are read.
				a.recycle();
			}
			
			// fall back to the screen size when the layout gives no fixed size
			if (mWidth <= 0 || mHeight <= 0) {
				// Replaces both sizes even when only one is missing, so a 200px width with
				// wrap_content height becomes the full screen size.
				Point screenDimens = ImageUtils.getScreenDimensions(context);
				mWidth = screenDimens.x;
				mHeight = screenDimens.y;
			}			
			
			mCacheMgr = CacheManager.getInstance(context, storage, memoryPercent);
		}
	}
	
	public void setImageUrl(String imageUri) {
		// Passes -1 to mean no placeholder image.
		setImageUrl(imageUri, -1);
	}

	public void setImageUrl(String imageUri, int defaultImage) {
		if (defaultImage != -1) {
			setImageResource(defaultImage);
		}
		if (!TextUtils.isEmpty(imageUri)) {
			// Any text not starting with "http" is taken as a resource id, so "2130837504" shows
			// that resource while "abc" only logs the error.
			if (!imageUri.startsWith("http")) {
				try {
					int resource = Integer.parseInt(imageUri);
					setImageResource(resource);
				} catch (NumberFormatException nfe) {	
					Log.e("asyncimage", "urierror " + nfe.toString());
				}
			} else if (cancelPotentialWork(imageUri)) {
				// Without a placeholder, the old image is cleared so it does not show while the
				// new one loads.
				if (defaultImage == -1) {
					setImageBitmap(null);
				}
				final BitmapWorkerTask task = new BitmapWorkerTask(this);		
				mBitmapWorkerRef = new WeakReference<BitmapWorkerTask>(task);
				// The arguments go in the order url, cache manager, width, height.
				task.execute(imageUri, mCacheMgr, mWidth, mHeight);
			}
		}
	}	
	

	/**
	 * Returns false when a live task already has this url, so no second download starts; otherwise
	 * it cancels that task, which may be interrupted, and returns true, as it also does when there
	 * is no live task.
	 */
	private boolean cancelPotentialWork(String url) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask();
		if (bitmapWorkerTask != null) {
			final String bitmapData = bitmapWorkerTask.url;
			if (url != bitmapData) {
				bitmapWorkerTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	public BitmapWorkerTask getBitmapWorkerTask() {
		return mBitmapWorkerRef == null ? null : mBitmapWorkerRef.get();
	}

	// do not provide recycled bitmap
	@Override
	public void setImageBitmap(Bitmap bm) {
		// A null bitmap still passes through, which clears the image.
		if (bm != null && bm.isRecycled()) {
			return;
		}
		super.setImageBitmap(bm);
	}
	
}

/*
 * Finds a web video page's direct media URL by loading the page in an off-screen WebView and
 * polling its DOM with injected JavaScript. The first page-finished callback posts MY_FINISH, and
 * the handler's onPageFinished then starts the polling timer. The script reports back through a
 * prompt, which onJsPrompt turns into MY_GET_PLAYLINK. onGetPlayLink ignores empty results, so
 * polling goes on; a non-empty link leads to Stop and then to the listener.
 */
package com.ixraren.qudian.data.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class PlayLinkGeterAsync {
	private static final int MY_FINISH = 0;
	private static final int MY_GET_PLAYLINK = 1;
	WebView webView;
	boolean isPageFinished = false;

	private MyHandler handler;
	private TimerTask mTimerTask = null;
	private Timer mTimer = null;
	Context context = null;
	private OnGetPlayLinkListener mGetPlayLinkListener = null;

	public PlayLinkGeterAsync(Context c) {
		context = c;
		// The no-argument Handler binds to the calling thread's Looper, so this must be built on a
		// thread that has one. All message handling and WebView calls run on that thread.
		handler = new MyHandler(this);
	}

	public void Start(String url) {
		Stop(); // Stop previous request.
		
		webView = new WebView(context);
		webView.clearView();
		
		WebSettings mDefaultWebSettings = webView.getSettings();
		// Reset for each Start, so only the first page-finished callback of a load starts polling.
		isPageFinished = false;
		mDefaultWebSettings.setBlockNetworkImage(true);
		mDefaultWebSettings.setPluginState(WebSettings.PluginState.OFF);
		mDefaultWebSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView v, String url) {
				// Navigations stay in this same WebView, so its callbacks and polling follow the
				// page.
				v.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i("PlayLink", "onPageStarted: " + url);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i("PlayLink", "onPageFinished: " + url);
				if (!isPageFinished) {
					Message msg = handler.obtainMessage(MY_FINISH);
					handler.sendMessage(msg);
					isPageFinished = true;
				}
				super.onPageFinished(view, url);
			}
		});
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				// Only "stub" prompts from the injected script carry a result; defaultValue is the
				// found URL or an empty string.
				if ("stub".equals(message)) {
					Log.i("PlayLink", "jsMethod: " + defaultValue);

					Message msg = handler.obtainMessage(MY_GET_PLAYLINK, defaultValue);
					handler.sendMessage(msg);
				}
				// Cancelling and returning true handle the prompt here, so no dialog is shown.
				result.cancel();
				return true;
			}
		});

		Log.i("PlayLink", "Will Load Page " + url);
		webView.loadUrl(url);
	}

	public void Stop() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (webView != null) {
			webView.stopLoading();
			webView.clearView();
			webView.destroy();
			webView = null;
		}
		// Passing null drops every pending message and posted Runnable, so a stale poll or link
		// queued before Stop never runs.
		handler.removeCallbacksAndMessages(null);
	}

	protected void onPageFinished() {
		Log.i("PlayLink", "onPageFinished: ");
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		// Polls every 500 ms, starting at once, until a link arrives or Stop runs. The task runs
		// on the Timer thread and hands the WebView call to the handler's thread.
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			private int mStep = 0;

			@Override
			public void run() {
				Log.i("PlayLink", "TimerTask::run step=" + mStep++);

				handler.post(new Runnable() {
					@Override
					public void run() {
						if (webView != null) {
							// Takes the first video element's first source src, else the video's
							// own src; with neither, it sends an empty string.
							webView.loadUrl("javascript:"
									+ "var playlink = (_tmp_video = document.getElementsByTagName('video')[0])"
									+ " ? ((_tmp_source = _tmp_video.getElementsByTagName('source')[0]) ? _tmp_source.src : _tmp_video.src)"
									+ " : null;"
									+ "prompt('stub', playlink || '');");

							Log.i("PlayLink", "Injected JS");
						}
					}
				});
			}
		};

		mTimer.schedule(mTimerTask, 0, 500);
	}

	protected void onGetPlayLink(Object obj) {
		if (obj == null) {
			Log.i("PlayLink", "onGetPlayLink: " + obj);
		} else {
			String strPlayLink = (String) obj;
			Log.i("PlayLink", "onGetPlayLink: " + strPlayLink);
			if (!TextUtils.isEmpty(strPlayLink)) {
				// Stopping first drops queued duplicate results, so the listener fires once for
				// this Start.
				Stop();
				if(mGetPlayLinkListener != null)
					mGetPlayLinkListener.onGetPlayLink(strPlayLink);
			}
		}
	}

	public void setOnGetPlayLinkListene(OnGetPlayLinkListener listener) {
		mGetPlayLinkListener = listener;
	}

	private static class MyHandler extends Handler {
		/**
		 * Held weakly, so pending messages do not keep the outer object reachable.
		 */
		private WeakReference<PlayLinkGeterAsync > manager;

		public MyHandler(PlayLinkGeterAsync  manager) {
			this.manager = new WeakReference<PlayLinkGeterAsync >(manager);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PlayLinkGeterAsync.MY_FINISH:
				manager.get().onPageFinished();
				break;
			case PlayLinkGeterAsync.MY_GET_PLAYLINK:
				manager.get().onGetPlayLink(msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	public interface OnGetPlayLinkListener {
		public void onGetPlayLink(String strPlayLink);
	}
}

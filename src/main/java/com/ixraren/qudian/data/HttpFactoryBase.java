/*
 * Runs one JSON request per DownloaDatas call on a shared thread pool and sends the outcome back
 * to the main looper. The subclass's CreateUri and getPostArgs are read on the calling thread.
 * request then opens an HttpURLConnection, sends a form POST when there are arguments, and hands a
 * 2xx body to AnalysisData. Any other status becomes an HttpFailure that carries the server's
 * error text. cancelCount is the state shared between calls: each request takes a snapshot of it
 * and is dropped at delivery if cancel() ran in between. The handler is read at delivery, not at
 * start.
 */
package com.ixraren.qudian.data;

import android.os.Handler;
import android.os.Looper;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;

/**
 * One server call: CreateUri builds the request, AnalysisData parses the JSON answer. DownloaDatas
 * sends it off the main thread and hands the result or the error to the handler on the main
 * thread.
 */
public abstract class HttpFactoryBase<T> {
	private static final String TAG = "HttpFactoryBase";
	/**
	 * Connect and read timeouts in milliseconds, 15 s each, so a stalled server ends in the
	 * failure callback instead of holding a pool thread forever.
	 */
	private static final int TIMEOUT = 15000;
	/**
	 * Shared by every factory; a cached pool starts a thread per concurrent request and reuses
	 * idle ones.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	/**
	 * Read on the main thread when the answer arrives, so a handler set after DownloaDatas was
	 * called still receives it.
	 */
	private HttpEventHandler<T> httpHandler;
	/**
	 * Raised by cancel(); a request started before the last cancel() is not handed on.
	 */
	private volatile int cancelCount;

	protected abstract String CreateUri(Object... params);

	protected abstract T AnalysisData(JsonReader reader) throws IOException;

	/**
	 * The form to POST, read right after CreateUri; null sends a GET.
	 */
	protected ArrayList<NameValuePair> getPostArgs() {
		return null;
	}

	public void setHttpEventHandler(HttpEventHandler<T> httpHandler) {
		this.httpHandler = httpHandler;
	}

	public void cancel() {
		// A request already in flight still runs to its end; only its delivery is suppressed,
		// because the delivery check compares its snapshot with this counter.
		cancelCount++;
	}

	public void DownloaDatas(Object... params) {
		// Snapshot taken before the work starts: if it is 0 and cancel() later raises the counter
		// to 1, the delivery check fails and nothing is handed on.
		final int requestCancelCount = cancelCount;
		// Bound to the main looper whatever thread calls this, so the handler callbacks always run
		// there.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		// CreateUri and getPostArgs run on the caller's thread, not on a pool thread.
		final String uri = CreateUri(params);
		final ArrayList<NameValuePair> postArgs = getPostArgs();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				T result = null;
				HttpErrorInfo error = null;
				try {
					result = request(uri, postArgs);
				} catch (HttpFailure e) {
					// A non-2xx answer: the server's error text goes to the handler, and it may be
					// null.
					error = new HttpErrorInfo(e.getMessage());
				} catch (Exception e) {
					// Anything else, such as a timeout, a malformed URL or a parse error thrown
					// from AnalysisData, is logged and reported with a null message.
					Log.e(TAG, uri + " " + e);
					error = new HttpErrorInfo(null);
				}
				final T finalResult = result;
				final HttpErrorInfo finalError = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Read once, so the null check and the call see the same handler.
						HttpEventHandler<T> handler = httpHandler;
						// Dropped silently when no handler is set or when cancel() ran after this
						// request started.
						if (handler == null || requestCancelCount != cancelCount) {
							return;
						}
						// error decides the branch, not result, so a null parse result still
						// counts as a success.
						if (finalError == null) {
							handler.HttpSucessHandler(finalResult);
						} else {
							handler.HttpFailHandler(finalError);
						}
					}
				});
			}
		});
	}

	private T request(String uri, ArrayList<NameValuePair> postArgs) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// The form body is name=value pairs joined by '&', with each side URL-encoded as
			// UTF-8; for example a=1 and b=x y give a=1&b=x+y.
			if (postArgs != null) {
				StringBuilder form = new StringBuilder();
				for (NameValuePair pair : postArgs) {
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
				byte[] body = form.toString().getBytes("UTF-8");
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// The byte count is known in advance, so the body is streamed with a fixed
				// Content-Length rather than buffered or chunked.
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			// Sends the request if it has not been sent yet and blocks until the status line
			// arrives.
			int status = connection.getResponseCode();
			// Integer division keeps 200-299 only; for example 404/100 is 4, so the error stream
			// is read for its message.
			if (status / 100 != 2) {
				throw new HttpFailure(readError(connection.getErrorStream()));
			}
			// The body is decoded as UTF-8 whatever charset the answer declares.
			JsonReader reader = new JsonReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			try {
				return AnalysisData(reader);
			} finally {
				// Closing the reader also closes the input stream, before disconnect runs.
				reader.close();
			}
		} finally {
			// Runs on every path, including HttpFailure and parse errors.
			connection.disconnect();
		}
	}

	/**
	 * The "error" text of an answer such as {"error": "..."}, or null.
	 */
	private static String readError(InputStream in) {
		// getErrorStream gives null when the answer has no error body.
		if (in == null) {
			return null;
		}
		String msg = null;
		try {
			JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
			// Only a top-level object is scanned; any other body throws, is logged, and leaves msg
			// null.
			reader.beginObject();
			while (reader.hasNext()) {
				// Other keys, and an error value that is not a string, are skipped so the reader
				// stays in step; a later string "error" key overrides an earlier one.
				if (reader.nextName().equals("error") && reader.peek() == JsonToken.STRING) {
					msg = reader.nextString();
				} else {
					reader.skipValue();
				}
			}
			reader.close();
		} catch (Exception e) {
			Log.e(TAG, "error answer " + e);
		}
		return msg;
	}

	/**
	 * Marks non-2xx answers so that DownloaDatas can keep the server's message apart from other
	 * IOExceptions, which it reports with a null message.
	 */
	private static class HttpFailure extends IOException {
		private static final long serialVersionUID = 1L;

		HttpFailure(String msg) {
			super(msg);
		}
	}
}

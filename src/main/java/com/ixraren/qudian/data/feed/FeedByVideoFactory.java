/*
 * Fetches one page of feed entries for a video from the feed host's by_video.api with a GET URL.
 * The three arguments are video id, page and count, used in that order. The response's "feeds"
 * array is read entry by entry through FeedInfo.createFeedInfo.
 */
package com.ixraren.qudian.data.feed;

import android.util.JsonReader;

import com.ixraren.qudian.data.HttpFactoryBase;
import com.ixraren.qudian.data.utils.UriUtils;

import java.io.IOException;
import java.util.ArrayList;

public class FeedByVideoFactory extends HttpFactoryBase<ArrayList<FeedInfo>> {

	@Override
	protected String CreateUri(Object... params) {
		return String
				.format("%sby_video.api?platform=%s&version=%s&video_id=%s&page=%s&count=%s",
						UriUtils.FeedVisionHost, "aphone", "1.0",
						params[0], params[1], params[2]);
	}

	@Override
	protected ArrayList<FeedInfo> AnalysisData(JsonReader reader)
			throws IOException {
		ArrayList<FeedInfo> info = new ArrayList<FeedInfo>(5);
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("feeds")) {
				reader.beginArray();
				while (reader.hasNext()) {					
					// A JSON null entry adds a null element, because createFeedInfo returns null
					// for it.
					info.add(FeedInfo.createFeedInfo(reader));
				}
				reader.endArray();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		// Without a "feeds" member the list is empty, not null.
		return info;
	}

}

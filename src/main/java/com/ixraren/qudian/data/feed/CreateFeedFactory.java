/*
 * Posts a new feed entry to the feed host's create.api and reads the created feed back. CreateUri
 * builds the form fields from its arguments into the postArgs field and returns the endpoint URL.
 * getPostArgs hands back that same list, so it reflects the latest CreateUri call and is null
 * before the first one. AnalysisData looks for a "feed" member in the response and passes its
 * parsing to FeedInfo.createFeedInfo.
 */
package com.ixraren.qudian.data.feed;

import android.util.JsonReader;

import com.ixraren.qudian.data.HttpFactoryBase;
import com.ixraren.qudian.data.utils.UriUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CreateFeedFactory extends HttpFactoryBase<FeedInfo> {

	private ArrayList<NameValuePair> postArgs;


	@Override
	protected ArrayList<NameValuePair> getPostArgs(){
		return postArgs;
	}

	@Override
	protected String CreateUri(Object... params) {
		ArrayList<NameValuePair> postArgs = new ArrayList<NameValuePair>(2 + params.length);
		postArgs.add(new BasicNameValuePair("platform", "aphone"));
		postArgs.add(new BasicNameValuePair("version", "1.0"));
		// params must hold at least five values, in the order uid, access token, video id, text
		// and referenced feed id. Fewer throws ArrayIndexOutOfBoundsException, and a null element
		// throws NullPointerException on toString.
		postArgs.add(new BasicNameValuePair("uid", params[0].toString()));
		postArgs.add(new BasicNameValuePair("access_token", params[1].toString()));
		postArgs.add(new BasicNameValuePair("video_id", params[2].toString()));
		postArgs.add(new BasicNameValuePair("text", params[3].toString()));
		postArgs.add(new BasicNameValuePair("ref_feed_id", params[4].toString()));
		
		final int L = params.length;
		// Each argument after the fifth becomes its own repeated share_to[] field, so seven
		// arguments add two share_to[] entries.
		for (int i = 5; i < L; i++) {
			postArgs.add(new BasicNameValuePair("share_to[]", params[i].toString()));
		}
		this.postArgs = postArgs;
		
		return String.format("%screate.api", UriUtils.FeedVisionHost);
	}

	@Override
	protected FeedInfo AnalysisData(JsonReader reader) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			// Returns from inside the object as soon as "feed" is parsed; a response without that
			// member yields null.
			if (name.equals("feed")) {
				return FeedInfo.createFeedInfo(reader);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return null;
	}

}

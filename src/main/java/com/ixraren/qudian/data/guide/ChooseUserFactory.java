/*
 * Posts the user's chosen ids to the guide host's choose.api and parses the recommended users it
 * returns. CreateUri fills the postArgs field with platform, version, uid, access token and one
 * ids[] field per chosen id, then returns the endpoint. getPostArgs returns that list, so it
 * matches the latest CreateUri call. AnalysisData reads the "recommend_users" array and hands each
 * element to a new MiniUserInfo.
 */
package com.ixraren.qudian.data.guide;

import android.util.JsonReader;

import com.ixraren.qudian.data.HttpFactoryBase;
import com.ixraren.qudian.data.user.MiniUserInfo;
import com.ixraren.qudian.data.utils.UriUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChooseUserFactory extends HttpFactoryBase<ArrayList<MiniUserInfo>> {

	private ArrayList<NameValuePair> postArgs;

	@Override
	protected ArrayList<NameValuePair> getPostArgs() {
		return postArgs;
	}

	@Override
	protected String CreateUri(Object... params) {
		ArrayList<NameValuePair> postArgs = new ArrayList<NameValuePair>(2 + params.length);
		postArgs.add(new BasicNameValuePair("platform", "aphone"));
		postArgs.add(new BasicNameValuePair("version", "1.0"));
		postArgs.add(new BasicNameValuePair("uid", params[0].toString()));
		postArgs.add(new BasicNameValuePair("access_token", params[1]
				.toString()));
		// The third argument must be an ArrayList of String or null. Any other object type throws
		// ClassCastException here, and a list holding non-strings fails at ids.get. A null list
		// sends no ids[] fields.
		@SuppressWarnings("unchecked")
		ArrayList<String> ids = (ArrayList<String>) params[2];
		if (ids != null) {
			final int L = ids.size();
			for (int i = 0; i < L; i++) {
				postArgs.add(new BasicNameValuePair("ids[]", ids.get(i)));
			}
		}
		this.postArgs = postArgs;

		return String.format("%schoose.api", UriUtils.GuideVisionHost);
	}

	@Override
	protected ArrayList<MiniUserInfo> AnalysisData(JsonReader reader)
			throws IOException {
		// Stays empty when the response has no "recommend_users" member.
		ArrayList<MiniUserInfo> users = new ArrayList<MiniUserInfo>();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("recommend_users")) {
				reader.beginArray();
				while (reader.hasNext()) {			
					MiniUserInfo user = new MiniUserInfo();
					users.add(user.createUserInfo(reader));	
				}
				reader.endArray();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return users;
	}

}

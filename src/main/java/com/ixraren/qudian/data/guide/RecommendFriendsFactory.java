/*
 * Fetches recommended users from the guide host's recommend.api, with uid and access token as the
 * two query arguments. The "recommend_users" array comes back as MiniUserInfo objects, each built
 * by a fresh MiniUserInfo from the reader. Unknown top-level members are skipped, and a response
 * without the array gives an empty list.
 */
package com.ixraren.qudian.data.guide;

import android.util.JsonReader;

import com.ixraren.qudian.data.HttpFactoryBase;
import com.ixraren.qudian.data.user.MiniUserInfo;
import com.ixraren.qudian.data.utils.UriUtils;

import java.io.IOException;
import java.util.ArrayList;

public class RecommendFriendsFactory extends
		HttpFactoryBase<ArrayList<MiniUserInfo>> {

	@Override
	protected String CreateUri(Object... params) {
		return String
				.format("%srecommend.api?platform=%s&version=%s&uid=%s&access_token=%s",
						UriUtils.GuideVisionHost, "aphone", "1.0", params[0],
						params[1]);
	}

	@Override
	protected ArrayList<MiniUserInfo> AnalysisData(JsonReader reader)
			throws IOException {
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

/*
 * Requests recommended users with params[0] as uid and params[1] as access token, and parses the
 * reply into a list of MiniUserInfo.
 */
package com.ixraren.qudian.data.user;

import android.util.JsonReader;

import com.ixraren.qudian.data.HttpFactoryBase;
import com.ixraren.qudian.data.utils.UriUtils;

import java.io.IOException;
import java.util.ArrayList;

public class RecommendUserFactory extends HttpFactoryBase<ArrayList<MiniUserInfo>>{

	@Override
	protected String CreateUri(Object... params) {
		return String.format("%susers.api?platform=%s&version=%s&uid=%s&access_token=%s", 
				UriUtils.RecommendVisionHost, UriUtils.Platform, UriUtils.Version, params[0], params[1]);
	}

	@Override
	protected ArrayList<MiniUserInfo> AnalysisData(JsonReader reader) throws IOException {
		ArrayList<MiniUserInfo> users = new ArrayList<MiniUserInfo>();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if(name.equals("users")){
				reader.beginArray();
				while (reader.hasNext()) {
					MiniUserInfo user = new MiniUserInfo();
					users.add(user.createUserInfo(reader));
				}
				reader.endArray();
			}else{
				reader.skipValue();
			}
		}
		reader.endObject();
		return users;
	}

}

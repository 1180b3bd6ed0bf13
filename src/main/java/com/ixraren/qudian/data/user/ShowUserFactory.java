/*
 * Requests one user's profile with params[0] as uid and params[1] as access token, and parses the
 * "user" object into a UserInfo.
 */
package com.ixraren.qudian.data.user;

import android.util.JsonReader;

import com.ixraren.qudian.data.HttpFactoryBase;
import com.ixraren.qudian.data.utils.UriUtils;

import java.io.IOException;

public class ShowUserFactory extends HttpFactoryBase<UserInfo> {

	@Override
	protected String CreateUri(Object... params) {
		return String.format("%sshow.api?platform=%s&version=%s&uid=%s&access_token=%s", 
				UriUtils.UserVisionHost, UriUtils.Platform, UriUtils.Version, params[0], params[1]);
	}

	@Override
	protected UserInfo AnalysisData(JsonReader reader) throws IOException {
		// Created up front so that a reply lacking "user" still returns an empty UserInfo instead
		// of null; when the key is present, createUserInfo's result replaces it.
		UserInfo user = new UserInfo();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if(name.equals("user")){
				user = user.createUserInfo(reader);
			}else{
				reader.skipValue();
			}
		}
		reader.endObject();
		return user;
	}

}

/*
 * Asks the play host's get.api how to play a web page, passing the page URL, and parses the "play"
 * object into a PlayInfo. The URL is encoded as UTF-8 so its own query characters do not split the
 * request's query string. If encoding fails, the error is logged and CreateUri returns null.
 */
package com.ixraren.qudian.data.play;

import android.util.JsonReader;
import android.util.Log;

import com.ixraren.qudian.data.HttpFactoryBase;
import com.ixraren.qudian.data.utils.UriUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PlayInfoFactory extends HttpFactoryBase<PlayInfo> {

	@Override
	protected String CreateUri(Object ... params) {
		String web_url = null;
		try {
			web_url = URLEncoder.encode(params[0].toString(), "UTF-8");
			return String.format("%sget.api?platform=%s&version=%s&web_url=%s",UriUtils.PlayVisionHost, "aphone", "1.0",web_url);
		} catch (UnsupportedEncodingException e) {
			Log.e("playinfofacotry", e.toString());
		}
		
		return null;
	}

	@Override
	protected PlayInfo AnalysisData(JsonReader reader) throws IOException {
		// Created before parsing, so a response without "play" still returns an object with null
		// strings, false upload and zero directPopup.
		PlayInfo info = new PlayInfo();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("play")) {
				reader.beginObject();
				while (reader.hasNext()) {
					name = reader.nextName();
					if (name.equals("web_url")) {
						info.setWebUrl(reader.nextString());
					} else if (name.equals("playlink")) {
						info.setPlayLink(reader.nextString());
					} else if (name.equals("get")) {
						info.setGet(reader.nextString());
					} else if (name.equals("upload")) {
						// upload must be a JSON boolean, or nextBoolean throws; direct_popup is
						// read as an int.
						info.setUpload(reader.nextBoolean());
					} else if (name.equals("direct_popup")) {
						info.setDirectPopup(reader.nextInt());
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return info;
	}

}

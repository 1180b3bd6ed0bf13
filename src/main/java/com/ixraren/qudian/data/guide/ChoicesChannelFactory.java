/*
 * Requests the choice channels from the guide host's choices.api, with uid and access token as the
 * two query arguments. It parses the "choices" array into ChoicesChannelInfo objects. Each element
 * is read inline as an object with id, title and photo strings; other members at either level are
 * skipped.
 */
package com.ixraren.qudian.data.guide;

import android.util.JsonReader;

import com.ixraren.qudian.data.HttpFactoryBase;
import com.ixraren.qudian.data.utils.UriUtils;

import java.io.IOException;
import java.util.ArrayList;

public class ChoicesChannelFactory extends
		HttpFactoryBase<ArrayList<ChoicesChannelInfo>> {

	@Override
	protected String CreateUri(Object... params) {
		return String.format(
				"%schoices.api?platform=%s&version=%s&uid=%s&access_token=%s",
				UriUtils.GuideVisionHost, "aphone", "1.0", params[0], params[1]);
	}

	@Override
	protected ArrayList<ChoicesChannelInfo> AnalysisData(JsonReader reader)
			throws IOException {
		ArrayList<ChoicesChannelInfo> ChoicesChannelInfoList = new ArrayList<ChoicesChannelInfo>(
				20);
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("choices")) {
				reader.beginArray();

				while (reader.hasNext()) {
					reader.beginObject();
					ChoicesChannelInfo info = new ChoicesChannelInfo();
					while (reader.hasNext()) {
						// Reuses name for inner member names; the outer loop assigns it afresh
						// before each use, so this does not disturb it.
						name = reader.nextName();
						if (name.equals("id")) {
							info.setId(reader.nextString());
						} else if (name.equals("title")) {
							info.setTitle(reader.nextString());

						} else if (name.equals("photo")) {
							info.setPhoto(reader.nextString());
						} else {
							reader.skipValue();
						}
					}					
					// An element with none of the known members still adds an empty
					// ChoicesChannelInfo. The list is empty rather than null when "choices" is
					// missing.
					ChoicesChannelInfoList.add(info);
					reader.endObject();
				}
				reader.endArray();

			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return ChoicesChannelInfoList;
	}

}

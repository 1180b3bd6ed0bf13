/*
 * Builds a post request to the create_batch endpoint from a uid, an access token and a list of
 * target uids, and reads back only a result flag through OnlyResultFactoryBase. CreateUri fills
 * the postArgs field that getPostArgs returns, so getPostArgs gives null until CreateUri has run.
 */
package com.ixraren.qudian.data.user;

import com.ixraren.qudian.data.utils.UriUtils;
import com.ixraren.qudian.data.video.OnlyResultFactoryBase;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CreateBatchFactory extends OnlyResultFactoryBase {

	@Override
	protected ArrayList<NameValuePair> getPostArgs() {
		return postArgs;
	}

	private ArrayList<NameValuePair> postArgs;

	@Override
	protected String CreateUri(Object... params) {
		ArrayList<NameValuePair> postArgs = new ArrayList<NameValuePair>(
				params.length + 2);
		postArgs.add(new BasicNameValuePair("platform", UriUtils.Platform));
		postArgs.add(new BasicNameValuePair("version", UriUtils.Version));
		postArgs.add(new BasicNameValuePair("uid", params[0].toString()));
		postArgs.add(new BasicNameValuePair("access_token", params[1]
				.toString()));
		// params[2] must be an ArrayList of strings or null. Each entry becomes its own "uids[]"
		// pair, so ["a", "b"] adds uids[]=a and uids[]=b, while null adds none.
		@SuppressWarnings("unchecked")
		ArrayList<String> uids = (ArrayList<String>) params[2];
		if (uids != null) {
			int count = uids.size();
			for (int i = 0; i < count; i++) {
				postArgs.add(new BasicNameValuePair("uids[]", uids.get(i)));
			}
		}
		this.postArgs = postArgs;
		return String.format("%screate_batch.api", UriUtils.FriendshipVisionHost);
	}

}

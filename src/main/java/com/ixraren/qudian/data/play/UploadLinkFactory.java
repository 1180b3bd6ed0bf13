/*
 * Reports to the play host's submit.api whether a play link was found for a web page. CreateUri
 * takes its arguments in the order web URL, play link, succeed flag and access token. It stores
 * them as form fields after URL-encoding the first two, then returns the endpoint. getPostArgs
 * returns that list, and response handling comes from OnlyResultFactoryBase.
 */
package com.ixraren.qudian.data.play;

import android.util.Log;

import com.ixraren.qudian.data.utils.UriUtils;
import com.ixraren.qudian.data.video.OnlyResultFactoryBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UploadLinkFactory extends OnlyResultFactoryBase {

	private ArrayList<NameValuePair> postArgs;

	@Override
	protected ArrayList<NameValuePair> getPostArgs() {
		return postArgs;
	}

	@Override
	protected String CreateUri(Object... params) {
		// If encoding throws, the error is logged and whichever value was not yet encoded is sent
		// as an empty string.
		String webUrl = "";
		String palyLink = "";
		try {
			webUrl = URLEncoder.encode(params[0].toString(), "UTF-8");
			palyLink = URLEncoder.encode(params[1].toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("UploadLinkFactory.CreateUri", "URLEncoder error");
			e.printStackTrace();
		}
		ArrayList<NameValuePair> postArgs = new ArrayList<NameValuePair>(4 + 2);
		postArgs.add(new BasicNameValuePair("platform", "aphone")); 
		postArgs.add(new BasicNameValuePair("version", "1.0")); 
		postArgs.add(new BasicNameValuePair("web_url", webUrl));					 
		postArgs.add(new BasicNameValuePair("playlink", palyLink)); 
		// succeed and access_token go through toString, so a Boolean flag is sent as "true" or
		// "false".
		postArgs.add(new BasicNameValuePair("succeed", params[2].toString()));		
		postArgs.add(new BasicNameValuePair("access_token", params[3].toString()));
		this.postArgs = postArgs;

		return String.format("%ssubmit.api", UriUtils.PlayVisionHost);
	}

}

/*
 * Holds one feed entry (id, posting time, text, author and connection) and builds it from a
 * streaming JSON reader. The feed factories call createFeedInfo with the reader on a feed value.
 * It consumes that whole value, object or null, so the caller's loop can go on with the next
 * token. Nested user and connection objects are handed to new UserInfo and ConnectionInfo
 * instances. Because the class is Serializable, serializing it needs its user and connection
 * objects to be serializable too.
 */
package com.ixraren.qudian.data.feed;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.ixraren.qudian.data.user.ConnectionInfo;
import com.ixraren.qudian.data.user.UserInfo;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FeedInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private Date time;
	private String text;
	private UserInfo user;
	private ConnectionInfo connection;

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the time
	 */
	public Date getTime() {
		return time;
	}

	/**
	 * @param time
	 *            the time to set
	 */
	public void setTime(Date time) {
		this.time = time;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @return the user
	 */
	public UserInfo getUser() {
		return user;
	}

	/**
	 * @param user
	 *            the user to set
	 */
	public void setUser(UserInfo user) {
		this.user = user;
	}

	/**
	 * @return the connection
	 */
	public ConnectionInfo getConnection() {
		return connection;
	}

	/**
	 * @param connection
	 *            the connection to set
	 */
	public void setConnection(ConnectionInfo connection) {
		this.connection = connection;
	}

	public static FeedInfo createFeedInfo(JsonReader reader) throws IOException {

		// A JSON null is consumed with nextNull and yields null. Any other token must be an
		// object, or beginObject throws.
		if (!reader.peek().equals(JsonToken.NULL)) {
			FeedInfo feed = new FeedInfo();
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("id")) {
					feed.setId(reader.nextString());
				} else if (name.equals("time")) {
					try {
						// The time must use English day and month names and a numeric zone, as the
						// pattern sets out. On ParseException the error is logged and time stays
						// null. nextString has already consumed the value, so reading goes on with
						// the next member.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"EEE MMM dd HH:mm:ss ZZZZ yyyy", Locale.ENGLISH);
						feed.setTime(sdf.parse(reader.nextString()));
					} catch (ParseException e) {
						Log.e("catalogvideofactory stFeedInfo", e.toString());
					}

				} else if (name.equals("text")) {
					feed.setText(reader.nextString());
				} else if (name.equals("user")) {
					// A null user or connection is consumed here, so the nested parser is only
					// handed a non-null value.
					if (reader.peek().equals(JsonToken.NULL)) {
						reader.nextNull();
						feed.setUser(null);
					} else {
						UserInfo user = new UserInfo();
						feed.setUser(user.createUserInfo(reader));						
					}
				} else if (name.equals("connection")) {
					if (reader.peek().equals(JsonToken.NULL)) {
						reader.nextNull();
						feed.setConnection(null);
					} else {
						ConnectionInfo info = new ConnectionInfo();
						feed.setConnection(info.createInfo(reader));						
					}
				} else {
					// Unknown members are skipped, so extra server fields do not break parsing.
					reader.skipValue();
				}
			}
			reader.endObject();
			return feed;
		} else {
			reader.nextNull();
			return null;
		}
	}
}

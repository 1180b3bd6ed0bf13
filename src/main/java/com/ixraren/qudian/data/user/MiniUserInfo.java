/*
 * Parses a user object from a JsonReader into this bean, which is Serializable so it can be passed
 * between components. createUserInfo walks the object's keys, consumes JSON nulls itself, and
 * hands every other key to readField. Subclasses extend readField to claim more keys, and any key
 * that no level claims is skipped. Fields missing from the JSON keep their current values.
 */
package com.ixraren.qudian.data.user;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.Serializable;

/**
 * A user as lists show one. checked is the user's pick in onboarding, kept on the item.
 */
public class MiniUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String userName;
	private String avatar;
	private int followed_by;
	private int following;
	/**
	 * Not read from JSON; only setChecked changes it.
	 */
	private boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getFollowed_by() {
		return followed_by;
	}

	public void setFollowed_by(int followed_by) {
		this.followed_by = followed_by;
	}

	public int getFollowing() {
		return following;
	}

	public void setFollowing(int following) {
		this.following = following;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Fills this user from the object at the reader's position and returns it; a JSON null is
	 * consumed and gives null.
	 */
	public MiniUserInfo createUserInfo(JsonReader reader) throws IOException {
		// A null where the object would stand is consumed so the reader can move on, for example
		// inside an array of users.
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		}
		reader.beginObject();
		while (reader.hasNext()) {
			String key = reader.nextName();
			// Null values are consumed here, so readField never sees a NULL token, and the field
			// keeps its earlier value.
			if (reader.peek() == JsonToken.NULL) {
				reader.nextNull();
			} else if (!readField(key, reader)) {
				reader.skipValue();
			}
		}
		// Consumes the closing brace, so the reader stands at the next value.
		reader.endObject();
		// Returns the receiver, not a new object, so each JSON object needs its own instance.
		return this;
	}

	/**
	 * Reads the value of one key; false leaves it for the caller to skip.
	 */
	protected boolean readField(String key, JsonReader reader) throws IOException {
		if (key.equals("id")) {
			// nextString also accepts a JSON number, so a numeric id arrives as its text.
			setId(reader.nextString());
		} else if (key.equals("name")) {
			setName(reader.nextString());
		} else if (key.equals("username")) {
			setUserName(reader.nextString());
		} else if (key.equals("avatar")) {
			setAvatar(reader.nextString());
		} else if (key.equals("followed_by")) {
			// nextInt throws when the value cannot be read as an int, and that aborts the whole
			// parse.
			setFollowed_by(reader.nextInt());
		} else if (key.equals("following")) {
			setFollowing(reader.nextInt());
		} else {
			// Unknown key: its value is still unread, and createUserInfo skips it.
			return false;
		}
		return true;
	}
}

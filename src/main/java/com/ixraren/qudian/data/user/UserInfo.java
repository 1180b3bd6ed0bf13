/*
 * Extends the user parser with one more key, reading connections as an array of ConnectionInfo
 * objects; every other key goes to MiniUserInfo.
 */
package com.ixraren.qudian.data.user;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A user with the social accounts connected to it.
 */
public class UserInfo extends MiniUserInfo {
	private static final long serialVersionUID = 1L;

	private ArrayList<ConnectionInfo> connections;

	public ArrayList<ConnectionInfo> getConnections() {
		return connections;
	}

	public void setConnections(ArrayList<ConnectionInfo> connections) {
		this.connections = connections;
	}

	@Override
	public UserInfo createUserInfo(JsonReader reader) throws IOException {
		// The cast holds because the base method returns this, or null for a JSON null.
		return (UserInfo) super.createUserInfo(reader);
	}

	@Override
	protected boolean readField(String key, JsonReader reader) throws IOException {
		if (!key.equals("connections")) {
			return super.readField(key, reader);
		}
		// A fresh list replaces any earlier one. An empty array gives an empty list, while a
		// missing or null key leaves connections as they were.
		ArrayList<ConnectionInfo> list = new ArrayList<ConnectionInfo>();
		reader.beginArray();
		while (reader.hasNext()) {
			// Each createInfo call must consume exactly one array element, or the loop loses its
			// place.
			list.add(new ConnectionInfo().createInfo(reader));
		}
		reader.endArray();
		setConnections(list);
		return true;
	}
}

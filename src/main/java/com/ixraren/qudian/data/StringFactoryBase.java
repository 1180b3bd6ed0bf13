/*
 * Each subclass names one key in a single shared preferences file; values are read, written and
 * removed synchronously on the calling thread.
 */
package com.ixraren.qudian.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One string kept in the app's SharedPreferences under the key that getKey names.
 */
public abstract class StringFactoryBase {
	/**
	 * All subclasses share this file, so two subclasses that return the same key overwrite each
	 * other's value.
	 */
	private static final String PREFERENCES_NAME = "vision";

	protected abstract String getKey();

	private SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The stored value, or an empty string when none is stored.
	 */
	public String getValue(Context context) {
		return getPreferences(context).getString(getKey(), "");
	}

	public void setValue(Context context, String value) {
		// commit blocks until the write is done, so a getValue right after it sees the new value.
		getPreferences(context).edit().putString(getKey(), value).commit();
	}

	public void Remove(Context context) {
		// After removal, getValue returns the empty string again.
		getPreferences(context).edit().remove(getKey()).commit();
	}
}

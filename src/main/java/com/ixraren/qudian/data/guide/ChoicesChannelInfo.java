/*
 * Plain bean holding a channel's string id, title and photo URL; checked starts false, the Java
 * default, until setChecked changes it.
 */
package com.ixraren.qudian.data.guide;

/**
 * A channel offered in onboarding; checked is the user's pick, kept on the item.
 */
public class ChoicesChannelInfo {
	private String id;
	private String title;
	private String photo;
	/**
	 * Never filled from JSON here; the selection lives only as long as this object does.
	 */
	private boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}

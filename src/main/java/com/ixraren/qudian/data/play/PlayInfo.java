package com.ixraren.qudian.data.play;

/**
 * Fields of the play object parsed by PlayInfoFactory. Keys missing from the response leave them
 * at null, false and 0.
 */
public class PlayInfo {
	private String webUrl;
	private String playLink;
	private String get;
	private boolean upload;
	private int directPopup;

	/**
	 * @return the webUrl
	 */
	public String getWebUrl() {
		return webUrl;
	}

	/**
	 * @param webUrl
	 *            the webUrl to set
	 */
	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	/**
	 * @return the playLink
	 */
	public String getPlayLink() {
		return playLink;
	}

	/**
	 * @param playLink
	 *            the playLink to set
	 */
	public void setPlayLink(String playLink) {
		this.playLink = playLink;
	}

	/**
	 * @return the get
	 */
	public String getGet() {
		return get;
	}

	/**
	 * @param get
	 *            the get to set
	 */
	public void setGet(String get) {
		this.get = get;
	}

	/**
	 * @return the upload
	 */
	public boolean isUpload() {
		return upload;
	}

	/**
	 * @param upload
	 *            the upload to set
	 */
	public void setUpload(boolean upload) {
		this.upload = upload;
	}

	/**
	 * @return the directPopup
	 */
	public int getDirectPopup() {
		return directPopup;
	}

	/**
	 * @param directPopup
	 *            the directPopup to set
	 */
	public void setDirectPopup(int directPopup) {
		this.directPopup = directPopup;
	}

}

/*
 * Serializable holder of an image URL and two int fields, w and h, filled in through setters; both
 * ints default to 0.
 */
package com.ixraren.qudian.data.video;

import java.io.Serializable;

public class ImageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String url;
	private int w;
	private int h;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}
}

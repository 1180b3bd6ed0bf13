/*
 * Pairs a share type with the label the list shows; several targets can share one type.
 */
package com.ixraren.qudian.ui.data;

/**
 * One share target of the detail screen's share list.
 */
public class ShareInfo {
	private ShareType shareType;
	private String shareName;

	public ShareType getShareType() {
		return shareType;
	}

	public void setShareType(ShareType shareType) {
		this.shareType = shareType;
	}

	public String getShareName() {
		return shareName;
	}

	public void setShareName(String shareName) {
		this.shareName = shareName;
	}

	public enum ShareType {
		WEIXIN,
		WEIXINTIMELINE
	}
}

/*
 * Carries the outcome of a failed server call from HttpFactoryBase to the failure callback of an
 * HttpEventHandler; the message is fixed when the object is made.
 */
package com.ixraren.qudian.data;

/**
 * A failed request: the server's error text, when it sent one.
 */
public class HttpErrorInfo {
	private final String msg;

	public HttpErrorInfo(String msg) {
		this.msg = msg;
	}

	/**
	 * The "error" text of the server's answer, or null when it carried none or no answer came.
	 */
	public String getMsg() {
		return msg;
	}
}
